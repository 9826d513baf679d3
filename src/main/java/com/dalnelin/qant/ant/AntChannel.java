/*
 * Java proxy for a native ANT channel object, holding its address in swigCPtr and, in swigCMemOwn,
 * whether Java owns it. The configuration setters and getters, the assign, open, close, unassign,
 * reopen and openScan calls, and the listener methods all forward that address and this object to
 * qantJNI. getState reports one of the State codes. delete() frees the native object at most once,
 * and only when it is owned, and finalize calls it during garbage collection.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qantJNI;

public class AntChannel 
{
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public AntChannel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so callers can pass a null channel as address 0.
   */
  public static long getCPtr(AntChannel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: ownership is cleared before the native delete, so a second call,
   * or finalize after an explicit delete, frees nothing; a non-owning proxy only drops its
   * address.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_AntChannel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setId(int number, int type, int transmissionType) {
    qantJNI.ant_AntChannel_setId(swigCPtr, this, number, type, transmissionType);
  }

  public int getNumber() {
    return qantJNI.ant_AntChannel_getNumber(swigCPtr, this);
  }

  public int getDeviceId() {
    return qantJNI.ant_AntChannel_getDeviceId(swigCPtr, this);
  }

  public int getDeviceType() {
    return qantJNI.ant_AntChannel_getDeviceType(swigCPtr, this);
  }

  public int getTransmissionType() {
    return qantJNI.ant_AntChannel_getTransmissionType(swigCPtr, this);
  }

  public void setSearchTime(float sec) {
    qantJNI.ant_AntChannel_setSearchTime(swigCPtr, this, sec);
  }

  public float getSearchTime() {
    return qantJNI.ant_AntChannel_getSearchTime(swigCPtr, this);
  }

  public void setPeriod(int period) {
    qantJNI.ant_AntChannel_setPeriod(swigCPtr, this, period);
  }

  public int getPeriod() {
    return qantJNI.ant_AntChannel_getPeriod(swigCPtr, this);
  }

  public void setFrequency(int freq) {
    qantJNI.ant_AntChannel_setFrequency(swigCPtr, this, freq);
  }

  public int getFrequency() {
    return qantJNI.ant_AntChannel_getFrequency(swigCPtr, this);
  }

  /**
   * AndroidAntManager.getChannel compares the result with UNAVAILABLE to decide whether to acquire
   * the channel again.
   */
  public int getState() {
    return qantJNI.ant_AntChannel_getState(swigCPtr, this);
  }

  public boolean assign() {
    return qantJNI.ant_AntChannel_assign(swigCPtr, this);
  }

  public boolean open() {
    return qantJNI.ant_AntChannel_open(swigCPtr, this);
  }

  public boolean close() {
    return qantJNI.ant_AntChannel_close(swigCPtr, this);
  }

  public boolean unassign() {
    return qantJNI.ant_AntChannel_unassign(swigCPtr, this);
  }

  public boolean reopen() {
    return qantJNI.ant_AntChannel_reopen(swigCPtr, this);
  }

  public boolean openScan() {
    return qantJNI.ant_AntChannel_openScan(swigCPtr, this);
  }

  public void addChannelListener(NativeAntChannelListener l) {
    qantJNI.ant_AntChannel_addChannelListener(swigCPtr, this, NativeAntChannelListener.getCPtr(l), l);
  }

  public void removeChannelListener(NativeAntChannelListener l) {
    qantJNI.ant_AntChannel_removeChannelListener(swigCPtr, this, NativeAntChannelListener.getCPtr(l), l);
  }

  /**
   * Plain int constants, compared against getState() results.
   */
  public final static class State {
    public final static int UNAVAILABLE = 0;
    public final static int UNASSIGNED = 1;
    public final static int ASSIGNED = 2;
    public final static int OPENED = 3;
    public final static int OPENED_SCAN = 4;
    public final static int SEARCHING = 5;
    public final static int IDENTIFYING = 6;
  }

}
