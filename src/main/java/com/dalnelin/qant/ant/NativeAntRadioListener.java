/*
 * Java side of a native ant radio listener. It holds the native object's address and an ownership
 * flag, and sends state changes, channel messages and log text to qantJNI along with itself.
 * Ownership can be released or taken back, and that flag decides whether delete frees the native
 * object.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qantJNI;

public class NativeAntRadioListener implements AntRadioListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public NativeAntRadioListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NativeAntRadioListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    // Zeroing the address after the optional native delete makes repeated delete or finalize calls
    // harmless.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_NativeAntRadioListener(swigCPtr);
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
  qantJNI.ant_NativeAntRadioListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
  swigCMemOwn = true;
  qantJNI.ant_NativeAntRadioListener_change_ownership(this, swigCPtr, true);
  }
  
  public void stateChanged(boolean connected) {
    qantJNI.ant_NativeAntRadioListener_stateChanged(swigCPtr, this, connected);
  }
  
  /**
   * The channel, the data array and the length go to qantJNI as separate arguments.
   */
  public void messageReceived(int channel, byte[] data, int length) {
    qantJNI.ant_NativeAntRadioListener_messageReceived(swigCPtr, this, channel, data, length);
  }
  
  public void log(String message) {
    qantJNI.ant_NativeAntRadioListener_log(swigCPtr, this, message);
  }
  
  public NativeAntRadioListener() {
    this(qantJNI.new_ant_NativeAntRadioListener(), true);
    // This must follow this(...), which stores the address and ownership flag that are passed
    // here.
    qantJNI.ant_NativeAntRadioListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  }
