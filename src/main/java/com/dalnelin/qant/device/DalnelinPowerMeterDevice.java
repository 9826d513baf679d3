/*
 * Wraps a native power-meter device object in a Java class. It holds the object's pointer in
 * swigCPtr and forwards each instance call through qantJNI with that pointer and this. Setters and
 * doQuery methods return nothing, and the listener interface has matching Received and Changed
 * callbacks. The class also holds int code tables, bit masks for two config bytes, and register
 * addresses for setRegister and queryRegister. After delete, calls pass a zero handle.
 */
package com.dalnelin.qant.device;

import com.dalnelin.qant.ant.AntManager;
import com.dalnelin.qant.qantJNI;

public class DalnelinPowerMeterDevice extends SportDevice {
  /**
   * This class's own view of the native pointer, kept apart from the upcast pointer the base class
   * holds; it is zero once delete has run.
   */
  private long swigCPtr;

  public DalnelinPowerMeterDevice(long cPtr, boolean cMemoryOwn) {
    // The base gets the pointer converted by the upcast call, while this class keeps cPtr as
    // given, so each layer calls native code with its own pointer.
    super(qantJNI.device_DalnelinPowerMeterDevice_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(DalnelinPowerMeterDevice obj) {
    // A null wrapper maps to 0 so it can go straight into native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    // Lets the garbage collector release the native object if delete was never called; delete
    // tolerates repeat calls.
    delete();
  }

  @Override
  public synchronized void delete() {
    // Guards against a double release: a second delete sees 0 and goes straight to the base.
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        // Ownership is cleared before the native delete. When super.delete runs next, it finds
        // swigCMemOwn false and only zeroes its own pointer, so the same object is not freed
        // twice.
        swigCMemOwn = false;
        qantJNI.delete_device_DalnelinPowerMeterDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this pointer was already zero, so the base handle is cleared too.
    super.delete();
  }

  /**
   * Plain int constants rather than an enum, so any int the native side returns can be compared
   * without a conversion failing.
   */
  public static final class PowerMeterType {
    public final static int PMT_UNKNOWN = 0;
    public final static int PMT_SATURN = 1;
    public final static int PMT_SATURN2 = 2;
    public final static int PMT_QUATRO = 3;
    public final static int PMT_MERCURY = 4;
    public final static int PMT_QALCIUM = 5;
  }

  /**
   * UNKNOWN is 2 here but PMT_UNKNOWN is 0 in PowerMeterType, so the two tables cannot share one
   * default check.
   */
  public static final class DalnelinPowerMeterDeviceFamily {
    public final static int QPOD = 0;
    public final static int MERCURY = 1;
    public final static int UNKNOWN = 2;
  }

  public static final class DirectionCapability {
    public final static int NONE = 0;
    public final static int COMBINED = 1;
    public final static int TORQUE_CADENCE = 2;
  }

  public DalnelinPowerMeterDevice(int deviceId, AntManager manager, int transmissionType, boolean bootloader) {
    // Creates a new native device and passes ownership as true, so this wrapper's delete frees it;
    // the manager goes in both as a pointer and as a Java object.
    this(qantJNI.new_device_DalnelinPowerMeterDevice(deviceId, AntManager.getCPtr(manager), manager, transmissionType, bootloader), true);
  }

  public void destroy() {
    // Unlike delete, this leaves swigCPtr and ownership unchanged.
    qantJNI.device_DalnelinPowerMeterDevice_destroy(swigCPtr, this);
  }

  public boolean getBootload() {
    return qantJNI.device_DalnelinPowerMeterDevice_getBootload(swigCPtr, this);
  }

  public int getManufacturerVersion() {
    // Overrides the base method, so the call reaches the power-meter entry point with the derived
    // pointer.
    return qantJNI.device_DalnelinPowerMeterDevice_getManufacturerVersion(swigCPtr, this);
  }

  public int getPowerMeterDeviceFamily() {
    return qantJNI.device_DalnelinPowerMeterDevice_getPowerMeterDeviceFamily(swigCPtr, this);
  }

  public int getPowerMeterType() {
    return qantJNI.device_DalnelinPowerMeterDevice_getPowerMeterType(swigCPtr, this);
  }

  public int getStrainGaugeCount() {
    return qantJNI.device_DalnelinPowerMeterDevice_getStrainGaugeCount(swigCPtr, this);
  }

  public void setAutozero(boolean autozero) {
    qantJNI.device_DalnelinPowerMeterDevice_setAutozero(swigCPtr, this, autozero);
  }

  public void doQueryAutozero() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryAutozero(swigCPtr, this);
  }

  public void setSlope(float slope, boolean factory) {
    qantJNI.device_DalnelinPowerMeterDevice_setSlope(swigCPtr, this, slope, factory);
  }

  public void doQuerySlope(boolean factory) {
    qantJNI.device_DalnelinPowerMeterDevice_doQuerySlope(swigCPtr, this, factory);
  }

  public void setOffset(int offset, boolean factory) {
    qantJNI.device_DalnelinPowerMeterDevice_setOffset(swigCPtr, this, offset, factory);
  }

  public void doQueryOffset(boolean factory) {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryOffset(swigCPtr, this, factory);
  }

  public void setDirection(boolean forward) {
    qantJNI.device_DalnelinPowerMeterDevice_setDirection(swigCPtr, this, forward);
  }

  public void doQueryDirection() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryDirection(swigCPtr, this);
  }

