/*
 * Java proxy for a native ANT radio: create, destroy, the state and version queries, sending raw
 * messages, update and setting a single listener all forward swigCPtr and this object to qantJNI.
 */
package com.dalnelin.qant.ant;

import com.dalnelin.qant.qantJNI;

public class AntRadio 
{
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public AntRadio(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null; AntRadioManager uses it to hand the radio's address to its native
   * constructor.
   */
  public static long getCPtr(AntRadio obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native radio only when owned, and at most once, because both ownership and the
   * address are cleared.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_ant_AntRadio(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean create() {
    return qantJNI.ant_AntRadio_create(swigCPtr, this);
  }

  public void destroy() {
    qantJNI.ant_AntRadio_destroy(swigCPtr, this);
  }

  public int version() {
    return qantJNI.ant_AntRadio_version(swigCPtr, this);
  }

  public boolean state() {
    return qantJNI.ant_AntRadio_state(swigCPtr, this);
  }

  public int apVersion() {
    return qantJNI.ant_AntRadio_apVersion(swigCPtr, this);
  }

  public void sendMessage(int protocol, byte[] messageData, int messageLength) {
    qantJNI.ant_AntRadio_sendMessage(swigCPtr, this, protocol, messageData, messageLength);
  }

  public void update() {
    qantJNI.ant_AntRadio_update(swigCPtr, this);
  }

  public void setListener(NativeAntRadioListener l) {
    qantJNI.ant_AntRadio_setListener(swigCPtr, this, NativeAntRadioListener.getCPtr(l), l);
  }

}
