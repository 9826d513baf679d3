/*
 * Java side of a native power meter device listener that extends the sport device listener. Each
 * callback, such as autozero, cadence, mode, slope, offset, direction, pedal balance, register or
 * bootload, is forwarded to qantJNI. The forwarded call carries this object's native address, the
 * device's native address and the device itself. The class keeps its own native address while the
 * parent keeps an upcast one, and the inherited ownership flag ties the two together when
 * deleting.
 */
package com.dalnelin.qant.device;

import com.dalnelin.qant.qantJNI;

public class NativeDalnelinPowerMeterDeviceListener extends NativeSportDeviceListener implements DalnelinPowerMeterDeviceListener {
  /**
   * This is the native address of this subclass view, separate from the parent's private copy,
   * which holds the upcast address.
   */
  private long swigCPtr;
  
  public NativeDalnelinPowerMeterDeviceListener(long cPtr, boolean cMemoryOwn) {
    // The parent is given the address converted by the upcast call, so parent methods work on the
    // base view of the same native object. This subclass keeps the unconverted address.
    super(qantJNI.device_NativeDalnelinPowerMeterDeviceListener_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NativeDalnelinPowerMeterDeviceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // If owned, the subclass destructor runs and the inherited flag is cleared first. The
      // super.delete call below then sees the flag as false and only zeroes the parent's address,
      // so the native object is not freed twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_device_NativeDalnelinPowerMeterDeviceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
    // This runs whether or not this class's address was already zero, so the parent's address is
    // always cleared as well.
    super.delete();
  }
  
  protected void swigDirectorDisconnect() {
  // With ownership cleared, delete zeroes both addresses without freeing the native object.
  swigCMemOwn = false;
  delete();
  }
  
  public void swigReleaseOwnership() {
  // The Java flag changes first, then qantJNI is told the new ownership along with this object.
  swigCMemOwn = false;
  qantJNI.device_NativeDalnelinPowerMeterDeviceListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
  swigCMemOwn = true;
  qantJNI.device_NativeDalnelinPowerMeterDeviceListener_change_ownership(this, swigCPtr, true);
  }
  
  public void autozeroChanged(DalnelinPowerMeterDevice device) {
    // DalnelinPowerMeterDevice.getCPtr gives zero for a null device, so a null device reaches
    // qantJNI as address zero together with the null reference.
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_autozeroChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void autozeroReceived(DalnelinPowerMeterDevice device, boolean on) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_autozeroReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, on);
  }
  
  public void cadenceChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_cadenceChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void cadenceReceived(DalnelinPowerMeterDevice device, int cadence) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_cadenceReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, cadence);
  }
  
  public void modeChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_modeChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void modeReceived(DalnelinPowerMeterDevice device, int mode) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_modeReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, mode);
  }
  
  public void cadenceModeChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_cadenceModeChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  /**
   * Cadence and mode travel together in one call, unlike the separate cadenceReceived and
   * modeReceived.
   */
  public void cadenceModeReceived(DalnelinPowerMeterDevice device, int cadence, int mode) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_cadenceModeReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, cadence, mode);
  }
  
  /**
   * The factory flag is forwarded unchanged alongside the device.
   */
  public void slopeChanged(DalnelinPowerMeterDevice device, boolean factory) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_slopeChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, factory);
  }
  
  /**
   * The slope stays a float all the way through to qantJNI, and the factory flag is forwarded with
   * it.
   */
  public void slopeReceived(DalnelinPowerMeterDevice device, float slope, boolean factory) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_slopeReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, slope, factory);
  }
  
  public void offsetChanged(DalnelinPowerMeterDevice device, boolean factory) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_offsetChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, factory);
  }
  
  public void offsetReceived(DalnelinPowerMeterDevice device, int offset, boolean factory) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_offsetReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, offset, factory);
  }
  
  public void directionChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_directionChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void directionReceived(DalnelinPowerMeterDevice device, boolean forward) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_directionReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, forward);
  }
  
  public void cadenceDirectionChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_cadenceDirectionChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void cadenceDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_cadenceDirectionReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, forward);
  }
  
  public void torqueDirectionChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_torqueDirectionChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void torqueDirectionReceived(DalnelinPowerMeterDevice device, boolean forward) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_torqueDirectionReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, forward);
  }
  
  public void pedalBalanceChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_pedalBalanceChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  public void pedalBalanceReceived(DalnelinPowerMeterDevice device, boolean enabled) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_pedalBalanceReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, enabled);
  }
  
  /**
   * Only the address and count are passed here. registerReceived adds the data bytes.
   */
  public void registerChanged(DalnelinPowerMeterDevice device, int address, int count) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_registerChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, address, count);
  }
  
  /**
   * data is passed through as given, alongside the separate count.
   */
  public void registerReceived(DalnelinPowerMeterDevice device, int address, int count, byte[] data) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_registerReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, address, count, data);
  }
  
  public void bootloadReceived(DalnelinPowerMeterDevice device, int version) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_bootloadReceived(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, version);
  }
  
  public void bootloadChanged(DalnelinPowerMeterDevice device) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_bootloadChanged(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device);
  }
  
  /**
   * The progress integer is forwarded as is, with no range check on the Java side.
   */
  public void bootloadProgress(DalnelinPowerMeterDevice device, int progress) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_bootloadProgress(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, progress);
  }
  
  /**
   * The success flag is passed straight through to qantJNI.
   */
  public void bootloadFinished(DalnelinPowerMeterDevice device, boolean success) {
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_bootloadFinished(swigCPtr, this, DalnelinPowerMeterDevice.getCPtr(device), device, success);
  }
  
  public NativeDalnelinPowerMeterDeviceListener() {
    this(qantJNI.new_device_NativeDalnelinPowerMeterDeviceListener(), true);
    // This call must come after this(...), which has set both this class's address and the
    // parent's upcast address, along with the ownership flag used here.
    qantJNI.device_NativeDalnelinPowerMeterDeviceListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  }
