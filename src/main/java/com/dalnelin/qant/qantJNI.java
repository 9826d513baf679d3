/*
 * Binds Java to a native library for ANT radios, channels, device searches and sports devices
 * through JNI. Calls go from Java to native through the static native methods. Each takes an
 * object's native address as a long and, for instance calls, the Java wrapper beside it. Events
 * come back from native to Java through the public static SwigDirector_ methods, which wrap any
 * native address and forward to the listener passed as jself. The class keeps no state of its own.
 * The only order it imposes is that swig_module_init runs when the class is initialized, before
 * any other method here can run.
 */
package com.dalnelin.qant;

import com.dalnelin.qant.ant.AntChannel;
import com.dalnelin.qant.ant.AntManager;
import com.dalnelin.qant.ant.AntRadio;
import com.dalnelin.qant.ant.AntRadioManager;
import com.dalnelin.qant.ant.NativeAntChannelListener;
import com.dalnelin.qant.ant.NativeAntManagerListener;
import com.dalnelin.qant.ant.NativeAntRadioListener;
import com.dalnelin.qant.data.DalnelinData;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.NativeSportDeviceListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.search.NativeSportDeviceSearchListener;
import com.dalnelin.qant.search.SportDeviceSearch;

/**
 * The VM finds each native method by a symbol built from this class's package, this class name and
 * the method name, with each underscore in the method name written as _1. For example,
 * ant_AntRadio_update becomes Java_<package path with underscores>_qantJNI_ant_1AntRadio_1update.
 * Renaming a method, the class or its package therefore fails with UnsatisfiedLinkError.
 */