  public void setTorqueDirection(boolean forward) {
    qantJNI.device_DalnelinPowerMeterDevice_setTorqueDirection(swigCPtr, this, forward);
  }

  public void doQueryTorqueDirection() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryTorqueDirection(swigCPtr, this);
  }

  public void setCadenceDirection(boolean forward) {
    qantJNI.device_DalnelinPowerMeterDevice_setCadenceDirection(swigCPtr, this, forward);
  }

  public void doQueryCadenceDirection() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryCadenceDirection(swigCPtr, this);
  }

  public void setPedalBalance(boolean enable) {
    qantJNI.device_DalnelinPowerMeterDevice_setPedalBalance(swigCPtr, this, enable);
  }

  public void doQueryPedalBalance() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryPedalBalance(swigCPtr, this);
  }

  public void setCadence(int cadence) {
    qantJNI.device_DalnelinPowerMeterDevice_setCadence(swigCPtr, this, cadence);
  }

  public void doQueryCadence() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryCadence(swigCPtr, this);
  }

  public void setMode(int mode) {
    qantJNI.device_DalnelinPowerMeterDevice_setMode(swigCPtr, this, mode);
  }

  public void doQueryMode() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryMode(swigCPtr, this);
  }

  public void setCadenceMode(int cadence, int mode) {
    qantJNI.device_DalnelinPowerMeterDevice_setCadenceMode(swigCPtr, this, cadence, mode);
  }

  public void doQueryCadenceMode() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryCadenceMode(swigCPtr, this);
  }
  /**
   * size travels separately from data rather than being read from data.length, so the caller must
   * keep the two in step; addresses come from the CONFIG_ADDRESS_ table below.
   */
  public void setRegister(int address, int size, byte[] data) {
    qantJNI.device_DalnelinPowerMeterDevice_setRegister(swigCPtr, this, address, size, data);
  }

  /**
   * Its address and count parameters reappear in the listener's registerReceived and
   * registerChanged.
   */
  public void queryRegister(int address, int count) {
    qantJNI.device_DalnelinPowerMeterDevice_queryRegister(swigCPtr, this, address, count);
  }

  public void doQueryBootload() {
    qantJNI.device_DalnelinPowerMeterDevice_doQueryBootload(swigCPtr, this);
  }

  public void changeBootload() {
    qantJNI.device_DalnelinPowerMeterDevice_changeBootload(swigCPtr, this);
  }

  /**
   * Sends the bootload data to the power meter for flashing
   * @param index the byte index into the array that should be written to flash
   * @param count the number of bytes to write in this operation
   * @param data the data that should be written out to flash -- send the whole array with index
   *             indicating where the data begins
   */
  public void bootloadData(int index, int count, byte[] data) {
    qantJNI.device_DalnelinPowerMeterDevice_bootloadData(swigCPtr, this, index, count, data);
  }

  /**
   * expected is passed as a plain int, whereas bootloadUpdateExpectedCRC takes no value from Java
   * at all.
   */
  public void bootloadCheckCRC(int expected) {
    qantJNI.device_DalnelinPowerMeterDevice_bootloadCheckCRC(swigCPtr, this, expected);
  }

  public void bootloadUpdateExpectedCRC() {
    qantJNI.device_DalnelinPowerMeterDevice_bootloadUpdateExpectedCRC(swigCPtr, this);
  }

  public void bootloadBurst() {
    qantJNI.device_DalnelinPowerMeterDevice_bootloadBurst(swigCPtr, this);
  }

  public void bootloadEraseSegment(int address, int length) {
    qantJNI.device_DalnelinPowerMeterDevice_bootloadEraseSegment(swigCPtr, this, address, length);
  }

  public void powerMeterLock(boolean locked) {
    qantJNI.device_DalnelinPowerMeterDevice_powerMeterLock(swigCPtr, this, locked);
  }

  public int getDirectionCapability() {
    return qantJNI.device_DalnelinPowerMeterDevice_getDirectionCapability(swigCPtr, this);
  }

  public void addPowerMeterDeviceListener(NativeDalnelinPowerMeterDeviceListener np) {
    // Passes both the native pointer of np (0 for null) and np itself, so the native layer gets
    // the Java object along with its pointer.
    qantJNI.device_DalnelinPowerMeterDevice_addPowerMeterDeviceListener(swigCPtr, this, NativeDalnelinPowerMeterDeviceListener.getCPtr(np), np);
  }

  public void removePowerMeterDeviceListener(NativeDalnelinPowerMeterDeviceListener np) {
    qantJNI.device_DalnelinPowerMeterDevice_removePowerMeterDeviceListener(swigCPtr, this, NativeDalnelinPowerMeterDeviceListener.getCPtr(np), np);
  }

  /**
   * Bit masks for config byte 2. Combine them with |, so autozero plus pedal balance is 0x01 |
   * 0x08 = 0x09, and test a bit with &.
   */
  public static final int CONFIG_2_FLAGS_AUTOZERO = 0x01;  //< bit 0: autozero mode
  public static final int CONFIG_2_FLAGS_COASTZERO = 0x02;  //< bit 1: autozero during coasting mode
  public static final int CONFIG_2_FLAGS_HYSTCOMP = 0x04;  //< bit 2: hysteresis compensation
  public static final int CONFIG_2_FLAGS_PEDALBAL = 0x08;  //< bit 3: pedal balance mode

  /**
   * Bit 6 (0x40) has no config-2 mask here; that value is defined only for config byte 1 below.
   */
  public static final int CONFIG_2_FLAGS_NO_ACCEL_FALLBACK = 0x10;
  //< bit 4: disables the acceleration-based timer source
  public static final int CONFIG_2_FLAGS_ALT_LED = 0x20;
  //< bit 5: alternate LED lighting pattern
  public static final int CONFIG_2_FLAGS_ROTDIR = 0x80;
  //< bit 7: Reverse ANT rotation sense

  public static final int CONFIG_1_FLAGS_ROTDIR = 0x40; //< bit 6: Invert ADC sense

  /// Config register table follows
  public static final int CONFIG_ADDRESS_SLOPE          = 9;
  /**
   * These addresses are not in numeric order (9, 50, 30, 57), so look each one up by name rather
   * than assuming a sequence.
   */
  public static final int CONFIG_ADDRESS_OFFSET         = 50;
  public static final int CONFIG_ADDRESS_BYTE_1         = 30;
  public static final int CONFIG_ADDRESS_BYTE_2         = 57;

  // Factory calibration registers
  public static final int CONFIG_ADDRESS_FACTORY_SLOPE         = 33;
  public static final int CONFIG_ADDRESS_FACTORY_OFFSET        = 48;

  // Chainring make, model and teeth registers for the inner and outer rings,
  // in a factory and a user set.

  public static final int CONFIG_ADDRESS_FACTORY_INNER_MAKE   = 69;
  /**
   * Each chainring set is three consecutive registers, make then model then teeth: factory inner
   * is 69, 70, 71.
   */
  public static final int CONFIG_ADDRESS_FACTORY_INNER_MODEL  = 70;
  public static final int CONFIG_ADDRESS_FACTORY_INNER_TEETH  = 71;

  /**
   * Outer ring registers come before inner ones: factory outer 66–68 precede inner 69–71.
   */
  public static final int CONFIG_ADDRESS_FACTORY_OUTER_MAKE   = 66;
  public static final int CONFIG_ADDRESS_FACTORY_OUTER_MODEL  = 67;
  public static final int CONFIG_ADDRESS_FACTORY_OUTER_TEETH  = 68;

  /**
   * Each user register is its factory counterpart plus 30: factory inner make 69 + 30 = 99, and
   * factory outer teeth 68 + 30 = 98.
   */
  public static final int CONFIG_ADDRESS_USER_INNER_MAKE   = 99;
  public static final int CONFIG_ADDRESS_USER_INNER_MODEL  = 100;
  public static final int CONFIG_ADDRESS_USER_INNER_TEETH  = 101;

  public static final int CONFIG_ADDRESS_USER_OUTER_MAKE   = 96;
  public static final int CONFIG_ADDRESS_USER_OUTER_MODEL  = 97;
  public static final int CONFIG_ADDRESS_USER_OUTER_TEETH  = 98;
}
