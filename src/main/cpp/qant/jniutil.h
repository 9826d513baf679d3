// What every JNI entry of libqant shares: the calling thread's env, the qantJNI class whose static
// SwigDirector_* methods reach Java overrides, byte arrays, and the Java object of a director.
#pragma once
#include <jni.h>
#include <stdint.h>
#include <vector>

namespace ant { class AntManager; }

namespace qjni {

JNIEnv *env();
// qantJNI, cached by swig_module_init on the thread that loads the app's classes.
jclass qantClass();
// A static method of qantJNI, looked up once.
jmethodID staticMethod(const char *name, const char *signature);
std::vector<uint8_t> bytes(JNIEnv *e, jbyteArray array);
jbyteArray toJava(JNIEnv *e, const uint8_t *data, int length);
// Prints and clears a pending Java exception; true if there was one.
bool check(JNIEnv *e);
// The manager behind an AntManager proxy: its native pointer, or, for a Java-implemented manager
// (pointer 0), a native wrapper that calls the Java object.
ant::AntManager *toManager(JNIEnv *e, jlong pointer, jobject manager);

// The Java half of a director: native virtual calls go to qantJNI.SwigDirector_*(self, ...).
class Director {
public:
	virtual ~Director();
	void connect(JNIEnv *e, jobject object, bool weakGlobal);
	void changeOwnership(JNIEnv *e, jobject object, bool javaOwns);
	// A local reference to the Java object, or 0 once it is gone.
	jobject self(JNIEnv *e);
	bool isSelf(JNIEnv *e, jobject object);
	// Calls the void static method name(self, args...) of qantJNI.
	void call(const char *name, const char *signature, ...);
private:
	jobject object = 0;
	bool weak = false;
};

}
