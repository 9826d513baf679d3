/*
 * Declares the callbacks a power meter device reports through. It builds on SportDeviceListener,
 * so an implementor also handles the generic data, calibration, open and close events. Every
 * method takes the originating device first, which lets one listener serve several devices.
 */
package com.dalnelin.qant.device;

/**
 * Callbacks from a DalnelinPowerMeterDevice. Most settings have a Received form that carries a value
 * and a Changed form that carries none. Slope and offset also carry factory, matching the flag
 * passed to doQuerySlope and doQueryOffset.
 */
public interface DalnelinPowerMeterDeviceListener extends SportDeviceListener {
  public void slopeReceived(DalnelinPowerMeterDevice qpmd, float slope, boolean factory);

  public void slopeChanged(DalnelinPowerMeterDevice qpmd, boolean factory);

  public void offsetReceived(DalnelinPowerMeterDevice qpmd, int offset, boolean factory);

  public void offsetChanged(DalnelinPowerMeterDevice qpmd, boolean factory);

  public void directionReceived(DalnelinPowerMeterDevice qpmd, boolean forward);

  public void directionChanged(DalnelinPowerMeterDevice qpmd);

  public void torqueDirectionReceived(DalnelinPowerMeterDevice qpmd, boolean forward);

  public void torqueDirectionChanged(DalnelinPowerMeterDevice qpmd);

  public void cadenceDirectionReceived(DalnelinPowerMeterDevice qpmd, boolean forward);

  public void cadenceDirectionChanged(DalnelinPowerMeterDevice qpmd);

  public void autozeroReceived(DalnelinPowerMeterDevice qpmd, boolean autozero);

  public void autozeroChanged(DalnelinPowerMeterDevice qpmd);

  public void pedalBalanceReceived(DalnelinPowerMeterDevice qpmd, boolean enabled);

  public void pedalBalanceChanged(DalnelinPowerMeterDevice qpmd);

  public void cadenceReceived(DalnelinPowerMeterDevice qpmd, int cadence);

  public void cadenceChanged(DalnelinPowerMeterDevice qpmd);

  /**
   * Carries cadence and mode together, matching the two arguments of setCadenceMode.
   */
  public void cadenceModeReceived(DalnelinPowerMeterDevice qpmd, int cadence, int mode);

  public void cadenceModeChanged(DalnelinPowerMeterDevice qpmd);

  public void modeReceived(DalnelinPowerMeterDevice qpmd, int mode);

  public void modeChanged(DalnelinPowerMeterDevice qpmd);

  /**
   * address and count match the parameters of queryRegister, with the bytes in data alongside.
   */
  public void registerReceived(DalnelinPowerMeterDevice qpmd, int address, int count, byte[] data);

  /**
   * Carries only the address range and no bytes, mirroring setRegister without its data.
   */
  public void registerChanged(DalnelinPowerMeterDevice qpmd, int address, int count);

  /**
   * Besides the Received and Changed pair, the bootload group has progress and finished callbacks
   * that report status while a flash sequence runs and when it ends.
   */
  public void bootloadReceived(DalnelinPowerMeterDevice qpmd, int version);

  public void bootloadProgress(DalnelinPowerMeterDevice qpmd, int progress);

  public void bootloadFinished(DalnelinPowerMeterDevice qpmd, boolean success);

  public void bootloadChanged(DalnelinPowerMeterDevice qpmd);
}
