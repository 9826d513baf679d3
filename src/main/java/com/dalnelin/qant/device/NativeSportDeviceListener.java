/*
 * Java side of a native sport device listener. It holds the native object's address and an
 * ownership flag, and forwards opened, closed, dataReceived and calibrateReceived to qantJNI. Each
 * call passes its own address, itself and the device's native address. A subclass can extend it by
 * handing its constructor an upcast address while keeping its own.
 */
package com.dalnelin.qant.device;

import com.dalnelin.qant.qantJNI;

public class NativeSportDeviceListener implements SportDeviceListener {
  /**
   * The field is private, so a subclass cannot see this address and keeps its own separate copy.
   */
  private long swigCPtr;
  /**
   * The field is protected so a subclass's delete can clear it before calling this delete, which
   * then skips the native free.
   */
  protected boolean swigCMemOwn;
  
  public NativeSportDeviceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NativeSportDeviceListener obj) {
    // A null listener maps to address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_device_NativeSportDeviceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
  swigCMemOwn = false;
  delete();
  }
  
  public void swigReleaseOwnership() {
  swigCMemOwn = false;
  qantJNI.device_NativeSportDeviceListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
  swigCMemOwn = true;
  qantJNI.device_NativeSportDeviceListener_change_ownership(this, swigCPtr, true);
  }
  
  public void opened(SportDevice device) {
    // SportDevice.getCPtr gives zero for a null device, so the native side receives address zero
    // in that case.
    qantJNI.device_NativeSportDeviceListener_opened(swigCPtr, this, SportDevice.getCPtr(device), device);
  }
  
  public void closed(SportDevice device) {
    qantJNI.device_NativeSportDeviceListener_closed(swigCPtr, this, SportDevice.getCPtr(device), device);
  }
  
  public void dataReceived(SportDevice device, int fields) {
    // The fields integer is forwarded unchanged, with no decoding on the Java side.
    qantJNI.device_NativeSportDeviceListener_dataReceived(swigCPtr, this, SportDevice.getCPtr(device), device, fields);
  }
  
  public void calibrateReceived(SportDevice device, boolean success, int value) {
    qantJNI.device_NativeSportDeviceListener_calibrateReceived(swigCPtr, this, SportDevice.getCPtr(device), device, success, value);
  }
  
  public NativeSportDeviceListener() {
    this(qantJNI.new_device_NativeSportDeviceListener(), true);
    // This follows this(...) so the address and ownership flag it passes are already stored.
    qantJNI.device_NativeSportDeviceListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  }
