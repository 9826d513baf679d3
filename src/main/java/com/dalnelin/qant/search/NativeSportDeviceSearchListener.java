/*
 * Wraps a native search listener behind a long handle so native search code can report found
 * devices and the end of a search. The no-argument constructor creates and owns the native peer
 * and then connects this Java object to it, while the (long, boolean) constructor only adopts an
 * existing handle. delete frees the peer only while ownership is held, and the ownership methods
 * switch which side frees it.
 */
package com.dalnelin.qant.search;

import com.dalnelin.qant.qantJNI;

public class NativeSportDeviceSearchListener implements SportDeviceSearchListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public NativeSportDeviceSearchListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeSportDeviceSearchListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Repeated calls are harmless because the handle is zeroed on the first call, so later calls and
   * the finalizer do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_search_NativeSportDeviceSearchListener(swigCPtr);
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
    qantJNI.search_NativeSportDeviceSearchListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    qantJNI.search_NativeSportDeviceSearchListener_change_ownership(this, swigCPtr, true);
  }

  public void deviceFound(int deviceNumber, int sportDeviceType) {
    qantJNI.search_NativeSportDeviceSearchListener_deviceFound(swigCPtr, this, deviceNumber, sportDeviceType);
  }

  public void searchFinished(boolean timeout) {
    qantJNI.search_NativeSportDeviceSearchListener_searchFinished(swigCPtr, this, timeout);
  }

  public NativeSportDeviceSearchListener() {
    this(qantJNI.new_search_NativeSportDeviceSearchListener(), true);
    qantJNI.search_NativeSportDeviceSearchListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
