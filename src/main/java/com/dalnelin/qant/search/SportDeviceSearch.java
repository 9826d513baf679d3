/*
 * Drives a native device search tied to an AntManager, reporting through registered
 * NativeSportDeviceSearchListener objects. Construction creates and owns the native search.
 * Listeners are added or removed by passing both their handle and the Java object. search starts a
 * run with one to seven arguments, and each arity goes to its own native entry point. cancel and
 * destroy act on the native search without releasing it, while delete frees it once and zeroes the
 * handle.
 */
package com.dalnelin.qant.search;

import com.dalnelin.qant.ant.AntManager;
import com.dalnelin.qant.qantJNI;

/**
 * The SportDeviceSearch class encapsulates a search for ANT+ devices.
 * <br/>
 */
public class SportDeviceSearch {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public SportDeviceSearch(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(SportDeviceSearch obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Ownership is cleared before the native delete, so a second call, including the one from
	 * finalize, never frees twice; afterwards the handle is 0 and every other method passes 0 to
	 * native code.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				qantJNI.delete_search_SportDeviceSearch(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * A null manager is passed as handle 0; the new native search is owned, so delete and finalize
	 * will free it.
	 */
	public SportDeviceSearch(AntManager antManager) {
		this(qantJNI.new_search_SportDeviceSearch(AntManager.getCPtr(antManager),
				antManager), true);
	}

	/**
	 * Unlike delete, this leaves the handle and the ownership flag as they are.
	 */
	public void destroy() {
		qantJNI.search_SportDeviceSearch_destroy(swigCPtr, this);
	}

	public void addSportDeviceSearchListener(NativeSportDeviceSearchListener l) 
	{
		qantJNI.search_SportDeviceSearch_addSportDeviceSearchListener(swigCPtr, this, 
				NativeSportDeviceSearchListener.getCPtr(l), l);
	}

	public void removeSportDeviceSearchListener(NativeSportDeviceSearchListener l) 
	{
		qantJNI.search_SportDeviceSearch_removeSportDeviceSearchListener(swigCPtr, this, 
				NativeSportDeviceSearchListener.getCPtr(l), l);
	}

	/**
	 * Omitted trailing arguments are never filled in from Java; the shorter overloads below call
	 * separate native functions, so the values used for them are decided on the native side.
	 */
	public boolean search(int sportDeviceType, int deviceNumber, int timeoutSeconds, 
			int period, int frequency, int transmissionType, boolean includeExt) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_0(swigCPtr,
				this, sportDeviceType, deviceNumber, timeoutSeconds, period,
				frequency, transmissionType, includeExt);
	}


	public boolean search(int sportDeviceType,int deviceNumber, int timeoutSeconds, 
			int period, int frequency, int transmissionType) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_1(swigCPtr,
				this, sportDeviceType, deviceNumber, timeoutSeconds, period,
				frequency, transmissionType);
	}


	public boolean search(int sportDeviceType, int deviceNumber, 
			int timeoutSeconds, int period, int frequency) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_2(swigCPtr,
				this, sportDeviceType, deviceNumber, timeoutSeconds, period,
				frequency);
	}

	public boolean search(int sportDeviceType, int deviceNumber, int timeoutSeconds, int period) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_3(swigCPtr,
				this, sportDeviceType, deviceNumber, timeoutSeconds, period);
	}

	public boolean search(int sportDeviceType, int deviceNumber, int timeoutSeconds) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_4(swigCPtr,
				this, sportDeviceType, deviceNumber, timeoutSeconds);
	}

	
	public boolean search(int sportDeviceType, int deviceNumber) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_5(swigCPtr,
				this, sportDeviceType, deviceNumber);
	}

	
	public boolean search(int sportDeviceType) 
	{
		return qantJNI.search_SportDeviceSearch_search__SWIG_6(swigCPtr,
				this, sportDeviceType);
	}
	
	public void cancel()
	{
		qantJNI.search_SportDeviceSearch_cancel(swigCPtr, this);
	}
}
