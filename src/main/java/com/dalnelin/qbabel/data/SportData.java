/*
 * Wraps a native object that is fed raw broadcast bytes through broadcastReceived and answers
 * receivedFields with an int computed natively. No constructor here creates a native object; an
 * instance only adopts a handle given to the (long, boolean) constructor, and delete frees it once
 * if owned. Field lists integer codes for the measured quantities, grouped by device kind.
 */
package com.dalnelin.qbabel.data;

import com.dalnelin.qbabel.qbabelJNI;

public class SportData {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public SportData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SportData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The handle is zeroed on the first call, so the finalizer's later call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qbabelJNI.delete_data_SportData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Holds only static constant codes, numbered 1 through 28 with no gaps or repeats; code that
   * compares against them relies on these exact values.
   */
  public static final class Field {
	    public final static int SPORT_BATTERY_VOLTAGE = 1;
	    
	    public final static int SPORT_MANUFACTURER_VERSION = 2;
	    
	    public final static int SPORT_MANUFACTURER_ID = 3;
	    
	    public final static int SPORT_MANUFACTURER_MODEL = 4;
	    
	    public final static int SPORT_PRODUCT_VERSION = 5;
	    
	    public final static int SPORT_PRODUCT_SERIAL = 6;
	    
	    // Heartrate
	    
	    public final static int SPORT_HEARTRATE_TIME = 7;
	    
	    public final static int SPORT_HEARTRATE_BEATS = 8;
	    
	    public final static int SPORT_HEARTRATE = 9;

	    // Speed
	    
	    public final static int SPORT_SPEED_WHEELTIME = 10;
	    
	    public final static int SPORT_SPEED_WHEELREVS = 11;
	    
	    public final static int SPORT_SPEED = 12;

	    // Cadence
	    
	    public final static int SPORT_CADENCE_TIME = 13;
	    
	    public final static int SPORT_CADENCE_REVS = 14;
	    
	    public final static int SPORT_CADENCE = 15;

	    // Power
	    
	    public final static int SPORT_POWER = 16;
	    
	    public final static int SPORT_POWER_INSTANT = 17;

	    // Torque
	    
	    public final static int SPORT_TORQUE_POWER = 18;
	    
	    public final static int SPORT_TORQUE_REVOLUTIONS = 19;
	    
	    public final static int SPORT_TORQUE = 20;
	    
	    public final static int SPORT_TORQUE_SUPPORT_AUTOZERO = 21;
	    
	    public final static int SPORT_TORQUE_STATUS_AUTOZERO = 22;
	    
	    public final static int SPORT_ZERO_OFFSET = 23;
	    
	    public final static int SPORT_MAX = 24;
	    
	    public final static int SPORT_TEMPERATURE = 25;
	    
	    public final static int SPORT_POSITION_LAT = 26;
	    
	    public final static int SPORT_POSITION_LONG = 27;
	    
	    public final static int SPORT_ALTITUDE = 28;
	  }

  public int receivedFields() {
    return qbabelJNI.data_SportData_receivedFields(swigCPtr, this);
  }

  /**
   * The array is passed to native code as is, and the boolean result comes straight from the
   * native call.
   */
  public boolean broadcastReceived(byte[] data) {
    return qbabelJNI.data_SportData_broadcastReceived(swigCPtr, this, data);
  }

}
