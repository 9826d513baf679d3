/*
 * Gives the native device, search and manager layers a listener object for each Java listener by
 * wrapping it in an anonymous subclass whose methods call the Java one. All three makeNative
 * methods follow the same path: a listener that already is native comes back as is; otherwise the
 * table for its type is searched, and a new wrapper is made and stored only when none is found or
 * the stored one has been collected. The methods are static synchronized, so they share the class
 * lock and one lookup and insert cannot interleave with another.
 */
package com.dalnelin.qant;

import com.dalnelin.qant.ant.AntManagerListener;
import com.dalnelin.qant.ant.NativeAntManagerListener;
import com.dalnelin.qant.device.DalnelinPowerMeterDevice;
import com.dalnelin.qant.device.DalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.NativeDalnelinPowerMeterDeviceListener;
import com.dalnelin.qant.device.SportDevice;
import com.dalnelin.qant.search.NativeSportDeviceSearchListener;
import com.dalnelin.qant.search.SportDeviceSearchListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wraps Java listeners in native listeners whose director callbacks forward to them. The same
 * wrapper is returned for the same listener while the wrapper is alive, so removing a listener
 * finds the wrapper that was added. One table per listener type, since one object may implement
 * several.
 */
public class qant {
  /**
   * Keys are held weakly by WeakHashMap, and values through WeakReference, because each wrapper
   * holds its listener strongly; a strong value would keep its own key from ever being collected.
   * The caller therefore has to keep the wrapper reachable itself for as long as it stays
   * registered.
   */
  private static final Map<AntManagerListener, WeakReference<NativeAntManagerListener>> managerListeners =
    new WeakHashMap<AntManagerListener, WeakReference<NativeAntManagerListener>>();
  private static final Map<SportDeviceSearchListener, WeakReference<NativeSportDeviceSearchListener>> searchListeners =
    new WeakHashMap<SportDeviceSearchListener, WeakReference<NativeSportDeviceSearchListener>>();
  private static final Map<DalnelinPowerMeterDeviceListener, WeakReference<NativeDalnelinPowerMeterDeviceListener>> deviceListeners =
    new WeakHashMap<DalnelinPowerMeterDeviceListener, WeakReference<NativeDalnelinPowerMeterDeviceListener>>();

  public static synchronized NativeAntManagerListener makeNative(final AntManagerListener l) {
    // A native listener needs no wrapper and is not entered in the table.
    if (l instanceof NativeAntManagerListener) return (NativeAntManagerListener)l;
    // WeakHashMap matches keys with equals and hashCode, so listeners that are equal share one
    // wrapper.
    WeakReference<NativeAntManagerListener> ref = managerListeners.get(l);
    // A cleared reference means the wrapper was collected; the code falls through to build a new
    // one, and put then replaces the stale entry.
    NativeAntManagerListener n = (ref == null) ? null : ref.get();
    if (n == null) {
      n = new NativeAntManagerListener() {
        // Each method passes its arguments unchanged to the Java listener, on the thread that made
        // the call.
        public void stateChanged(boolean connected) { l.stateChanged(connected); }
        public void capabilitiesReceived(byte[] caps) { l.capabilitiesReceived(caps); }
        public void versionReceived(byte[] version) { l.versionReceived(version); }
      };
      managerListeners.put(l, new WeakReference<NativeAntManagerListener>(n));
    }
    return n;
  }

  /**
   * Same lookup and wrapping as above, for search listeners and their own table.
   */
  public static synchronized NativeSportDeviceSearchListener makeNative(final SportDeviceSearchListener l) {
    if (l instanceof NativeSportDeviceSearchListener) return (NativeSportDeviceSearchListener)l;
    WeakReference<NativeSportDeviceSearchListener> ref = searchListeners.get(l);
    NativeSportDeviceSearchListener n = (ref == null) ? null : ref.get();
    if (n == null) {
      n = new NativeSportDeviceSearchListener() {
        public void deviceFound(int deviceNumber, int sportDeviceType) { l.deviceFound(deviceNumber, sportDeviceType); }
        public void searchFinished(boolean timeout) { l.searchFinished(timeout); }
      };
      searchListeners.put(l, new WeakReference<NativeSportDeviceSearchListener>(n));
    }
    return n;
  }

