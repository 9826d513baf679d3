/*
 * Callback contract for one ANT channel: state transitions with old and new codes, search
 * outcomes, received data by message kind, transmit and burst progress, invalid messages, and
 * periodic updates.
 */
package com.dalnelin.qant.ant;

public interface AntChannelListener 
{
	public void stateChanged(AntChannel c, int oldState, int newState);
	public void searchFinished(AntChannel c);
	public void searchTimeout(AntChannel c);
	public void broadcastData(AntChannel c, byte[] b);
	public void acknowledgedData(AntChannel c, byte[] b);
	public void burstData(AntChannel c, byte[] b);
	public void extBroadcastData(AntChannel c, byte[] b);
	public void extAcknowledgedData(AntChannel c, byte[] b);
	public void extBurstData(AntChannel c, byte[] b);
	public void transmitComplete(AntChannel c);
	public void burstProgress(AntChannel c, int burst);
	public void burstComplete(AntChannel c);
	public void burstFailed(AntChannel c);
	public void invalidMessage(AntChannel c, int code);
	public void update(AntChannel c, int timeMillis);
}
