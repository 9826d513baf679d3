/*
 * Declares the static native entry points behind Fuze and SportData; each instance method takes
 * the object's handle followed by the Java object itself. Calling any of them before the native
 * library that provides them is loaded throws UnsatisfiedLinkError.
 */
package com.dalnelin.qbabel;

import com.dalnelin.qbabel.data.Fuze;
import com.dalnelin.qbabel.data.SportData;

public class qbabelJNI {
	public static final native long new_data_Fuze();

	public static final native void delete_data_Fuze(long jarg1);

	/**
	 * The __SWIG_0 and __SWIG_1 suffixes separate the overloads that do and do not take the debug
	 * flag.
	 */
	public static final native void data_Fuze_decodeStart__SWIG_0(long jarg1,
			Fuze jarg1_, String jarg2, boolean jarg3);

	public static final native void data_Fuze_decodeStart__SWIG_1(long jarg1,
			Fuze jarg1_, String jarg2);

	public static final native boolean data_Fuze_decodeStop(long jarg1,
			Fuze jarg1_);

	public static final native void data_Fuze_encodeStart__SWIG_0(long jarg1,
			Fuze jarg1_, String jarg2, boolean jarg3);

	public static final native void data_Fuze_encodeStart__SWIG_1(long jarg1,
			Fuze jarg1_, String jarg2);

	public static final native boolean data_Fuze_encodeStop(long jarg1,
			Fuze jarg1_);

	public static final native void data_Fuze_encodeMessage(
			long jarg1, Fuze jarg1_,
			long jarg2);

	public static final native long new_cbyte_ReleaseElements(long jarg1,
			byte[] jarg1_, long jarg2);

	public static final native void delete_cbyte_ReleaseElements(long jarg1);

	public static final native long new_cbyte_ReleaseArray(long jarg1,
			byte[] jarg1_);

	public static final native void delete_cbyte_ReleaseArray(long jarg1);

	/**
	 * The byte array goes across as a Java array, not as a handle.
	 */
	public static final native boolean data_SportData_broadcastReceived(
			long jarg1, SportData jarg1_, byte[] jarg2);

	public static final native int data_SportData_receivedFields(long jarg1,
			SportData jarg1_);

	public static final native void delete_data_SportData(long jarg1);
}
