/*
 * Callbacks a manager fires when readiness changes or when version or capability messages arrive.
 */
package com.dalnelin.qant.ant;

public interface AntManagerListener 
{
	public void stateChanged(boolean ready);
	public void versionReceived(byte[] message);
	public void capabilitiesReceived(byte[] message);
}
