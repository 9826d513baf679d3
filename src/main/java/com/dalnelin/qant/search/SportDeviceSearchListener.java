package com.dalnelin.qant.search;

/**
 * The listener interface for receiving SportDeviceSearch events.<br/>
 * Register SportDeviceSearchListeners by calling <br/>
 * 
 * addSportDeviceSearchListener(...)
 * <br/>
 */
public interface SportDeviceSearchListener
{
	/**
	 * Called when a sport device has been found.
	 * <br/>
	 * @param deviceNumber Device number of the sport device.
	 * @param sportDeviceType Sport device type.
	 */
	void deviceFound(int deviceNumber, int sportDeviceType);

	/**
	 * Called whenever this SportDeviceSearch has finished searching.
	 * <br/>
	 * @param timeout Whether or not this event was triggered due to the search timing out.
	 */
	void searchFinished(boolean timeout);
}
