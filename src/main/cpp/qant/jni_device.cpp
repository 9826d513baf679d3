// JNI entries of qantJNI for SportDevice, DalnelinPowerMeterDevice and their listener directors.
#include "device.h"
#include "jniutil.h"

using namespace device;
using qjni::isSelf;
using qjni::ptr;

namespace {

#define SPORT_LISTENER "Lcom/dalnelin/qant/device/NativeSportDeviceListener;"
#define PM_LISTENER "Lcom/dalnelin/qant/device/NativeDalnelinPowerMeterDeviceListener;"
#define SD(name) "SwigDirector_device_NativeSportDeviceListener_" name
#define PD(name) "SwigDirector_device_NativeDalnelinPowerMeterDeviceListener_" name

class JSportListener : public SportDeviceListener, public qjni::Director {
public:
	void opened(SportDevice *d) override { call(SD("opened"), "(" SPORT_LISTENER "J)V", ptr(d)); }
	void closed(SportDevice *d) override { call(SD("closed"), "(" SPORT_LISTENER "J)V", ptr(d)); }
	void dataReceived(SportDevice *d, int fields) override { call(SD("dataReceived"), "(" SPORT_LISTENER "JI)V", ptr(d), fields); }
	void calibrateReceived(SportDevice *d, bool success, int value) override {
		call(SD("calibrateReceived"), "(" SPORT_LISTENER "JZI)V", ptr(d), success, value);
	}
};

class JPowerMeterListener : public DalnelinPowerMeterDeviceListener, public qjni::Director {
public:
	void opened(SportDevice *d) override { call(PD("opened"), "(" PM_LISTENER "J)V", ptr(d)); }
	void closed(SportDevice *d) override { call(PD("closed"), "(" PM_LISTENER "J)V", ptr(d)); }
	void dataReceived(SportDevice *d, int fields) override { call(PD("dataReceived"), "(" PM_LISTENER "JI)V", ptr(d), fields); }
	void calibrateReceived(SportDevice *d, bool success, int value) override {
		call(PD("calibrateReceived"), "(" PM_LISTENER "JZI)V", ptr(d), success, value);
	}
	void autozeroChanged(DalnelinPowerMeterDevice *d) override { call(PD("autozeroChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void autozeroReceived(DalnelinPowerMeterDevice *d, bool on) override { call(PD("autozeroReceived"), "(" PM_LISTENER "JZ)V", ptr(d), on); }
	void cadenceChanged(DalnelinPowerMeterDevice *d) override { call(PD("cadenceChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void cadenceReceived(DalnelinPowerMeterDevice *d, int v) override { call(PD("cadenceReceived"), "(" PM_LISTENER "JI)V", ptr(d), v); }
	void modeChanged(DalnelinPowerMeterDevice *d) override { call(PD("modeChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void modeReceived(DalnelinPowerMeterDevice *d, int v) override { call(PD("modeReceived"), "(" PM_LISTENER "JI)V", ptr(d), v); }
	void cadenceModeChanged(DalnelinPowerMeterDevice *d) override { call(PD("cadenceModeChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void cadenceModeReceived(DalnelinPowerMeterDevice *d, int cycle, int coast) override {
		call(PD("cadenceModeReceived"), "(" PM_LISTENER "JII)V", ptr(d), cycle, coast);
	}
	void slopeChanged(DalnelinPowerMeterDevice *d, bool f) override { call(PD("slopeChanged"), "(" PM_LISTENER "JZ)V", ptr(d), f); }
	void slopeReceived(DalnelinPowerMeterDevice *d, float s, bool f) override { call(PD("slopeReceived"), "(" PM_LISTENER "JFZ)V", ptr(d), s, f); }
	void offsetChanged(DalnelinPowerMeterDevice *d, bool f) override { call(PD("offsetChanged"), "(" PM_LISTENER "JZ)V", ptr(d), f); }
	void offsetReceived(DalnelinPowerMeterDevice *d, int o, bool f) override { call(PD("offsetReceived"), "(" PM_LISTENER "JIZ)V", ptr(d), o, f); }
	void directionChanged(DalnelinPowerMeterDevice *d) override { call(PD("directionChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void directionReceived(DalnelinPowerMeterDevice *d, bool f) override { call(PD("directionReceived"), "(" PM_LISTENER "JZ)V", ptr(d), f); }
	void cadenceDirectionChanged(DalnelinPowerMeterDevice *d) override { call(PD("cadenceDirectionChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void cadenceDirectionReceived(DalnelinPowerMeterDevice *d, bool f) override { call(PD("cadenceDirectionReceived"), "(" PM_LISTENER "JZ)V", ptr(d), f); }
	void torqueDirectionChanged(DalnelinPowerMeterDevice *d) override { call(PD("torqueDirectionChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void torqueDirectionReceived(DalnelinPowerMeterDevice *d, bool f) override { call(PD("torqueDirectionReceived"), "(" PM_LISTENER "JZ)V", ptr(d), f); }
	void pedalBalanceChanged(DalnelinPowerMeterDevice *d) override { call(PD("pedalBalanceChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void pedalBalanceReceived(DalnelinPowerMeterDevice *d, bool on) override { call(PD("pedalBalanceReceived"), "(" PM_LISTENER "JZ)V", ptr(d), on); }
	void registerChanged(DalnelinPowerMeterDevice *d, int a, int s) override { call(PD("registerChanged"), "(" PM_LISTENER "JII)V", ptr(d), a, s); }
	void registerReceived(DalnelinPowerMeterDevice *d, int a, int s, const uint8_t *data) override {
		JNIEnv *e = qjni::env();
		jbyteArray array = qjni::toJava(e, data, s);
		call(PD("registerReceived"), "(" PM_LISTENER "JII[B)V", ptr(d), a, s, (jobject)array);
		e->DeleteLocalRef(array);
	}
	void bootloadReceived(DalnelinPowerMeterDevice *d, int v) override { call(PD("bootloadReceived"), "(" PM_LISTENER "JI)V", ptr(d), v); }
	void bootloadChanged(DalnelinPowerMeterDevice *d) override { call(PD("bootloadChanged"), "(" PM_LISTENER "J)V", ptr(d)); }
	void bootloadProgress(DalnelinPowerMeterDevice *d, int p) override { call(PD("bootloadProgress"), "(" PM_LISTENER "JI)V", ptr(d), p); }
	void bootloadFinished(DalnelinPowerMeterDevice *d, bool s) override { call(PD("bootloadFinished"), "(" PM_LISTENER "JZ)V", ptr(d), s); }
};

SportDevice *sport(jlong p) { return (SportDevice *)(intptr_t)p; }
DalnelinPowerMeterDevice *meter(jlong p) { return (DalnelinPowerMeterDevice *)(intptr_t)p; }

}

// Listener natives: (listener, its Java object, device, the device's Java object, args...).
#define SPORT_METHOD(NAME, ARGS, ...) \
	JNI(void, device_1NativeSportDeviceListener_1##NAME)(JNIEnv *e, jclass, jlong p, jobject obj, jlong dev, jobject, ##__VA_ARGS__) { \
		SportDeviceListener *l = (SportDeviceListener *)(intptr_t)p; \
		SportDevice *d = sport(dev); \
		if (isSelf(e, l, obj)) l->SportDeviceListener::NAME ARGS; else l->NAME ARGS; \
	}
#define PM_METHOD(NAME, ARGS, ...) \
	JNI(void, device_1NativeDalnelinPowerMeterDeviceListener_1##NAME)(JNIEnv *e, jclass, jlong p, jobject obj, jlong dev, jobject, ##__VA_ARGS__) { \
		DalnelinPowerMeterDeviceListener *l = (DalnelinPowerMeterDeviceListener *)(intptr_t)p; \
		DalnelinPowerMeterDevice *d = meter(dev); \
		if (isSelf(e, l, obj)) l->DalnelinPowerMeterDeviceListener::NAME ARGS; else l->NAME ARGS; \
	}

extern "C" {

// NativeSportDeviceListener

DIRECTOR(device_1NativeSportDeviceListener, SportDeviceListener, JSportListener)
SPORT_METHOD(opened, (d))
SPORT_METHOD(closed, (d))
SPORT_METHOD(dataReceived, (d, fields), jint fields)
SPORT_METHOD(calibrateReceived, (d, success, value), jboolean success, jint value)

// NativeDalnelinPowerMeterDeviceListener

DIRECTOR(device_1NativeDalnelinPowerMeterDeviceListener, DalnelinPowerMeterDeviceListener, JPowerMeterListener)

JNI(jlong, device_1NativeDalnelinPowerMeterDeviceListener_1SWIGUpcast)(JNIEnv *, jclass, jlong p) {
	return ptr(static_cast<SportDeviceListener *>((DalnelinPowerMeterDeviceListener *)(intptr_t)p));
}

PM_METHOD(autozeroChanged, (d))
PM_METHOD(autozeroReceived, (d, v), jboolean v)
PM_METHOD(cadenceChanged, (d))
PM_METHOD(cadenceReceived, (d, v), jint v)
PM_METHOD(modeChanged, (d))
PM_METHOD(modeReceived, (d, v), jint v)
PM_METHOD(cadenceModeChanged, (d))
PM_METHOD(cadenceModeReceived, (d, cycle, coast), jint cycle, jint coast)
PM_METHOD(slopeChanged, (d, f), jboolean f)
PM_METHOD(slopeReceived, (d, s, f), jfloat s, jboolean f)
PM_METHOD(offsetChanged, (d, f), jboolean f)
PM_METHOD(offsetReceived, (d, o, f), jint o, jboolean f)
PM_METHOD(directionChanged, (d))
PM_METHOD(directionReceived, (d, v), jboolean v)
PM_METHOD(cadenceDirectionChanged, (d))
PM_METHOD(cadenceDirectionReceived, (d, v), jboolean v)
PM_METHOD(torqueDirectionChanged, (d))
PM_METHOD(torqueDirectionReceived, (d, v), jboolean v)
PM_METHOD(pedalBalanceChanged, (d))
PM_METHOD(pedalBalanceReceived, (d, v), jboolean v)
PM_METHOD(registerChanged, (d, a, s), jint a, jint s)
PM_METHOD(registerReceived, (d, a, s, qjni::bytes(e, data).data()), jint a, jint s, jbyteArray data)
PM_METHOD(bootloadReceived, (d, v), jint v)
PM_METHOD(bootloadChanged, (d))
PM_METHOD(bootloadProgress, (d, v), jint v)
PM_METHOD(bootloadFinished, (d, v), jboolean v)

// SportDevice

JNI(jlong, new_1device_1SportDevice)(JNIEnv *e, jclass, jint type, jint number, jlong m, jobject mobj, jint transType) {
	return ptr(new SportDevice(type, number, qjni::toManager(e, m, mobj), transType));
}

JNI(void, delete_1device_1SportDevice)(JNIEnv *, jclass, jlong p) { delete sport(p); }
JNI(void, device_1SportDevice_1requestCalibrate)(JNIEnv *, jclass, jlong p, jobject) { sport(p)->requestCalibrate(); }
JNI(void, device_1SportDevice_1requestCalibratePass)(JNIEnv *, jclass, jlong p, jobject) { sport(p)->requestCalibratePass(); }
JNI(void, device_1SportDevice_1destroy)(JNIEnv *, jclass, jlong p, jobject) { sport(p)->destroy(); }
JNI(jint, device_1SportDevice_1getDeviceId)(JNIEnv *, jclass, jlong p, jobject) { return sport(p)->getDeviceId(); }
JNI(jlong, device_1SportDevice_1getChannel)(JNIEnv *, jclass, jlong p, jobject) { return ptr(sport(p)->getChannel()); }
JNI(jlong, device_1SportDevice_1getManager)(JNIEnv *, jclass, jlong p, jobject) { return ptr(sport(p)->getManager()); }
JNI(jboolean, device_1SportDevice_1opened)(JNIEnv *, jclass, jlong p, jobject) { return sport(p)->opened(); }
JNI(jint, device_1SportDevice_1getManufacturerVersion)(JNIEnv *, jclass, jlong p, jobject) { return sport(p)->getManufacturerVersion(); }
JNI(jint, device_1SportDevice_1receivedFields)(JNIEnv *, jclass, jlong p, jobject) { return sport(p)->receivedFields(); }

JNI(void, device_1SportDevice_1addSportDeviceListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	sport(p)->addSportDeviceListener((SportDeviceListener *)(intptr_t)l);
}

JNI(void, device_1SportDevice_1removeSportDeviceListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	sport(p)->removeSportDeviceListener((SportDeviceListener *)(intptr_t)l);
}

JNI(jboolean, device_1SportDevice_1getField_1_1SWIG_10)(JNIEnv *e, jclass, jlong p, jobject, jintArray out, jint code) {
	jint v = 0;
	if (!sport(p)->getField(code, v)) return false;
	e->SetIntArrayRegion(out, 0, 1, &v);
	return true;
}

JNI(jboolean, device_1SportDevice_1getField_1_1SWIG_11)(JNIEnv *e, jclass, jlong p, jobject, jfloatArray out, jint code) {
	jfloat v = 0;
	if (!sport(p)->getField(code, v)) return false;
	e->SetFloatArrayRegion(out, 0, 1, &v);
	return true;
}

// DalnelinPowerMeterDevice

JNI(jlong, new_1device_1DalnelinPowerMeterDevice)(JNIEnv *e, jclass, jint number, jlong m, jobject mobj, jint transType, jboolean bootloader) {
	return ptr(new DalnelinPowerMeterDevice(number, qjni::toManager(e, m, mobj), transType, bootloader));
}

JNI(void, delete_1device_1DalnelinPowerMeterDevice)(JNIEnv *, jclass, jlong p) { delete meter(p); }

JNI(jlong, device_1DalnelinPowerMeterDevice_1SWIGUpcast)(JNIEnv *, jclass, jlong p) {
	return ptr(static_cast<SportDevice *>(meter(p)));
}

#define PM_CALL(RET, NAME, PARAMS, ARGS) \
	JNI(RET, device_1DalnelinPowerMeterDevice_1##NAME)(JNIEnv *e, jclass, jlong p, jobject PARAMS) { return meter(p)->NAME ARGS; }
#define COMMA ,

PM_CALL(void, destroy, , ())
PM_CALL(jint, getPowerMeterType, , ())
PM_CALL(jint, getDirectionCapability, , ())
PM_CALL(jint, getStrainGaugeCount, , ())
PM_CALL(jint, getPowerMeterDeviceFamily, , ())
PM_CALL(jint, getManufacturerVersion, , ())
PM_CALL(void, setAutozero, COMMA jboolean v, (v))
PM_CALL(void, doQueryAutozero, , ())
PM_CALL(void, setCadence, COMMA jint v, (v))
PM_CALL(void, doQueryCadence, , ())
PM_CALL(void, setMode, COMMA jint v, (v))
PM_CALL(void, doQueryMode, , ())
PM_CALL(void, setCadenceMode, COMMA jint cycle COMMA jint coast, (cycle, coast))
PM_CALL(void, doQueryCadenceMode, , ())
PM_CALL(void, setSlope, COMMA jfloat v COMMA jboolean f, (v, f))
PM_CALL(void, doQuerySlope, COMMA jboolean f, (f))
PM_CALL(void, setOffset, COMMA jint v COMMA jboolean f, (v, f))
PM_CALL(void, doQueryOffset, COMMA jboolean f, (f))
PM_CALL(void, setDirection, COMMA jboolean v, (v))
PM_CALL(void, doQueryDirection, , ())
PM_CALL(void, setCadenceDirection, COMMA jboolean v, (v))
PM_CALL(void, doQueryCadenceDirection, , ())
PM_CALL(void, setTorqueDirection, COMMA jboolean v, (v))
PM_CALL(void, doQueryTorqueDirection, , ())
PM_CALL(void, setPedalBalance, COMMA jboolean v, (v))
PM_CALL(void, doQueryPedalBalance, , ())
PM_CALL(void, queryRegister, COMMA jint a COMMA jint n, (a, n))
PM_CALL(void, doQueryBootload, , ())
PM_CALL(void, changeBootload, , ())
PM_CALL(jboolean, getBootload, , ())
PM_CALL(void, bootloadEraseSegment, COMMA jint segment COMMA jint count, (segment, count))
PM_CALL(void, bootloadBurst, , ())
PM_CALL(void, bootloadUpdateExpectedCRC, , ())
PM_CALL(void, bootloadCheckCRC, COMMA jint packets, (packets))

JNI(void, device_1DalnelinPowerMeterDevice_1setRegister)(JNIEnv *e, jclass, jlong p, jobject, jint address, jint size, jbyteArray value) {
	std::vector<uint8_t> v = qjni::bytes(e, value);
	meter(p)->setRegister(address, size, v.data(), (int)v.size());
}

JNI(void, device_1DalnelinPowerMeterDevice_1bootloadData)(JNIEnv *e, jclass, jlong p, jobject, jint index, jint count, jbyteArray data) {
	std::vector<uint8_t> v = qjni::bytes(e, data);
	meter(p)->bootloadData(index, count, v.data(), (int)v.size());
}

JNI(void, device_1DalnelinPowerMeterDevice_1addPowerMeterDeviceListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	meter(p)->addPowerMeterDeviceListener((DalnelinPowerMeterDeviceListener *)(intptr_t)l);
}

JNI(void, device_1DalnelinPowerMeterDevice_1removePowerMeterDeviceListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	meter(p)->removePowerMeterDeviceListener((DalnelinPowerMeterDeviceListener *)(intptr_t)l);
}

}
