// JNI entries of qantJNI for the ANT listener directors, the managers and SportDeviceSearch.
#include "java_manager.h"
#include "jniutil.h"
#include "search.h"
#include "sim_manager.h"

using ant::AntChannel;
using ant::AntChannelListener;
using ant::AntManagerListener;
using search::SportDeviceSearch;
using search::SportDeviceSearchListener;
using qjni::isSelf;
using qjni::ptr;

namespace {

#define CHANNEL_LISTENER "Lcom/dalnelin/qant/ant/NativeAntChannelListener;"
#define MANAGER_LISTENER "Lcom/dalnelin/qant/ant/NativeAntManagerListener;"
#define SEARCH_LISTENER "Lcom/dalnelin/qant/search/NativeSportDeviceSearchListener;"
#define CD(name) "SwigDirector_ant_NativeAntChannelListener_" name
#define MD(name) "SwigDirector_ant_NativeAntManagerListener_" name
#define SD(name) "SwigDirector_search_NativeSportDeviceSearchListener_" name

class JChannelListener : public AntChannelListener, public qjni::Director {
public:
	void stateChanged(AntChannel *c, int o, int n) override { call(CD("stateChanged"), "(" CHANNEL_LISTENER "JII)V", ptr(c), o, n); }
	void searchFinished(AntChannel *c) override { call(CD("searchFinished"), "(" CHANNEL_LISTENER "J)V", ptr(c)); }
	void searchTimeout(AntChannel *c) override { call(CD("searchTimeout"), "(" CHANNEL_LISTENER "J)V", ptr(c)); }
	void broadcastData(AntChannel *c, const uint8_t *d, int n) override { data(CD("broadcastData"), c, d, n); }
	void acknowledgedData(AntChannel *c, const uint8_t *d, int n) override { data(CD("acknowledgedData"), c, d, n); }
	void burstData(AntChannel *c, const uint8_t *d, int n) override { data(CD("burstData"), c, d, n); }
	void extBroadcastData(AntChannel *c, const uint8_t *d, int n) override { data(CD("extBroadcastData"), c, d, n); }
	void extAcknowledgedData(AntChannel *c, const uint8_t *d, int n) override { data(CD("extAcknowledgedData"), c, d, n); }
	void extBurstData(AntChannel *c, const uint8_t *d, int n) override { data(CD("extBurstData"), c, d, n); }
	void transmitComplete(AntChannel *c) override { call(CD("transmitComplete"), "(" CHANNEL_LISTENER "J)V", ptr(c)); }
	void burstProgress(AntChannel *c, int p) override { call(CD("burstProgress"), "(" CHANNEL_LISTENER "JI)V", ptr(c), p); }
	void burstComplete(AntChannel *c) override { call(CD("burstComplete"), "(" CHANNEL_LISTENER "J)V", ptr(c)); }
	void burstFailed(AntChannel *c) override { call(CD("burstFailed"), "(" CHANNEL_LISTENER "J)V", ptr(c)); }
	void invalidMessage(AntChannel *c, int id) override { call(CD("invalidMessage"), "(" CHANNEL_LISTENER "JI)V", ptr(c), id); }
	void update(AntChannel *c, int ms) override { call(CD("update"), "(" CHANNEL_LISTENER "JI)V", ptr(c), ms); }
private:
	void data(const char *name, AntChannel *c, const uint8_t *d, int n) {
		JNIEnv *e = qjni::env();
		jbyteArray array = qjni::toJava(e, d, n);
		call(name, "(" CHANNEL_LISTENER "J[B)V", ptr(c), (jobject)array);
		e->DeleteLocalRef(array);
	}
};

class JManagerListener : public AntManagerListener, public qjni::Director {
public:
	void stateChanged(bool active) override { call(MD("stateChanged"), "(" MANAGER_LISTENER "Z)V", active); }
	void capabilitiesReceived(const uint8_t *d, int n) override { data(MD("capabilitiesReceived"), d, n); }
	void versionReceived(const uint8_t *d, int n) override { data(MD("versionReceived"), d, n); }
private:
	void data(const char *name, const uint8_t *d, int n) {
		JNIEnv *e = qjni::env();
		jbyteArray array = qjni::toJava(e, d, n);
		call(name, "(" MANAGER_LISTENER "[B)V", (jobject)array);
		e->DeleteLocalRef(array);
	}
};

class JSearchListener : public SportDeviceSearchListener, public qjni::Director {
public:
	void deviceFound(int number, int transType) override { call(SD("deviceFound"), "(" SEARCH_LISTENER "II)V", number, transType); }
	void searchFinished(bool canceled) override { call(SD("searchFinished"), "(" SEARCH_LISTENER "Z)V", canceled); }
};

sim::SimManager *radio(jlong p) { return (sim::SimManager *)(intptr_t)p; }
SportDeviceSearch *finder(jlong p) { return (SportDeviceSearch *)(intptr_t)p; }

}

