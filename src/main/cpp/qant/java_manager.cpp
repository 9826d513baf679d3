#include "java_manager.h"
#include "jniutil.h"
#include <map>
#include <stdarg.h>
#include <vector>

namespace qjni {

namespace {

const char *CHANNEL_LISTENER = "com/dalnelin/qant/ant/NativeAntChannelListener";
const char *MANAGER_LISTENER = "com/dalnelin/qant/ant/NativeAntManagerListener";

// The Java object a native listener is handed to Java as: a director's own object, else a
// NativeAnt*Listener(pointer, false) kept for good, so that removal passes the same object.
// A local reference.
jobject peer(JNIEnv *e, void *listener, Director *d, const char *className) {
	if (d != 0) return d->self(e);
	static std::map<const char *, jclass> classes;
	static std::map<std::pair<const char *, void *>, jobject> peers;
	jobject &p = peers[std::make_pair(className, listener)];
	if (p == 0) {
		jclass &c = classes[className];
		if (c == 0) c = (jclass)e->NewGlobalRef(e->FindClass(className));
		jobject o = e->NewObject(c, e->GetMethodID(c, "<init>", "(JZ)V"), ptr(listener), JNI_FALSE);
		p = e->NewGlobalRef(o);
		e->DeleteLocalRef(o);
	}
	return e->NewLocalRef(p);
}

// The Java object of a wrapper and the calls made on it.
class JavaObject {
protected:
	JavaObject(JNIEnv *e, jobject o) : object(e->NewGlobalRef(o)), cls((jclass)e->NewGlobalRef(e->GetObjectClass(o))) {}
	jmethodID method(const char *name, const char *signature) {
		JNIEnv *e = env();
		jmethodID m = e->GetMethodID(cls, name, signature);
		check(e);
		return m;
	}
	void callVoid(jmethodID m, ...) {
		JNIEnv *e = env();
		va_list args;
		va_start(args, m);
		if (m != 0) e->CallVoidMethodV(object, m, args);
		va_end(args);
		check(e);
	}
	int callInt(jmethodID m) {
		JNIEnv *e = env();
		int r = m != 0 ? e->CallIntMethod(object, m) : 0;
		return check(e) ? 0 : r;
	}
	bool callBool(jmethodID m) {
		JNIEnv *e = env();
		bool r = m != 0 && e->CallBooleanMethod(object, m);
		return check(e) ? false : r;
	}
	void sendBytes(jmethodID m, const uint8_t *data, int length, bool withLength) {
		JNIEnv *e = env();
		jbyteArray a = toJava(e, data, length);
		if (withLength) callVoid(m, a, (jint)length); else callVoid(m, a);
		e->DeleteLocalRef(a);
	}
	void listen(jmethodID m, void *listener, Director *d, const char *className) {
		JNIEnv *e = env();
		jobject p = peer(e, listener, d, className);
		callVoid(m, p);
		e->DeleteLocalRef(p);
	}
public:
	bool is(JNIEnv *e, jobject o) { return e->IsSameObject(object, o); }
	jobject object;
	jclass cls;
};

#define SIG_CHANNEL_LISTENER "(Lcom/dalnelin/qant/ant/NativeAntChannelListener;)V"
#define SIG_MANAGER_LISTENER "(Lcom/dalnelin/qant/ant/NativeAntManagerListener;)V"

class JavaChannel : public ant::AntChannel, public JavaObject {
public:
	JavaChannel(JNIEnv *e, jobject o) : JavaObject(e, o) {
		mSetId = method("setId", "(III)V");
		mGetNumber = method("getNumber", "()I");
		mGetDeviceId = method("getDeviceId", "()I");
		mGetDeviceType = method("getDeviceType", "()I");
		mGetTransmissionType = method("getTransmissionType", "()I");
		mSetSearchTime = method("setSearchTime", "(F)V");
		mGetSearchTime = method("getSearchTime", "()F");
		mSetPeriod = method("setPeriod", "(I)V");
		mGetPeriod = method("getPeriod", "()I");
		mSetFrequency = method("setFrequency", "(I)V");
		mGetFrequency = method("getFrequency", "()I");
		mGetState = method("getState", "()I");
		mAssign = method("assign", "()Z");
		mOpen = method("open", "()Z");
		mOpenScan = method("openScan", "()Z");
		mReopen = method("reopen", "()Z");
		mClose = method("close", "()Z");
		mUnassign = method("unassign", "()Z");
		mAdd = method("addChannelListener", SIG_CHANNEL_LISTENER);
		mRemove = method("removeChannelListener", SIG_CHANNEL_LISTENER);
		// AndroidAntChannel's own.
		mBroadcast = method("sendBroadcastData", "([B)V");
		mAcknowledged = method("sendAcknowledgedData", "([B)V");
		mBurst = method("sendBurstData", "([BI)V");
	}
	void setId(int n, int type, int trans) override { callVoid(mSetId, (jint)n, (jint)type, (jint)trans); }
	int getNumber() override { return callInt(mGetNumber); }
	int getDeviceId() override { return callInt(mGetDeviceId); }
	int getDeviceType() override { return callInt(mGetDeviceType); }
	int getTransmissionType() override { return callInt(mGetTransmissionType); }
	void setSearchTime(float seconds) override {
		JNIEnv *e = env();
		jvalue v;
		v.f = seconds;
		e->CallVoidMethodA(object, mSetSearchTime, &v);
		check(e);
	}
	float getSearchTime() override {
		JNIEnv *e = env();
		float r = e->CallFloatMethod(object, mGetSearchTime);
		return check(e) ? 0 : r;
	}
	void setPeriod(int p) override { callVoid(mSetPeriod, (jint)p); }
	int getPeriod() override { return callInt(mGetPeriod); }
	void setFrequency(int f) override { callVoid(mSetFrequency, (jint)f); }
	int getFrequency() override { return callInt(mGetFrequency); }
	int getState() override { return callInt(mGetState); }
	bool assign() override { return callBool(mAssign); }
	bool open() override { return callBool(mOpen); }
	bool openScan() override { return callBool(mOpenScan); }
	bool reopen() override { return callBool(mReopen); }
	bool close() override { return callBool(mClose); }
	bool unassign() override { return callBool(mUnassign); }
	void addChannelListener(ant::AntChannelListener *l) override { listen(mAdd, l, dynamic_cast<Director *>(l), CHANNEL_LISTENER); }
	void removeChannelListener(ant::AntChannelListener *l) override { listen(mRemove, l, dynamic_cast<Director *>(l), CHANNEL_LISTENER); }
	void sendBroadcastData(const uint8_t *page) override { sendBytes(mBroadcast, page, 8, false); }
	void sendAcknowledgedData(const uint8_t *page) override { sendBytes(mAcknowledged, page, 8, false); }
	void sendBurstData(const uint8_t *data, int length) override { sendBytes(mBurst, data, length, true); }
private:
	jmethodID mSetId, mGetNumber, mGetDeviceId, mGetDeviceType, mGetTransmissionType, mSetSearchTime,
		mGetSearchTime, mSetPeriod, mGetPeriod, mSetFrequency, mGetFrequency, mGetState, mAssign, mOpen,
		mOpenScan, mReopen, mClose, mUnassign, mAdd, mRemove, mBroadcast, mAcknowledged, mBurst;
};

class JavaManager : public ant::AntManager, public JavaObject {
public:
	JavaManager(JNIEnv *e, jobject o) : JavaObject(e, o) {
		mCreate = method("create", "()Z");
		mDestroy = method("destroy", "()V");
		mState = method("state", "()Z");
		mVersion = method("version", "()I");
		mGetChannel = method("getChannel", "(II)Lcom/dalnelin/qant/ant/AntChannel;");
		mAdd = method("addManagerListener", SIG_MANAGER_LISTENER);
		mRemove = method("removeManagerListener", SIG_MANAGER_LISTENER);
		mUpdate = method("update", "(I)V");
	}
	bool create() override { return callBool(mCreate); }
	void destroy() override { callVoid(mDestroy); }
	bool state() override { return callBool(mState); }
	int version() override { return callInt(mVersion); }
	ant::AntChannel *getChannel(int number, int network) override {
		JNIEnv *e = env();
		jobject c = e->CallObjectMethod(object, mGetChannel, (jint)number, (jint)network);
		if (check(e) || c == 0) return 0;
		static jfieldID pointer = e->GetFieldID(e->GetObjectClass(c), "swigCPtr", "J");
		ant::AntChannel *r = toChannel(e, e->GetLongField(c, pointer), c);
		e->DeleteLocalRef(c);
		return r;
	}
	void addManagerListener(ant::AntManagerListener *l) override { listen(mAdd, l, dynamic_cast<Director *>(l), MANAGER_LISTENER); }
	void removeManagerListener(ant::AntManagerListener *l) override { listen(mRemove, l, dynamic_cast<Director *>(l), MANAGER_LISTENER); }
	void update(int millis) override { callVoid(mUpdate, (jint)millis); }
private:
	jmethodID mCreate, mDestroy, mState, mVersion, mGetChannel, mAdd, mRemove, mUpdate;
};

// One wrapper per Java object, for good: a listener handed a channel back compares pointers.
template <class T> T *wrapper(std::vector<T *> &all, JNIEnv *e, jobject o) {
	for (T *w : all) {
		if (w->is(e, o)) return w;
	}
	T *w = new T(e, o);
	all.push_back(w);
	return w;
}

std::vector<JavaChannel *> channels;
std::vector<JavaManager *> managers;

}

ant::AntChannel *toChannel(JNIEnv *e, jlong pointer, jobject channel) {
	if (pointer != 0) return (ant::AntChannel *)(intptr_t)pointer;
	return channel == 0 ? 0 : wrapper(channels, e, channel);
}

ant::AntManager *toManager(JNIEnv *e, jlong pointer, jobject manager) {
	if (pointer != 0) return (ant::AntManager *)(intptr_t)pointer;
	return manager == 0 ? 0 : wrapper(managers, e, manager);
}

}
