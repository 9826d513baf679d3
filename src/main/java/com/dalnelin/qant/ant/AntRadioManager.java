/*
 * Native-backed AntManager built on an AntRadio. It keeps its own address in swigCPtr, while the
 * base receives a base-class address derived by ant_AntRadioManager_SWIGUpcast. Both public
 * constructors create a native manager that Java owns. Every overridden operation forwards to the
 * ant_AntRadioManager entry points, and the listener methods take plain AntManagerListener objects
 * and wrap them with qant.makeNative before forwarding.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qant;
import com.dalnelin.qant.qantJNI;

public class AntRadioManager extends AntManager {
  private long swigCPtr;

  public AntRadioManager(long cPtr, boolean cMemoryOwn) {
    super(qantJNI.ant_AntRadioManager_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(AntRadioManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native manager once if owned, then calls super.delete(), which finds the shared
   * ownership flag already cleared and only zeroes the base address.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_AntRadioManager(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * usbDriver is passed to the native constructor as bytes; the one-argument form omits it.
   */
  public AntRadioManager(AntRadio r, byte[] usbDriver) {
    this(qantJNI.new_ant_AntRadioManager__SWIG_0(AntRadio.getCPtr(r), r, usbDriver), true);
  }

  public AntRadioManager(AntRadio r) {
    this(qantJNI.new_ant_AntRadioManager__SWIG_1(AntRadio.getCPtr(r), r), true);
  }

  public boolean create() {
    return qantJNI.ant_AntRadioManager_create(swigCPtr, this);
  }

  public void destroy() {
    qantJNI.ant_AntRadioManager_destroy(swigCPtr, this);
  }

  public boolean state() {
    return qantJNI.ant_AntRadioManager_state(swigCPtr, this);
  }

  public int version() {
    return qantJNI.ant_AntRadioManager_version(swigCPtr, this);
  }

  /**
   * Returned channel proxies never own their native channel; a 0 address becomes null.
   */
  public AntChannel getChannel(int n, int network) {
    long cPtr = qantJNI.ant_AntRadioManager_getChannel(swigCPtr, this, n, network);
    return (cPtr == 0) ? null : new AntChannel(cPtr, false);
  }

  /**
   * These overload the base listener methods rather than override them, since the base methods
   * take NativeAntManagerListener.
   */
  public void addManagerListener(AntManagerListener l) {
	  NativeAntManagerListener n = qant.makeNative(l);
    qantJNI.ant_AntRadioManager_addManagerListener(swigCPtr, this, NativeAntManagerListener.getCPtr(n), n);
  }

  public void removeManagerListener(AntManagerListener l) {
	  NativeAntManagerListener n = qant.makeNative(l);
    qantJNI.ant_AntRadioManager_removeManagerListener(swigCPtr, this, NativeAntManagerListener.getCPtr(n), n);
  }

  public void update(int timeMillis) {
    qantJNI.ant_AntRadioManager_update(swigCPtr, this, timeMillis);
  }

}
