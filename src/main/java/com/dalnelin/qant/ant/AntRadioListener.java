/*
 * Callbacks from a radio: readiness changes, log text, and received messages with their protocol
 * and byte length.
 */
package com.dalnelin.qant.ant;

public interface AntRadioListener
{
	public void stateChanged(boolean ready);
	public void log(String message);
	public void messageReceived(int protocol, byte[] message, int length);
}
