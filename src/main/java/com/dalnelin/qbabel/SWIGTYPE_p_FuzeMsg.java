/*
 * Holds an opaque native message handle without ownership; it never frees it, and the boolean is
 * ignored.
 */
package com.dalnelin.qbabel;

public class SWIGTYPE_p_FuzeMsg {
  private long swigCPtr;

  public SWIGTYPE_p_FuzeMsg(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_FuzeMsg() {
    swigCPtr = 0;
  }

	public static long getCPtr(SWIGTYPE_p_FuzeMsg obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
