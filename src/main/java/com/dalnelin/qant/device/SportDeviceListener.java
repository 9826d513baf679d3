/*
 * Declares generic device callbacks for incoming data by field, calibration results, and open and
 * close events.
 */
package com.dalnelin.qant.device;

public interface SportDeviceListener {
  void dataReceived(SportDevice sportDevice, int deviceField);

  void calibrateReceived(SportDevice sportDevice, boolean success, int value);

  void opened(SportDevice s);

  void closed(SportDevice s);
}
