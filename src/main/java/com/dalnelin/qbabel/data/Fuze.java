/*
 * Wraps a native object that the no-argument constructor creates and owns, and that delete or
 * finalize frees once. decodeStart/decodeStop and encodeStart/encodeStop hand a version string and
 * an optional debug flag to native code, with the stop calls returning its boolean. encodeMessage
 * passes a message handle.
 */
package com.dalnelin.qbabel.data;

import com.dalnelin.qbabel.SWIGTYPE_p_FuzeMsg;
import com.dalnelin.qbabel.qbabelJNI;

public class Fuze {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Fuze(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Fuze obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qbabelJNI.delete_data_Fuze(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Fuze() {
    this(qbabelJNI.new_data_Fuze(), true);
  }

  public void decodeStart(String version, boolean debug) {
	    qbabelJNI.data_Fuze_decodeStart__SWIG_0(swigCPtr, this, version, debug);
	  }

	  /**
	   * Calls a separate native function instead of passing a default debug value from Java.
	   */
	  public void decodeStart(String version) {
	    qbabelJNI.data_Fuze_decodeStart__SWIG_1(swigCPtr, this, version);
	  }

	  public boolean decodeStop() {
	    return qbabelJNI.data_Fuze_decodeStop(swigCPtr, this);
	  }

	  public void encodeStart(String version, boolean debug) {
	    qbabelJNI.data_Fuze_encodeStart__SWIG_0(swigCPtr, this, version, debug);
	  }

	  public void encodeStart(String version) {
	    qbabelJNI.data_Fuze_encodeStart__SWIG_1(swigCPtr, this, version);
	  }

	  public boolean encodeStop() {
	    return qbabelJNI.data_Fuze_encodeStop(swigCPtr, this);
	  }

	  /**
	   * A null message reaches native code as handle 0.
	   */
	  public void encodeMessage(SWIGTYPE_p_FuzeMsg fuzeMsg) {
	    qbabelJNI.data_Fuze_encodeMessage(swigCPtr, this, SWIGTYPE_p_FuzeMsg.getCPtr(fuzeMsg));
	  }

}
