/*
 * Wraps a generic native sport device and serves as the base for specific devices such as the
 * power meter class. It owns a native pointer and a flag that says whether delete must free it.
 * Each instance method forwards that pointer and this to qantJNI. getManager and getChannel return
 * wrappers that do not own what they point to, and listeners are registered by both native pointer
 * and Java object.
 */
package com.dalnelin.qant.device;

import com.dalnelin.qant.ant.AntChannel;
import com.dalnelin.qant.ant.AntManager;
import com.dalnelin.qant.qantJNI;

public class SportDevice {
  /**
   * Protected so a subclass can clear it before its own native delete, which keeps this class's
   * delete from freeing the object again.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public SportDevice(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SportDevice obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Runs only for an owning wrapper; wrappers built with cMemoryOwn false skip this and only
        // drop the pointer.
        qantJNI.delete_device_SportDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SportDevice(int deviceType, int deviceNumber, AntManager manager, int transmissionType) {
    this(qantJNI.new_device_SportDevice(deviceType, deviceNumber, AntManager.getCPtr(manager), manager, transmissionType), true);
  }

  public void destroy() {
    qantJNI.device_SportDevice_destroy(swigCPtr, this);
  }

  public boolean opened() {
    return qantJNI.device_SportDevice_opened(swigCPtr, this);
  }

  public int getDeviceId() {
    return qantJNI.device_SportDevice_getDeviceId(swigCPtr, this);
  }

  public AntManager getManager() {
    long cPtr = qantJNI.device_SportDevice_getManager(swigCPtr, this);
    // A zero pointer becomes null. Otherwise each call makes a new non-owning wrapper, so two
    // results compare unequal with == even for the same manager.
    return (cPtr == 0) ? null : new AntManager(cPtr, false);
  }

  public AntChannel getChannel() {
    long cPtr = qantJNI.device_SportDevice_getChannel(swigCPtr, this);
    return (cPtr == 0) ? null : new AntChannel(cPtr, false);
  }

  /**
   * The array is an out-parameter; the int or float overload is chosen by the array's element
   * type.
   */
  public boolean getField(int[] value, int field) {
    return qantJNI.device_SportDevice_getField__SWIG_0(swigCPtr, this, value, field);
  }

  public boolean getField(float[] value, int field) {
    return qantJNI.device_SportDevice_getField__SWIG_1(swigCPtr, this, value, field);
  }

  public int receivedFields() {
    return qantJNI.device_SportDevice_receivedFields(swigCPtr, this);
  }

  public void requestCalibrate() {
    qantJNI.device_SportDevice_requestCalibrate(swigCPtr, this);
  }

  public int getManufacturerVersion() {
    return qantJNI.device_SportDevice_getManufacturerVersion(swigCPtr, this);
  }

  public void requestCalibratePass() {
    qantJNI.device_SportDevice_requestCalibratePass(swigCPtr, this);
  }

  public void addSportDeviceListener(NativeSportDeviceListener nsdl) {
    qantJNI.device_SportDevice_addSportDeviceListener(swigCPtr, this, NativeSportDeviceListener.getCPtr(nsdl), nsdl);
  }

  public void removeSportDeviceListener(NativeSportDeviceListener nsdl) {
    qantJNI.device_SportDevice_removeSportDeviceListener(swigCPtr, this, NativeSportDeviceListener.getCPtr(nsdl), nsdl);
  }

}
