/*
 * Java proxy for a native ANT manager: each method forwards swigCPtr and this object to qantJNI,
 * and delete() frees the native object once when Java owns it. AndroidAntManager passes address 0
 * and overrides the operations instead.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qantJNI;

public class AntManager 
{
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public AntManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(AntManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Clearing ownership before the native delete keeps repeated calls and finalize from freeing
   * twice.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_AntManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean create() {
    return qantJNI.ant_AntManager_create(swigCPtr, this);
  }

  public void destroy() {
    qantJNI.ant_AntManager_destroy(swigCPtr, this);
  }

  public boolean state() {
    return qantJNI.ant_AntManager_state(swigCPtr, this);
  }

  public int version() {
    return qantJNI.ant_AntManager_version(swigCPtr, this);
  }

  /**
   * The returned proxy is created with ownership false, so deleting or collecting it never frees
   * the native channel; a 0 address becomes null.
   */
  public AntChannel getChannel(int n, int network) {
    long cPtr = qantJNI.ant_AntManager_getChannel(swigCPtr, this, n, network);
    return (cPtr == 0) ? null : new AntChannel(cPtr, false);
  }

  public void addManagerListener(NativeAntManagerListener l) {
    qantJNI.ant_AntManager_addManagerListener(swigCPtr, this, NativeAntManagerListener.getCPtr(l), l);
  }

  public void removeManagerListener(NativeAntManagerListener l) {
    qantJNI.ant_AntManager_removeManagerListener(swigCPtr, this, NativeAntManagerListener.getCPtr(l), l);
  }

  public void update(int timeMillis) {
    qantJNI.ant_AntManager_update(swigCPtr, this, timeMillis);
  }

}
