/*
 * Java side of a native ant manager listener. It keeps the native object's address and an
 * ownership flag, and forwards each listener call to qantJNI with that address and itself. The
 * native object is freed only when this instance owns it.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qantJNI;

public class NativeAntManagerListener implements AntManagerListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public NativeAntManagerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NativeAntManagerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    // The address is zeroed even when the object is not owned, so later delete or finalize calls
    // do nothing and the native object is freed at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_NativeAntManagerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
  // Clearing ownership first makes delete only drop the address, leaving the native object alive.
  swigCMemOwn = false;
  delete();
  }
  
  public void swigReleaseOwnership() {
  swigCMemOwn = false;
  qantJNI.ant_NativeAntManagerListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
  swigCMemOwn = true;
  qantJNI.ant_NativeAntManagerListener_change_ownership(this, swigCPtr, true);
  }
  
  public void stateChanged(boolean connected) {
    qantJNI.ant_NativeAntManagerListener_stateChanged(swigCPtr, this, connected);
  }
  
  public void capabilitiesReceived(byte[] caps) {
    qantJNI.ant_NativeAntManagerListener_capabilitiesReceived(swigCPtr, this, caps);
  }
  
  public void versionReceived(byte[] version) {
    qantJNI.ant_NativeAntManagerListener_versionReceived(swigCPtr, this, version);
  }
  
  public NativeAntManagerListener() {
    this(qantJNI.new_ant_NativeAntManagerListener(), true);
    // This runs after this(...) so the native address and ownership flag it passes are already
    // set.
    qantJNI.ant_NativeAntManagerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  }
