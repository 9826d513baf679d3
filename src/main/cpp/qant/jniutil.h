// What every JNI entry of libqant shares: the calling thread's env, the qantJNI class whose static
// SwigDirector_* methods reach Java overrides, byte arrays, and the Java object of a director.
#pragma once
#include <jni.h>
#include <stdint.h>
#include <vector>

namespace ant { class AntManager; }

namespace qjni {

JNIEnv *env();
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
	// Also a change of ownership: while Java owns the native object, a weak reference lets the
	// Java object go.
	void connect(JNIEnv *e, jobject object, bool weakGlobal);
	// A local reference to the Java object, or 0 once it is gone.
	jobject self(JNIEnv *e);
	bool isSelf(JNIEnv *e, jobject object);
	// Calls the void static method name(self, args...) of qantJNI.
	void call(const char *name, const char *signature, ...);
private:
	jobject object = 0;
	bool weak = false;
};

inline jlong ptr(const void *p) { return (jlong)(intptr_t)p; }

// A listener whose Java object is the caller runs its C++ base method, not the director's,
// which would call the same Java method again.
template <class L> bool isSelf(JNIEnv *e, L *l, jobject obj) {
	Director *d = dynamic_cast<Director *>(l);
	return d != 0 && d->isSelf(e, obj);
}

}

#define JNI(RET, name) JNIEXPORT RET JNICALL Java_com_dalnelin_qant_qantJNI_##name

// Director plumbing of a listener class: new, delete, connect, change of ownership.
#define DIRECTOR(PREFIX, BASE, IMPL) \
	JNI(jlong, new_1##PREFIX)(JNIEnv *, jclass) { return qjni::ptr(static_cast<BASE *>(new IMPL())); } \
	JNI(void, delete_1##PREFIX)(JNIEnv *, jclass, jlong p) { delete (BASE *)(intptr_t)p; } \
	JNI(void, PREFIX##_1director_1connect)(JNIEnv *e, jclass, jobject obj, jlong p, jboolean, jboolean weak) { \
		qjni::Director *d = dynamic_cast<qjni::Director *>((BASE *)(intptr_t)p); \
		if (d != 0) d->connect(e, obj, weak); \
	} \
	JNI(void, PREFIX##_1change_1ownership)(JNIEnv *e, jclass, jobject obj, jlong p, jboolean javaOwns) { \
		qjni::Director *d = dynamic_cast<qjni::Director *>((BASE *)(intptr_t)p); \
		if (d != 0) d->connect(e, obj, javaOwns); \
	}
