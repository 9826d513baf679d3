/*
 * Java side of a native channel listener. The no-argument constructor creates a native object
 * owned by Java and links this instance to it through director_connect. Each callback forwards to
 * qantJNI with this object's address and the channel's address from AntChannel.getCPtr.
 * swigReleaseOwnership and swigTakeOwnership move ownership between Java and native code, and that
 * ownership decides whether delete() frees the native object.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qantJNI;

public class NativeAntChannelListener {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  /**
   * Clears ownership before delete(), so only the address is dropped and the native object is not
   * freed here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Marks the native object as not owned by Java, both in swigCMemOwn and on the native side, so a
   * later delete() or finalize leaves it alive.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    qantJNI.ant_NativeAntChannelListener_change_ownership(this, swigCPtr, false);
  }

  /**
   * The reverse: after this, delete() frees the native object again.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    qantJNI.ant_NativeAntChannelListener_change_ownership(this, swigCPtr, true);
  }

  public NativeAntChannelListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, letting AntChannel and the managers pass a null listener as address 0.
   */
  public static long getCPtr(NativeAntChannelListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The address and ownership checks make repeated calls harmless, and swigCMemOwn is cleared
   * before the native delete.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_NativeAntChannelListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * os and ns are forwarded unchanged as the old and new state.
   */
  public void stateChanged(AntChannel c, int os, int ns) {
    qantJNI.ant_NativeAntChannelListener_stateChanged(swigCPtr, this, AntChannel.getCPtr(c), c, os, ns);
  }

  public void searchFinished(AntChannel c) {
    qantJNI.ant_NativeAntChannelListener_searchFinished(swigCPtr, this, AntChannel.getCPtr(c), c);
  }

  public void searchTimeout(AntChannel c) {
    qantJNI.ant_NativeAntChannelListener_searchTimeout(swigCPtr, this, AntChannel.getCPtr(c), c);
  }

  public void broadcastData(AntChannel c, byte[] b) {
    qantJNI.ant_NativeAntChannelListener_broadcastData(swigCPtr, this, AntChannel.getCPtr(c), c, b);
  }

  public void acknowledgedData(AntChannel c, byte[] b) {
    qantJNI.ant_NativeAntChannelListener_acknowledgedData(swigCPtr, this, AntChannel.getCPtr(c), c, b);
  }

  public void burstData(AntChannel c, byte[] b) {
    qantJNI.ant_NativeAntChannelListener_burstData(swigCPtr, this, AntChannel.getCPtr(c), c, b);
  }

  public void extBroadcastData(AntChannel c, byte[] b) {
    qantJNI.ant_NativeAntChannelListener_extBroadcastData(swigCPtr, this, AntChannel.getCPtr(c), c, b);
  }

  public void extAcknowledgedData(AntChannel c, byte[] b) {
    qantJNI.ant_NativeAntChannelListener_extAcknowledgedData(swigCPtr, this, AntChannel.getCPtr(c), c, b);
  }

  public void extBurstData(AntChannel c, byte[] b) {
    qantJNI.ant_NativeAntChannelListener_extBurstData(swigCPtr, this, AntChannel.getCPtr(c), c, b);
  }

  public void transmitComplete(AntChannel c) {
    qantJNI.ant_NativeAntChannelListener_transmitComplete(swigCPtr, this, AntChannel.getCPtr(c), c);
  }

  public void burstProgress(AntChannel c, int burst) {
    qantJNI.ant_NativeAntChannelListener_burstProgress(swigCPtr, this, AntChannel.getCPtr(c), c, burst);
  }

  public void burstComplete(AntChannel c) {
    qantJNI.ant_NativeAntChannelListener_burstComplete(swigCPtr, this, AntChannel.getCPtr(c), c);
  }

  public void burstFailed(AntChannel c) {
    qantJNI.ant_NativeAntChannelListener_burstFailed(swigCPtr, this, AntChannel.getCPtr(c), c);
  }

  public void invalidMessage(AntChannel c, int code) {
    qantJNI.ant_NativeAntChannelListener_invalidMessage(swigCPtr, this, AntChannel.getCPtr(c), c, code);
  }

  public void update(AntChannel c, int timeMillis) {
    qantJNI.ant_NativeAntChannelListener_update(swigCPtr, this, AntChannel.getCPtr(c), c, timeMillis);
  }

  /**
   * director_connect reads swigCPtr and swigCMemOwn, which the this(...) call has just set to the
   * new native object and true.
   */
  public NativeAntChannelListener() {
    this(qantJNI.new_ant_NativeAntChannelListener(), true);
    qantJNI.ant_NativeAntChannelListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
