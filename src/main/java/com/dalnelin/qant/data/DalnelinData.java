/*
 * Holds the address of a native data object and passes incoming broadcast payloads to it through
 * qantJNI, returning the native boolean result. Ownership decides whether delete, also run by
 * finalize, frees the native object. The address is zeroed either way, so later deletes do
 * nothing.
 */
package com.dalnelin.qant.data;

import com.dalnelin.qant.qantJNI;

public class DalnelinData {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public DalnelinData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(DalnelinData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qantJNI.delete_data_DalnelinData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean broadcastReceived(byte[] payload) {
    return qantJNI.data_DalnelinData_broadcastReceived(swigCPtr, this, payload);
  }
  
  public static final class DalnelinField {
    /**
     * The field identifiers run contiguously from 24 to 30.
     */
    public final static int DALNELIN_STRAIN_REEDS = 24;
    public final static int DALNELIN_STRAIN_TORQUE = 25;
    public final static int DALNELIN_BOOTLOAD_CRC = 26;
    public final static int DALNELIN_BOOTLOAD_VOLTS = 27;
    public final static int DALNELIN_BOOTLOAD_BLSTART = 28;
    public final static int DALNELIN_BOOTLOAD_BLREV = 29;
    public final static int DALNELIN_BOOTLOAD_HWREV = 30;
  }
  
}