public class qantJNI {
  /**
   * Ties the Java listener obj to the native listener at cptr, so that native calls on that
   * listener reach obj through the SwigDirector_ant_NativeAntRadioListener_ methods below. The
   * same connect, change_ownership, new and delete group repeats for each listener type in this
   * class.
   */
  public final static native void ant_NativeAntRadioListener_director_connect(NativeAntRadioListener obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Moves ownership of the native listener at cptr between the Java object obj and the native
   * side, as take_or_release selects.
   */
  public final static native void ant_NativeAntRadioListener_change_ownership(NativeAntRadioListener obj, long cptr, boolean take_or_release);
  /**
   * The returned long is the only handle Java has on the new native listener. Its matching delete_
   * method frees it, after which that number must not be passed to any method here again.
   */
  public final static native long new_ant_NativeAntRadioListener();
  public final static native void delete_ant_NativeAntRadioListener(long jarg1);
  /**
   * Java-to-native entry for the same event that
   * SwigDirector_ant_NativeAntRadioListener_stateChanged delivers the other way. jarg1 is the
   * native address. jarg1_ is the wrapper, passed so it stays reachable and cannot be collected
   * for the whole native call.
   */
  public final static native void ant_NativeAntRadioListener_stateChanged(long jarg1, NativeAntRadioListener jarg1_, boolean active);
  /**
   * data arrives as a Java byte[], which is signed: the byte 0xC8 reads as -56. Code that needs
   * unsigned values uses data[i] & 0xFF, which turns -56 back into 200.
   */
  public final static native void ant_NativeAntRadioListener_messageReceived(long jarg1, NativeAntRadioListener jarg1_, int messageId, byte[] data, int extraByte);
  public final static native void ant_NativeAntRadioListener_log(long jarg1, NativeAntRadioListener jarg1_, String message);
  /**
   * Same binding as the radio listener, but for channel events. Its event methods take a second
   * address and wrapper pair, jarg2 and jarg2_, for the AntChannel the event concerns.
   */
  public final static native void ant_NativeAntChannelListener_director_connect(NativeAntChannelListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ant_NativeAntChannelListener_change_ownership(NativeAntChannelListener obj, long cptr, boolean take_or_release);
  public final static native long new_ant_NativeAntChannelListener();
  public final static native void delete_ant_NativeAntChannelListener(long jarg1);
  /**
   * oldState and newState are plain ints, the same type ant_AntChannel_getState returns, so a
   * listener can compare them directly with a later getState value.
   */
  public final static native void ant_NativeAntChannelListener_stateChanged(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, int oldState, int newState);
  public final static native void ant_NativeAntChannelListener_searchFinished(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_);
  public final static native void ant_NativeAntChannelListener_searchTimeout(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_);
  /**
   * The six data events from here to extBurstData each take the channel pair and one byte[]
   * payload. They differ only in name, so the kind of message is told apart by which method is
   * called, not by anything inside data.
   */
  public final static native void ant_NativeAntChannelListener_broadcastData(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, byte[] data);
  public final static native void ant_NativeAntChannelListener_acknowledgedData(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, byte[] data);
  public final static native void ant_NativeAntChannelListener_burstData(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, byte[] data);
  public final static native void ant_NativeAntChannelListener_extBroadcastData(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, byte[] data);
  public final static native void ant_NativeAntChannelListener_extAcknowledgedData(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, byte[] data);
  public final static native void ant_NativeAntChannelListener_extBurstData(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, byte[] data);
  public final static native void ant_NativeAntChannelListener_transmitComplete(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_);
  /**
   * packetsProcessed is an int count. burstComplete and burstFailed take no count, so a listener
   * that tracks progress has to keep the last value itself.
   */
  public final static native void ant_NativeAntChannelListener_burstProgress(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, int packetsProcessed);
  public final static native void ant_NativeAntChannelListener_burstComplete(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_);
  public final static native void ant_NativeAntChannelListener_burstFailed(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_);
  public final static native void ant_NativeAntChannelListener_invalidMessage(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, int messageId);
  /**
   * timeMillis is a signed 32-bit int. It holds at most 2,147,483,647, about 24.8 days of
   * milliseconds, and a larger long cast to int wraps to a negative number.
   */
  public final static native void ant_NativeAntChannelListener_update(long jarg1, NativeAntChannelListener jarg1_, long jarg2, AntChannel jarg2_, int timeMillis);
  /**
   * Manager listener binding. Unlike channel events, its events carry no address of the manager
   * that raised them, so one listener attached to two managers cannot tell them apart from the
   * arguments.
   */
  public final static native void ant_NativeAntManagerListener_director_connect(NativeAntManagerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ant_NativeAntManagerListener_change_ownership(NativeAntManagerListener obj, long cptr, boolean take_or_release);
  public final static native long new_ant_NativeAntManagerListener();
  public final static native void delete_ant_NativeAntManagerListener(long jarg1);
  public final static native void ant_NativeAntManagerListener_stateChanged(long jarg1, NativeAntManagerListener jarg1_, boolean active);
  /**
   * capabilities here, and version in versionReceived, arrive as raw byte[] rather than parsed
   * values, whereas ant_AntManager_version returns a single int.
   */
  public final static native void ant_NativeAntManagerListener_capabilitiesReceived(long jarg1, NativeAntManagerListener jarg1_, byte[] capabilities);
  public final static native void ant_NativeAntManagerListener_versionReceived(long jarg1, NativeAntManagerListener jarg1_, byte[] version);
  public final static native void delete_cbyte_ReleaseArray(long jarg1);
  public final static native void delete_cbyte_ReleaseElements(long jarg1);
  public final static native long new_cbyte_ReleaseElements(long jarg1, byte[] jarg2, long jarg3);
  public final static native long new_cbyte_ReleaseArray(long jarg1, byte[] jarg2);
  /**
   * Takes the listener both as its native address jarg2 and as the Java object jarg3. AntRadio is
   * the only class here that attaches a listener with a set call instead of an add and remove
   * pair.
   */
  public final static native void ant_AntRadio_setListener(long jarg1, AntRadio jarg1_, long jarg2, NativeAntRadioListener jarg3);
  /**
   * The _SWIG_0 and _SWIG_1 suffixes give the two constructor overloads distinct native names.
   * They differ only in the extra byte[] that _SWIG_0 takes after the AntRadio pair.
   */
  public final static native long new_ant_AntRadioManager__SWIG_0(long jarg1, AntRadio jarg1_, byte[] jarg2);
  public final static native long new_ant_AntRadioManager__SWIG_1(long jarg1, AntRadio jarg1_);
  public final static native void delete_ant_AntRadioManager(long jarg1);
  /**
   * Converts an AntRadioManager address into the address of its AntManager base, which can be a
   * different number under C++ inheritance. AntManager methods must get the converted value, not
   * the raw one.
   */
  public final static native long ant_AntRadioManager_SWIGUpcast(long jarg1);
  /**
   * AntRadioManager declares the same eight operations as AntManager further down, each under its
   * own native symbol: update, create, destroy, the listener add and remove pair, state, version
   * and getChannel.
   */
  public final static native void ant_AntRadioManager_update(long jarg1, AntRadioManager jarg1_, int timeMillis);
  /**
   * create returns a boolean success flag while destroy returns nothing, so only a failed create
   * is visible to Java.
   */
  public final static native boolean ant_AntRadioManager_create(long jarg1, AntRadioManager jarg1_);
  public final static native void ant_AntRadioManager_destroy(long jarg1, AntRadioManager jarg1_);
  public final static native void ant_AntRadioManager_addManagerListener(long jarg1, AntRadioManager jarg1_, long jarg2, NativeAntManagerListener jarg3);
  public final static native void ant_AntRadioManager_removeManagerListener(long jarg1, AntRadioManager jarg1_, long jarg2, NativeAntManagerListener jarg3);
  public final static native boolean ant_AntRadioManager_state(long jarg1, AntRadioManager jarg1_);
  public final static native int ant_AntRadioManager_version(long jarg1, AntRadioManager jarg1_);
  /**
   * Returns a raw address, not a wrapper. The callbacks below treat 0 as no object, and a caller
   * that wraps this result needs the same check before building an AntChannel from it.
   */
  public final static native long ant_AntRadioManager_getChannel(long jarg1, AntRadioManager jarg1_, int number, int network);
  public final static native int ant_AntRadio_apVersion(long jarg1, AntRadio jarg1_);
  public final static native boolean ant_AntRadio_create(long jarg1, AntRadio jarg1_);
  public final static native void ant_AntRadio_destroy(long jarg1, AntRadio jarg1_);
  /**
   * length travels apart from data, so the native side uses length bytes, not data.length. For
   * example, an 8-byte message held in a 16-byte buffer is sent with length 8.
   */
  public final static native void ant_AntRadio_sendMessage(long jarg1, AntRadio jarg1_, int messageId, byte[] data, int length);
  /**
   * Unlike the manager update methods, this update takes no timeMillis argument.
   */
  public final static native void ant_AntRadio_update(long jarg1, AntRadio jarg1_);
  /**
   * destroy and delete_ant_AntRadio are separate calls. After delete, the address must not be
   * passed to destroy or to any other method here.
   */
  public final static native void delete_ant_AntRadio(long jarg1);
  public final static native boolean ant_AntRadio_state(long jarg1, AntRadio jarg1_);
  public final static native int ant_AntRadio_version(long jarg1, AntRadio jarg1_);
  public final static native void delete_ant_AntChannel(long jarg1);
  /**
   * open, openScan, reopen, close, assign and unassign each return a boolean, and nothing here
   * turns false into an exception, so callers must check the result of each step.
   */
  public final static native boolean ant_AntChannel_open(long jarg1, AntChannel jarg1_);
  public final static native boolean ant_AntChannel_openScan(long jarg1, AntChannel jarg1_);
  public final static native boolean ant_AntChannel_reopen(long jarg1, AntChannel jarg1_);
  public final static native boolean ant_AntChannel_close(long jarg1, AntChannel jarg1_);
  public final static native boolean ant_AntChannel_assign(long jarg1, AntChannel jarg1_);
  public final static native boolean ant_AntChannel_unassign(long jarg1, AntChannel jarg1_);
  /**
   * deviceNumber, deviceType and transType are set together in one call. The getDeviceId,
   * getDeviceType and getTransmissionType getters read the same three values back one at a time.
   */
  public final static native void ant_AntChannel_setId(long jarg1, AntChannel jarg1_, int deviceNumber, int deviceType, int transType);
  public final static native void ant_AntChannel_setFrequency(long jarg1, AntChannel jarg1_, int freq);
  public final static native void ant_AntChannel_setPeriod(long jarg1, AntChannel jarg1_, int period);
  /**
   * The search time is a float number of seconds, for example 2.5f for two and a half seconds,
   * while period and frequency use ints.
   */
  public final static native void ant_AntChannel_setSearchTime(long jarg1, AntChannel jarg1_, float seconds);
  public final static native void ant_AntChannel_addChannelListener(long jarg1, AntChannel jarg1_, long jarg2, NativeAntChannelListener jarg3);
  public final static native void ant_AntChannel_removeChannelListener(long jarg1, AntChannel jarg1_, long jarg2, NativeAntChannelListener jarg3);
  public final static native int ant_AntChannel_getNumber(long jarg1, AntChannel jarg1_);
  public final static native int ant_AntChannel_getDeviceId(long jarg1, AntChannel jarg1_);
  public final static native int ant_AntChannel_getTransmissionType(long jarg1, AntChannel jarg1_);
  public final static native int ant_AntChannel_getDeviceType(long jarg1, AntChannel jarg1_);
  public final static native int ant_AntChannel_getFrequency(long jarg1, AntChannel jarg1_);
  public final static native int ant_AntChannel_getPeriod(long jarg1, AntChannel jarg1_);
  public final static native float ant_AntChannel_getSearchTime(long jarg1, AntChannel jarg1_);
  public final static native int ant_AntChannel_getState(long jarg1, AntChannel jarg1_);
  /**
   * These AntManager entries expect an AntManager address. For an AntRadioManager, that address is
   * the value ant_AntRadioManager_SWIGUpcast returns.
   */
  public final static native void delete_ant_AntManager(long jarg1);
  public final static native void ant_AntManager_update(long jarg1, AntManager jarg1_, int timeMillis);
  public final static native boolean ant_AntManager_create(long jarg1, AntManager jarg1_);
  public final static native void ant_AntManager_destroy(long jarg1, AntManager jarg1_);
  public final static native void ant_AntManager_addManagerListener(long jarg1, AntManager jarg1_, long jarg2, NativeAntManagerListener jarg3);
  public final static native void ant_AntManager_removeManagerListener(long jarg1, AntManager jarg1_, long jarg2, NativeAntManagerListener jarg3);
  public final static native boolean ant_AntManager_state(long jarg1, AntManager jarg1_);
  public final static native int ant_AntManager_version(long jarg1, AntManager jarg1_);
  public final static native long ant_AntManager_getChannel(long jarg1, AntManager jarg1_, int number, int network);
  /**
   * Takes the received payload as a byte[] and reports the outcome only through its boolean return
   * value.
   */
  public final static native boolean data_DalnelinData_broadcastReceived(long jarg1, DalnelinData jarg1_, byte[] data);
  public final static native void delete_data_DalnelinData(long jarg1);
  /**
   * Search listener binding. Its two events carry no address at all, only ints and a boolean, so
   * the search that raised them is never passed to the listener.
   */
  public final static native void search_NativeSportDeviceSearchListener_director_connect(NativeSportDeviceSearchListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void search_NativeSportDeviceSearchListener_change_ownership(NativeSportDeviceSearchListener obj, long cptr, boolean take_or_release);
  public final static native long new_search_NativeSportDeviceSearchListener();
  public final static native void delete_search_NativeSportDeviceSearchListener(long jarg1);
  public final static native void search_NativeSportDeviceSearchListener_deviceFound(long jarg1, NativeSportDeviceSearchListener jarg1_, int deviceNumber, int deviceType);
  /**
   * found is one boolean for the whole search, separate from the per-device deviceFound events.
   */
  public final static native void search_NativeSportDeviceSearchListener_searchFinished(long jarg1, NativeSportDeviceSearchListener jarg1_, boolean found);
  /**
   * A search is built on an AntManager pair, the same kind of handle that both device constructors
   * take.
   */
  public final static native long new_search_SportDeviceSearch(long jarg1, AntManager jarg1_);
  public final static native void delete_search_SportDeviceSearch(long jarg1);
  /**
   * destroy, cancel and delete_search_SportDeviceSearch are three separate calls. Once delete has
   * run, the address must not be used for destroy, cancel or a new search.
   */
  public final static native void search_SportDeviceSearch_destroy(long jarg1, SportDeviceSearch jarg1_);
  public final static native void search_SportDeviceSearch_addSportDeviceSearchListener(long jarg1, SportDeviceSearch jarg1_, long jarg2, NativeSportDeviceSearchListener jarg3);
  public final static native void search_SportDeviceSearch_removeSportDeviceSearchListener(long jarg1, SportDeviceSearch jarg1_, long jarg2, NativeSportDeviceSearchListener jarg3);
  public final static native void search_SportDeviceSearch_cancel(long jarg1, SportDeviceSearch jarg1_);
  /**
   * The seven overloads drop trailing settings one at a time. _0 takes all seven, deviceType
   * through includeExt, and each higher suffix takes one fewer, so the suffix is seven minus the
   * number of settings. For example, deviceType, deviceNumber and timeout are three settings, so
   * they go to _4. The values used for the omitted settings are decided on the native side.
   */
  public final static native boolean search_SportDeviceSearch_search__SWIG_0(long jarg1, SportDeviceSearch jarg1_, int deviceType, int deviceNumber, int timeout, int period, int frequency, int transType, boolean includeExt);
  public final static native boolean search_SportDeviceSearch_search__SWIG_1(long jarg1, SportDeviceSearch jarg1_, int deviceType, int deviceNumber, int timeout, int period, int frequency, int transType);
  public final static native boolean search_SportDeviceSearch_search__SWIG_2(long jarg1, SportDeviceSearch jarg1_, int deviceType, int deviceNumber, int timeout, int period, int frequency);
  public final static native boolean search_SportDeviceSearch_search__SWIG_3(long jarg1, SportDeviceSearch jarg1_, int deviceType, int deviceNumber, int timeout, int period);
  public final static native boolean search_SportDeviceSearch_search__SWIG_4(long jarg1, SportDeviceSearch jarg1_, int deviceType, int deviceNumber, int timeout);
  public final static native boolean search_SportDeviceSearch_search__SWIG_5(long jarg1, SportDeviceSearch jarg1_, int deviceType, int deviceNumber);
  public final static native boolean search_SportDeviceSearch_search__SWIG_6(long jarg1, SportDeviceSearch jarg1_, int deviceType);
  /**
   * Sport device listener binding. Like channel events, its events pass the device as a second
   * address and wrapper pair, jarg2 and jarg2_.
   */
  public final static native void device_NativeSportDeviceListener_director_connect(NativeSportDeviceListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void device_NativeSportDeviceListener_change_ownership(NativeSportDeviceListener obj, long cptr, boolean take_or_release);
  public final static native long new_device_NativeSportDeviceListener();
  public final static native void delete_device_NativeSportDeviceListener(long jarg1);
  public final static native void device_NativeSportDeviceListener_opened(long jarg1, NativeSportDeviceListener jarg1_, long jarg2, SportDevice jarg2_);
  public final static native void device_NativeSportDeviceListener_closed(long jarg1, NativeSportDeviceListener jarg1_, long jarg2, SportDevice jarg2_);
  /**
   * Only an int index comes with the device. Reading any actual values takes separate calls such
   * as getField.
   */
  public final static native void device_NativeSportDeviceListener_dataReceived(long jarg1, NativeSportDeviceListener jarg1_, long jarg2, SportDevice jarg2_, int index);
  /**
   * The listener receives the boolean outcome and an int status code together in one event.
   */
  public final static native void device_NativeSportDeviceListener_calibrateReceived(long jarg1, NativeSportDeviceListener jarg1_, long jarg2, SportDevice jarg2_, boolean success, int status);
  /**
   * Here deviceType comes before deviceNumber. The DalnelinPowerMeterDevice constructor takes no
   * device type, and the search listener callback reports number before type.
   */
  public final static native long new_device_SportDevice(int deviceType, int deviceNumber, long jarg3, AntManager jarg3_, int transmissionType);
  public final static native void delete_device_SportDevice(long jarg1);
  public final static native void device_SportDevice_requestCalibrate(long jarg1, SportDevice jarg1_);
  public final static native void device_SportDevice_requestCalibratePass(long jarg1, SportDevice jarg1_);
  public final static native void device_SportDevice_destroy(long jarg1, SportDevice jarg1_);
  public final static native void device_SportDevice_addSportDeviceListener(long jarg1, SportDevice jarg1_, long jarg2, NativeSportDeviceListener jarg3);
  public final static native void device_SportDevice_removeSportDeviceListener(long jarg1, SportDevice jarg1_, long jarg2, NativeSportDeviceListener jarg3);
  public final static native int device_SportDevice_getDeviceId(long jarg1, SportDevice jarg1_);
  /**
   * getChannel and getManager both return bare addresses, like ant_AntManager_getChannel, and need
   * the same zero check before they are wrapped.
   */
  public final static native long device_SportDevice_getChannel(long jarg1, SportDevice jarg1_);
  public final static native long device_SportDevice_getManager(long jarg1, SportDevice jarg1_);
  public final static native boolean device_SportDevice_opened(long jarg1, SportDevice jarg1_);
  public final static native int device_SportDevice_getManufacturerVersion(long jarg1, SportDevice jarg1_);
  public final static native int device_SportDevice_receivedFields(long jarg1, SportDevice jarg1_);
  /**
   * Java primitives cannot be passed by reference, so value goes in as an array the native side
   * can write into. The boolean return reports success separately. The array's element type, int
   * or float, chooses between the two overloads.
   */
  public final static native boolean device_SportDevice_getField__SWIG_0(long jarg1, SportDevice jarg1_, int[] value, int field);
  public final static native boolean device_SportDevice_getField__SWIG_1(long jarg1, SportDevice jarg1_, float[] value, int field);
  /**
   * Power meter listener binding. From autozeroChanged onward, its events pass the device as a
   * power meter address and wrapper pair.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_director_connect(NativeDalnelinPowerMeterDeviceListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_change_ownership(NativeDalnelinPowerMeterDeviceListener obj, long cptr, boolean take_or_release);
  public final static native long new_device_NativeDalnelinPowerMeterDeviceListener();
  public final static native void delete_device_NativeDalnelinPowerMeterDeviceListener(long jarg1);
  /**
   * Maps a power meter listener address to the address of its sport device listener base.
   */
  public final static native long device_NativeDalnelinPowerMeterDeviceListener_SWIGUpcast(long jarg1);
  /**
   * Each power meter setting has a Changed and a Received event that match a set and a query call
   * on the device. These settings are autozero, cadence, mode, cadenceMode, slope, offset,
   * direction, cadenceDirection, torqueDirection, pedalBalance, register and bootload.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_autozeroChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_autozeroReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean autozero);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_cadenceChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_cadenceReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int value);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_modeChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_modeReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int value);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_cadenceModeChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  /**
   * cycleTime and coastTime are the same pair of ints that setCadenceMode takes as cycle and
   * coast.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_cadenceModeReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int cycleTime, int coastTime);
  /**
   * factory is passed through all four slope methods (set, query, Changed and Received), and the
   * same holds for offset. A listener can tell factory values from other values only by this flag.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_slopeChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean factory);
  /**
   * The slope is a float while the offset is an int, so the two Received events differ in value
   * type as well as in name.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_slopeReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, float slope, boolean factory);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_offsetChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean factory);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_offsetReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int offset, boolean factory);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_directionChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_directionReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean value);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_cadenceDirectionChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_cadenceDirectionReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean value);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_torqueDirectionChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_torqueDirectionReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean value);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_pedalBalanceChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_pedalBalanceReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean value);
  /**
   * registerChanged reports only address and count. registerReceived adds the bytes as data, and
   * the array's length and count are separate values.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_registerChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int address, int count);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_registerReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int address, int count, byte[] data);
  /**
   * Besides Received and Changed, bootload has two more events: bootloadProgress with an int
   * progress and bootloadFinished with a success flag.
   */
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_bootloadReceived(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int version);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_bootloadChanged(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_bootloadProgress(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, int progress);
  public final static native void device_NativeDalnelinPowerMeterDeviceListener_bootloadFinished(long jarg1, NativeDalnelinPowerMeterDeviceListener jarg1_, long jarg2, DalnelinPowerMeterDevice jarg2_, boolean success);
  /**
   * Unlike the generic SportDevice constructor, this one takes no device type, and it adds
   * bootloader as the last argument.
   */
  public final static native long new_device_DalnelinPowerMeterDevice(int deviceNumber, long jarg2, AntManager jarg2_, int transmissionType, boolean bootloader);
  /**
   * These getters each return a plain int directly, with no listener event involved.
   */
  public final static native int device_DalnelinPowerMeterDevice_getPowerMeterType(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native int device_DalnelinPowerMeterDevice_getDirectionCapability(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native int device_DalnelinPowerMeterDevice_getStrainGaugeCount(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native int device_DalnelinPowerMeterDevice_getPowerMeterDeviceFamily(long jarg1, DalnelinPowerMeterDevice jarg1_);
  /**
   * Declared separately from device_SportDevice_getManufacturerVersion, so it takes the power
   * meter address itself rather than an upcast one.
   */
  public final static native int device_DalnelinPowerMeterDevice_getManufacturerVersion(long jarg1, DalnelinPowerMeterDevice jarg1_);
  /**
   * The setters and their doQuery partners return void, so the device's answer cannot come from
   * the call itself. The listener's matching Received event is the route this class declares for
   * it.
   */
  public final static native void device_DalnelinPowerMeterDevice_setAutozero(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean autozero);
  public final static native void device_DalnelinPowerMeterDevice_doQueryAutozero(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setCadence(long jarg1, DalnelinPowerMeterDevice jarg1_, int value);
  public final static native void device_DalnelinPowerMeterDevice_doQueryCadence(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setMode(long jarg1, DalnelinPowerMeterDevice jarg1_, int mode);
  public final static native void device_DalnelinPowerMeterDevice_doQueryMode(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setCadenceMode(long jarg1, DalnelinPowerMeterDevice jarg1_, int cycle, int coast);
  public final static native void device_DalnelinPowerMeterDevice_doQueryCadenceMode(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setSlope(long jarg1, DalnelinPowerMeterDevice jarg1_, float value, boolean factory);
  public final static native void device_DalnelinPowerMeterDevice_doQuerySlope(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean factory);
  public final static native void device_DalnelinPowerMeterDevice_setOffset(long jarg1, DalnelinPowerMeterDevice jarg1_, int value, boolean factory);
  public final static native void device_DalnelinPowerMeterDevice_doQueryOffset(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean factory);
  /**
   * The direction setters each take forward as a boolean. Direction, cadence direction and torque
   * direction each have their own set call, query call and pair of events.
   */
  public final static native void device_DalnelinPowerMeterDevice_setDirection(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean forward);
  public final static native void device_DalnelinPowerMeterDevice_doQueryDirection(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setCadenceDirection(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean forward);
  public final static native void device_DalnelinPowerMeterDevice_doQueryCadenceDirection(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setTorqueDirection(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean forward);
  public final static native void device_DalnelinPowerMeterDevice_doQueryTorqueDirection(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_setPedalBalance(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean enable);
  public final static native void device_DalnelinPowerMeterDevice_doQueryPedalBalance(long jarg1, DalnelinPowerMeterDevice jarg1_);
  /**
   * size is passed apart from value, so the native side writes size bytes, not value.length.
   * queryRegister instead asks by address and count and passes no array.
   */
  public final static native void device_DalnelinPowerMeterDevice_setRegister(long jarg1, DalnelinPowerMeterDevice jarg1_, int address, int size, byte[] value);
  public final static native void device_DalnelinPowerMeterDevice_queryRegister(long jarg1, DalnelinPowerMeterDevice jarg1_, int address, int count);
  /**
   * powerMeterLock has no Changed or Received counterpart among the listener events.
   */
  public final static native void device_DalnelinPowerMeterDevice_powerMeterLock(long jarg1, DalnelinPowerMeterDevice jarg1_, boolean powerMeterLock);
  /**
   * Takes the power meter listener's own address. Attaching it through
   * device_SportDevice_addSportDeviceListener instead needs the address passed through
   * device_NativeDalnelinPowerMeterDeviceListener_SWIGUpcast first.
   */
  public final static native void device_DalnelinPowerMeterDevice_addPowerMeterDeviceListener(long jarg1, DalnelinPowerMeterDevice jarg1_, long jarg2, NativeDalnelinPowerMeterDeviceListener jarg3);
  public final static native void device_DalnelinPowerMeterDevice_removePowerMeterDeviceListener(long jarg1, DalnelinPowerMeterDevice jarg1_, long jarg2, NativeDalnelinPowerMeterDeviceListener jarg3);
  public final static native void device_DalnelinPowerMeterDevice_destroy(long jarg1, DalnelinPowerMeterDevice jarg1_);
  /**
   * Needed whenever a DalnelinPowerMeterDevice address is handed to a method that expects a
   * SportDevice address.
   */
  public final static native long device_DalnelinPowerMeterDevice_SWIGUpcast(long jarg1);
  /**
   * changeBootload takes no argument, unlike the other setters. getBootload returns the state
   * directly as a boolean rather than through an event.
   */
  public final static native void device_DalnelinPowerMeterDevice_changeBootload(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native boolean device_DalnelinPowerMeterDevice_getBootload(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void delete_device_DalnelinPowerMeterDevice(long jarg1);
  public final static native void device_DalnelinPowerMeterDevice_doQueryBootload(long jarg1, DalnelinPowerMeterDevice jarg1_);
  /**
   * The bootload transfer calls take segments, indexes and counts as ints and data as a byte[].
   * None of them returns a value; bootloadProgress and bootloadFinished are the listener events
   * this class declares for that.
   */
  public final static native void device_DalnelinPowerMeterDevice_bootloadEraseSegment(long jarg1, DalnelinPowerMeterDevice jarg1_, int segment, int framCount);
  public final static native void device_DalnelinPowerMeterDevice_bootloadData(long jarg1, DalnelinPowerMeterDevice jarg1_, int index, int segment, byte[] data);
  public final static native void device_DalnelinPowerMeterDevice_bootloadBurst(long jarg1, DalnelinPowerMeterDevice jarg1_);
  public final static native void device_DalnelinPowerMeterDevice_bootloadUpdateExpectedCRC(long jarg1, DalnelinPowerMeterDevice jarg1_);
  /**
   * packetCount is supplied by the caller, and the result of the check is not returned from this
   * call.
   */
  public final static native void device_DalnelinPowerMeterDevice_bootloadCheckCRC(long jarg1, DalnelinPowerMeterDevice jarg1_, int packetCount);

  // Director callbacks invoked from native code; native object pointers are wrapped without taking ownership.
  public static void SwigDirector_ant_NativeAntRadioListener_stateChanged(NativeAntRadioListener jself, boolean active) {
    // jself is the Java listener bound by director_connect, and the boolean is passed through
    // unchanged. An exception thrown by the listener goes back to the native caller as a pending
    // JNI exception.
    jself.stateChanged(active);
  }

  public static void SwigDirector_ant_NativeAntRadioListener_messageReceived(NativeAntRadioListener jself, int messageId, byte[] message, int extraByte) {
    // The byte[] is handed to the listener as it is, with no copy made here. Changes the listener
    // makes to it are not sent anywhere by this method.
    jself.messageReceived(messageId, message, extraByte);
  }

  public static void SwigDirector_ant_NativeAntRadioListener_log(NativeAntRadioListener jself, String message) {
    jself.log(message);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_stateChanged(NativeAntChannelListener jself, long jarg1, int oldState, int newState) {
    // A non-zero jarg1 produces a new AntChannel wrapper on that address, so two events for the
    // same channel give two distinct objects. Compare them by a value such as the channel number,
    // not with ==.
    jself.stateChanged((jarg1 == 0) ? null : new AntChannel(jarg1, false), oldState, newState);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_searchFinished(NativeAntChannelListener jself, long jarg1) {
    // The wrapper does not own the channel and keeps nothing alive on the native side. Holding it
    // past the callback only makes sense while the native channel itself still exists.
    jself.searchFinished((jarg1 == 0) ? null : new AntChannel(jarg1, false));
  }

  public static void SwigDirector_ant_NativeAntChannelListener_searchTimeout(NativeAntChannelListener jself, long jarg1) {
    jself.searchTimeout((jarg1 == 0) ? null : new AntChannel(jarg1, false));
  }

  public static void SwigDirector_ant_NativeAntChannelListener_broadcastData(NativeAntChannelListener jself, long jarg1, byte[] data) {
    // When jarg1 is 0, the listener gets a null channel but still receives the payload.
    jself.broadcastData((jarg1 == 0) ? null : new AntChannel(jarg1, false), data);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_acknowledgedData(NativeAntChannelListener jself, long jarg1, byte[] data) {
    jself.acknowledgedData((jarg1 == 0) ? null : new AntChannel(jarg1, false), data);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_burstData(NativeAntChannelListener jself, long jarg1, byte[] data) {
    jself.burstData((jarg1 == 0) ? null : new AntChannel(jarg1, false), data);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_extBroadcastData(NativeAntChannelListener jself, long jarg1, byte[] data) {
    jself.extBroadcastData((jarg1 == 0) ? null : new AntChannel(jarg1, false), data);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_extAcknowledgedData(NativeAntChannelListener jself, long jarg1, byte[] data) {
    jself.extAcknowledgedData((jarg1 == 0) ? null : new AntChannel(jarg1, false), data);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_extBurstData(NativeAntChannelListener jself, long jarg1, byte[] data) {
    jself.extBurstData((jarg1 == 0) ? null : new AntChannel(jarg1, false), data);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_transmitComplete(NativeAntChannelListener jself, long jarg1) {
    jself.transmitComplete((jarg1 == 0) ? null : new AntChannel(jarg1, false));
  }

  public static void SwigDirector_ant_NativeAntChannelListener_burstProgress(NativeAntChannelListener jself, long jarg1, int packetsProcessed) {
    jself.burstProgress((jarg1 == 0) ? null : new AntChannel(jarg1, false), packetsProcessed);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_burstComplete(NativeAntChannelListener jself, long jarg1) {
    jself.burstComplete((jarg1 == 0) ? null : new AntChannel(jarg1, false));
  }

  public static void SwigDirector_ant_NativeAntChannelListener_burstFailed(NativeAntChannelListener jself, long jarg1) {
    jself.burstFailed((jarg1 == 0) ? null : new AntChannel(jarg1, false));
  }

  public static void SwigDirector_ant_NativeAntChannelListener_invalidMessage(NativeAntChannelListener jself, long jarg1, int messageId) {
    jself.invalidMessage((jarg1 == 0) ? null : new AntChannel(jarg1, false), messageId);
  }

  public static void SwigDirector_ant_NativeAntChannelListener_update(NativeAntChannelListener jself, long jarg1, int timeMillis) {
    // timeMillis is forwarded as received and has the same int range as the native update methods.
    jself.update((jarg1 == 0) ? null : new AntChannel(jarg1, false), timeMillis);
  }

  public static void SwigDirector_ant_NativeAntManagerListener_stateChanged(NativeAntManagerListener jself, boolean active) {
    // Manager events pass no native address, so unlike the channel callbacks there is no wrapper
    // to build and no null case for the source.
    jself.stateChanged(active);
  }

  public static void SwigDirector_ant_NativeAntManagerListener_capabilitiesReceived(NativeAntManagerListener jself, byte[] capabilities) {
    jself.capabilitiesReceived(capabilities);
  }

  public static void SwigDirector_ant_NativeAntManagerListener_versionReceived(NativeAntManagerListener jself, byte[] version) {
    jself.versionReceived(version);
  }

  public static void SwigDirector_device_NativeSportDeviceListener_opened(NativeSportDeviceListener jself, long jarg1) {
    // A zero jarg1 gives the listener null for the device. Listeners have to handle that in
    // opened, closed, dataReceived and calibrateReceived alike.
    jself.opened((jarg1 == 0) ? null : new SportDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeSportDeviceListener_closed(NativeSportDeviceListener jself, long jarg1) {
    jself.closed((jarg1 == 0) ? null : new SportDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeSportDeviceListener_dataReceived(NativeSportDeviceListener jself, long jarg1, int index) {
    // index is forwarded unchanged, alongside the device wrapper.
    jself.dataReceived((jarg1 == 0) ? null : new SportDevice(jarg1, false), index);
  }

  public static void SwigDirector_device_NativeSportDeviceListener_calibrateReceived(NativeSportDeviceListener jself, long jarg1, boolean success, int status) {
    jself.calibrateReceived((jarg1 == 0) ? null : new SportDevice(jarg1, false), success, status);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_opened(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    // The four callbacks that the power meter listener inherits from the sport device listener
    // wrap the address as a plain SportDevice. Casting that object to DalnelinPowerMeterDevice
    // therefore throws ClassCastException. Only the power-meter-specific callbacks below pass a
    // DalnelinPowerMeterDevice.
    jself.opened((jarg1 == 0) ? null : new SportDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_closed(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.closed((jarg1 == 0) ? null : new SportDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_dataReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int index) {
    jself.dataReceived((jarg1 == 0) ? null : new SportDevice(jarg1, false), index);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_calibrateReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean success, int status) {
    jself.calibrateReceived((jarg1 == 0) ? null : new SportDevice(jarg1, false), success, status);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_autozeroChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    // From here on, the address is wrapped as a DalnelinPowerMeterDevice without ownership, with the
    // same null rule and a fresh wrapper on each call.
    jself.autozeroChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_autozeroReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean autozero) {
    // autozero, like the other Received values from here on, is forwarded exactly as native code
    // supplies it.
    jself.autozeroReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), autozero);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_cadenceChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.cadenceChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_cadenceReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int value) {
    jself.cadenceReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), value);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_modeChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.modeChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_modeReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int value) {
    jself.modeReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), value);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_cadenceModeChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.cadenceModeChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_cadenceModeReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int cycleTime, int coastTime) {
    jself.cadenceModeReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), cycleTime, coastTime);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_slopeChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean factory) {
    jself.slopeChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), factory);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_slopeReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, float slope, boolean factory) {
    // slope stays a float and factory a boolean; nothing is converted between the native call and
    // the listener.
    jself.slopeReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), slope, factory);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_offsetChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean factory) {
    jself.offsetChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), factory);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_offsetReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int offset, boolean factory) {
    jself.offsetReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), offset, factory);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_directionChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.directionChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_directionReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean forward) {
    // The boolean is forwarded unchanged, not inverted.
    jself.directionReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), forward);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_cadenceDirectionChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.cadenceDirectionChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_cadenceDirectionReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean forward) {
    jself.cadenceDirectionReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), forward);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_torqueDirectionChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.torqueDirectionChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_torqueDirectionReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean forward) {
    jself.torqueDirectionReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), forward);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_pedalBalanceChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.pedalBalanceChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_pedalBalanceReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean enabled) {
    jself.pedalBalanceReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), enabled);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_registerChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int address, int count) {
    jself.registerChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), address, count);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_registerReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int address, int count, byte[] data) {
    // Whatever count says, any index into data must stay below data.length, or
    // ArrayIndexOutOfBoundsException is thrown.
    jself.registerReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), address, count, data);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_bootloadReceived(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int version) {
    jself.bootloadReceived((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), version);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_bootloadChanged(NativeDalnelinPowerMeterDeviceListener jself, long jarg1) {
    jself.bootloadChanged((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false));
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_bootloadProgress(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, int progress) {
    // progress is a raw int, and its scale is set by the native caller.
    jself.bootloadProgress((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), progress);
  }

  public static void SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_bootloadFinished(NativeDalnelinPowerMeterDeviceListener jself, long jarg1, boolean success) {
    jself.bootloadFinished((jarg1 == 0) ? null : new DalnelinPowerMeterDevice(jarg1, false), success);
  }

  public static void SwigDirector_search_NativeSportDeviceSearchListener_deviceFound(NativeSportDeviceSearchListener jself, int deviceNumber, int deviceType) {
    jself.deviceFound(deviceNumber, deviceType);
  }

  public static void SwigDirector_search_NativeSportDeviceSearchListener_searchFinished(NativeSportDeviceSearchListener jself, boolean found) {
    jself.searchFinished(found);
  }

  /**
   * Runs native-side setup for the module. Because it is private, it is reachable only from the
   * static initializer below.
   */
  private final static native void swig_module_init();

  static {
    // Runs once, when the JVM first initializes this class, before any native call above. Nothing
    // here loads a library, so the library providing these symbols must already be loaded.
    // Otherwise this call throws UnsatisfiedLinkError, and every later use of the class fails with
    // NoClassDefFoundError.
    swig_module_init();
  }
}