// Channel listener natives: (listener, its Java object, channel, the channel's Java object, args...).
#define CHANNEL_METHOD(NAME, ARGS, ...) \
	JNI(void, ant_1NativeAntChannelListener_1##NAME)(JNIEnv *e, jclass, jlong p, jobject obj, jlong cp, jobject cobj, ##__VA_ARGS__) { \
		AntChannelListener *l = (AntChannelListener *)(intptr_t)p; \
		AntChannel *c = qjni::toChannel(e, cp, cobj); \
		if (isSelf(e, l, obj)) l->AntChannelListener::NAME ARGS; else l->NAME ARGS; \
	}
#define CHANNEL_DATA(NAME) \
	JNI(void, ant_1NativeAntChannelListener_1##NAME)(JNIEnv *e, jclass, jlong p, jobject obj, jlong cp, jobject cobj, jbyteArray data) { \
		AntChannelListener *l = (AntChannelListener *)(intptr_t)p; \
		AntChannel *c = qjni::toChannel(e, cp, cobj); \
		std::vector<uint8_t> b = qjni::bytes(e, data); \
		if (isSelf(e, l, obj)) l->AntChannelListener::NAME(c, b.data(), (int)b.size()); else l->NAME(c, b.data(), (int)b.size()); \
	}

extern "C" {

DIRECTOR(ant_1NativeAntChannelListener, AntChannelListener, JChannelListener)
DIRECTOR(ant_1NativeAntManagerListener, AntManagerListener, JManagerListener)
DIRECTOR(search_1NativeSportDeviceSearchListener, SportDeviceSearchListener, JSearchListener)

CHANNEL_METHOD(stateChanged, (c, os, ns), jint os, jint ns)
CHANNEL_METHOD(searchFinished, (c))
CHANNEL_METHOD(searchTimeout, (c))
CHANNEL_METHOD(transmitComplete, (c))
CHANNEL_METHOD(burstProgress, (c, n), jint n)
CHANNEL_METHOD(burstComplete, (c))
CHANNEL_METHOD(burstFailed, (c))
CHANNEL_METHOD(invalidMessage, (c, id), jint id)
CHANNEL_METHOD(update, (c, ms), jint ms)
CHANNEL_DATA(broadcastData)
CHANNEL_DATA(acknowledgedData)
CHANNEL_DATA(burstData)
CHANNEL_DATA(extBroadcastData)
CHANNEL_DATA(extAcknowledgedData)
CHANNEL_DATA(extBurstData)

// NativeAntManagerListener

JNI(void, ant_1NativeAntManagerListener_1stateChanged)(JNIEnv *e, jclass, jlong p, jobject obj, jboolean active) {
	AntManagerListener *l = (AntManagerListener *)(intptr_t)p;
	if (isSelf(e, l, obj)) l->AntManagerListener::stateChanged(active); else l->stateChanged(active);
}

JNI(void, ant_1NativeAntManagerListener_1capabilitiesReceived)(JNIEnv *e, jclass, jlong p, jobject obj, jbyteArray data) {
	AntManagerListener *l = (AntManagerListener *)(intptr_t)p;
	std::vector<uint8_t> b = qjni::bytes(e, data);
	if (isSelf(e, l, obj)) l->AntManagerListener::capabilitiesReceived(b.data(), (int)b.size());
	else l->capabilitiesReceived(b.data(), (int)b.size());
}

JNI(void, ant_1NativeAntManagerListener_1versionReceived)(JNIEnv *e, jclass, jlong p, jobject obj, jbyteArray data) {
	AntManagerListener *l = (AntManagerListener *)(intptr_t)p;
	std::vector<uint8_t> b = qjni::bytes(e, data);
	if (isSelf(e, l, obj)) l->AntManagerListener::versionReceived(b.data(), (int)b.size());
	else l->versionReceived(b.data(), (int)b.size());
}

// NativeSportDeviceSearchListener

JNI(void, search_1NativeSportDeviceSearchListener_1deviceFound)(JNIEnv *e, jclass, jlong p, jobject obj, jint number, jint transType) {
	SportDeviceSearchListener *l = (SportDeviceSearchListener *)(intptr_t)p;
	if (isSelf(e, l, obj)) l->SportDeviceSearchListener::deviceFound(number, transType); else l->deviceFound(number, transType);
}

JNI(void, search_1NativeSportDeviceSearchListener_1searchFinished)(JNIEnv *e, jclass, jlong p, jobject obj, jboolean canceled) {
	SportDeviceSearchListener *l = (SportDeviceSearchListener *)(intptr_t)p;
	if (isSelf(e, l, obj)) l->SportDeviceSearchListener::searchFinished(canceled); else l->searchFinished(canceled);
}

// AntRadioManager: the simulated air (its radio, and the USB driver of __SWIG_0, are not used).

JNI(jlong, new_1ant_1AntRadioManager_1_1SWIG_10)(JNIEnv *, jclass, jlong, jobject, jbyteArray) {
	return ptr(new sim::SimManager());
}

JNI(jlong, new_1ant_1AntRadioManager_1_1SWIG_11)(JNIEnv *, jclass, jlong, jobject) {
	return ptr(new sim::SimManager());
}

JNI(void, delete_1ant_1AntRadioManager)(JNIEnv *, jclass, jlong p) {
	delete radio(p);
}

JNI(jlong, ant_1AntRadioManager_1SWIGUpcast)(JNIEnv *, jclass, jlong p) {
	return ptr(static_cast<ant::AntManager *>(radio(p)));
}

JNI(jboolean, ant_1AntRadioManager_1create)(JNIEnv *, jclass, jlong p, jobject) { return radio(p)->create(); }
JNI(void, ant_1AntRadioManager_1destroy)(JNIEnv *, jclass, jlong p, jobject) { radio(p)->destroy(); }
JNI(jboolean, ant_1AntRadioManager_1state)(JNIEnv *, jclass, jlong p, jobject) { return radio(p)->state(); }
JNI(jint, ant_1AntRadioManager_1version)(JNIEnv *, jclass, jlong p, jobject) { return radio(p)->version(); }
JNI(void, ant_1AntRadioManager_1update)(JNIEnv *, jclass, jlong p, jobject, jint ms) { radio(p)->update(ms); }

JNI(jlong, ant_1AntRadioManager_1getChannel)(JNIEnv *, jclass, jlong p, jobject, jint number, jint network) {
	return ptr(radio(p)->getChannel(number, network));
}

JNI(void, ant_1AntRadioManager_1addManagerListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	radio(p)->addManagerListener((AntManagerListener *)(intptr_t)l);
}

JNI(void, ant_1AntRadioManager_1removeManagerListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	radio(p)->removeManagerListener((AntManagerListener *)(intptr_t)l);
}

// AntManager: a native manager, or the wrapper of a Java one.

JNI(void, delete_1ant_1AntManager)(JNIEnv *, jclass, jlong p) {
	delete (ant::AntManager *)(intptr_t)p;
}

JNI(jboolean, ant_1AntManager_1create)(JNIEnv *e, jclass, jlong p, jobject m) { return qjni::toManager(e, p, m)->create(); }
JNI(void, ant_1AntManager_1destroy)(JNIEnv *e, jclass, jlong p, jobject m) { qjni::toManager(e, p, m)->destroy(); }
JNI(jboolean, ant_1AntManager_1state)(JNIEnv *e, jclass, jlong p, jobject m) { return qjni::toManager(e, p, m)->state(); }
JNI(jint, ant_1AntManager_1version)(JNIEnv *e, jclass, jlong p, jobject m) { return qjni::toManager(e, p, m)->version(); }
JNI(void, ant_1AntManager_1update)(JNIEnv *e, jclass, jlong p, jobject m, jint ms) { qjni::toManager(e, p, m)->update(ms); }

JNI(jlong, ant_1AntManager_1getChannel)(JNIEnv *e, jclass, jlong p, jobject m, jint number, jint network) {
	return ptr(qjni::toManager(e, p, m)->getChannel(number, network));
}

JNI(void, ant_1AntManager_1addManagerListener)(JNIEnv *e, jclass, jlong p, jobject m, jlong l, jobject) {
	qjni::toManager(e, p, m)->addManagerListener((AntManagerListener *)(intptr_t)l);
}

JNI(void, ant_1AntManager_1removeManagerListener)(JNIEnv *e, jclass, jlong p, jobject m, jlong l, jobject) {
	qjni::toManager(e, p, m)->removeManagerListener((AntManagerListener *)(intptr_t)l);
}

// SportDeviceSearch

JNI(jlong, new_1search_1SportDeviceSearch)(JNIEnv *e, jclass, jlong m, jobject mobj) {
	return ptr(new SportDeviceSearch(qjni::toManager(e, m, mobj)));
}

JNI(void, delete_1search_1SportDeviceSearch)(JNIEnv *, jclass, jlong p) {
	delete finder(p);
}

JNI(void, search_1SportDeviceSearch_1destroy)(JNIEnv *, jclass, jlong p, jobject) { finder(p)->destroy(); }
JNI(void, search_1SportDeviceSearch_1cancel)(JNIEnv *, jclass, jlong p, jobject) { finder(p)->cancel(); }

JNI(void, search_1SportDeviceSearch_1addSportDeviceSearchListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	finder(p)->addSportDeviceSearchListener((SportDeviceSearchListener *)(intptr_t)l);
}

JNI(void, search_1SportDeviceSearch_1removeSportDeviceSearchListener)(JNIEnv *, jclass, jlong p, jobject, jlong l, jobject) {
	finder(p)->removeSportDeviceSearchListener((SportDeviceSearchListener *)(intptr_t)l);
}

// search(kind, number, timeout, period, frequency, transType); __SWIG_0's last flag is not used.
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_10)(JNIEnv *, jclass, jlong p, jobject, jint k, jint n, jint t, jint per, jint f, jint tt, jboolean) {
	return finder(p)->search(k, n, t, per, f, tt);
}
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_11)(JNIEnv *, jclass, jlong p, jobject, jint k, jint n, jint t, jint per, jint f, jint tt) {
	return finder(p)->search(k, n, t, per, f, tt);
}
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_12)(JNIEnv *, jclass, jlong p, jobject, jint k, jint n, jint t, jint per, jint f) {
	return finder(p)->search(k, n, t, per, f);
}
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_13)(JNIEnv *, jclass, jlong p, jobject, jint k, jint n, jint t, jint per) {
	return finder(p)->search(k, n, t, per);
}
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_14)(JNIEnv *, jclass, jlong p, jobject, jint k, jint n, jint t) {
	return finder(p)->search(k, n, t);
}
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_15)(JNIEnv *, jclass, jlong p, jobject, jint k, jint n) {
	return finder(p)->search(k, n);
}
JNI(jboolean, search_1SportDeviceSearch_1search_1_1SWIG_16)(JNIEnv *, jclass, jlong p, jobject, jint k) {
	return finder(p)->search(k);
}

}