  /**
   * Same lookup and wrapping, for power meter device listeners. Every callback of the native
   * interface is forwarded, including the bootload ones.
   */
  public static synchronized NativeDalnelinPowerMeterDeviceListener makeNative(final DalnelinPowerMeterDeviceListener l) {
    if (l instanceof NativeDalnelinPowerMeterDeviceListener) return (NativeDalnelinPowerMeterDeviceListener)l;
    WeakReference<NativeDalnelinPowerMeterDeviceListener> ref = deviceListeners.get(l);
    NativeDalnelinPowerMeterDeviceListener n = (ref == null) ? null : ref.get();
    if (n == null) {
      n = new NativeDalnelinPowerMeterDeviceListener() {
        public void opened(SportDevice d) { l.opened(d); }
        public void closed(SportDevice d) { l.closed(d); }
        public void dataReceived(SportDevice d, int field) { l.dataReceived(d, field); }
        public void calibrateReceived(SportDevice d, boolean success, int type) { l.calibrateReceived(d, success, type); }
        public void slopeReceived(DalnelinPowerMeterDevice d, float slope, boolean factory) { l.slopeReceived(d, slope, factory); }
        public void slopeChanged(DalnelinPowerMeterDevice d, boolean factory) { l.slopeChanged(d, factory); }
        public void offsetReceived(DalnelinPowerMeterDevice d, int offset, boolean factory) { l.offsetReceived(d, offset, factory); }
        public void offsetChanged(DalnelinPowerMeterDevice d, boolean factory) { l.offsetChanged(d, factory); }
        public void directionReceived(DalnelinPowerMeterDevice d, boolean forward) { l.directionReceived(d, forward); }
        public void directionChanged(DalnelinPowerMeterDevice d) { l.directionChanged(d); }
        public void torqueDirectionReceived(DalnelinPowerMeterDevice d, boolean forward) { l.torqueDirectionReceived(d, forward); }
        public void torqueDirectionChanged(DalnelinPowerMeterDevice d) { l.torqueDirectionChanged(d); }
        public void cadenceDirectionReceived(DalnelinPowerMeterDevice d, boolean forward) { l.cadenceDirectionReceived(d, forward); }
        public void cadenceDirectionChanged(DalnelinPowerMeterDevice d) { l.cadenceDirectionChanged(d); }
        public void autozeroReceived(DalnelinPowerMeterDevice d, boolean autozero) { l.autozeroReceived(d, autozero); }
        public void autozeroChanged(DalnelinPowerMeterDevice d) { l.autozeroChanged(d); }
        public void pedalBalanceReceived(DalnelinPowerMeterDevice d, boolean enabled) { l.pedalBalanceReceived(d, enabled); }
        public void pedalBalanceChanged(DalnelinPowerMeterDevice d) { l.pedalBalanceChanged(d); }
        public void cadenceReceived(DalnelinPowerMeterDevice d, int cadence) { l.cadenceReceived(d, cadence); }
        public void cadenceChanged(DalnelinPowerMeterDevice d) { l.cadenceChanged(d); }
        public void cadenceModeReceived(DalnelinPowerMeterDevice d, int cadence, int mode) { l.cadenceModeReceived(d, cadence, mode); }
        public void cadenceModeChanged(DalnelinPowerMeterDevice d) { l.cadenceModeChanged(d); }
        public void modeReceived(DalnelinPowerMeterDevice d, int mode) { l.modeReceived(d, mode); }
        public void modeChanged(DalnelinPowerMeterDevice d) { l.modeChanged(d); }
        public void registerReceived(DalnelinPowerMeterDevice d, int address, int count, byte[] data) { l.registerReceived(d, address, count, data); }
        public void registerChanged(DalnelinPowerMeterDevice d, int address, int count) { l.registerChanged(d, address, count); }
        public void bootloadReceived(DalnelinPowerMeterDevice d, int version) { l.bootloadReceived(d, version); }
        public void bootloadProgress(DalnelinPowerMeterDevice d, int progress) { l.bootloadProgress(d, progress); }
        public void bootloadFinished(DalnelinPowerMeterDevice d, boolean success) { l.bootloadFinished(d, success); }
        public void bootloadChanged(DalnelinPowerMeterDevice d) { l.bootloadChanged(d); }
      };
      // Stored only after the wrapper is built, so a later call with the same listener gets this
      // instance while it is still reachable.
      deviceListeners.put(l, new WeakReference<NativeDalnelinPowerMeterDeviceListener>(n));
    }
    return n;
  }
}
