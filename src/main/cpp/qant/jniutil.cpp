#include "jniutil.h"
#include <map>
#include <stdarg.h>
#include <string>

namespace qjni {

static JavaVM *vm = 0;
static jclass qant = 0;

JNIEnv *env() {
	JNIEnv *e = 0;
	if (vm->GetEnv((void **)&e, JNI_VERSION_1_6) != JNI_OK) {
		vm->AttachCurrentThread((void **)&e, 0);
	}
	return e;
}

// A static method of qantJNI, looked up once.
static jmethodID staticMethod(JNIEnv *e, const char *name, const char *signature) {
	static std::map<std::string, jmethodID> methods;
	jmethodID &m = methods[name];
	if (m == 0) m = e->GetStaticMethodID(qant, name, signature);
	return m;
}

std::vector<uint8_t> bytes(JNIEnv *e, jbyteArray array) {
	std::vector<uint8_t> result;
	if (array != 0) {
		result.resize(e->GetArrayLength(array));
		if (!result.empty()) {
			e->GetByteArrayRegion(array, 0, (jsize)result.size(), (jbyte *)result.data());
		}
	}
	return result;
}

jbyteArray toJava(JNIEnv *e, const uint8_t *data, int length) {
	jbyteArray array = e->NewByteArray(length);
	e->SetByteArrayRegion(array, 0, length, (const jbyte *)data);
	return array;
}

bool check(JNIEnv *e) {
	if (e->ExceptionCheck()) {
		e->ExceptionDescribe();
		e->ExceptionClear();
		return true;
	}
	return false;
}

Director::~Director() {
	if (object != 0) {
		JNIEnv *e = env();
		if (weak) e->DeleteWeakGlobalRef(object); else e->DeleteGlobalRef(object);
	}
}

void Director::connect(JNIEnv *e, jobject o, bool weakGlobal) {
	if (object != 0) {
		if (weak) e->DeleteWeakGlobalRef(object); else e->DeleteGlobalRef(object);
	}
	weak = weakGlobal;
	object = weak ? e->NewWeakGlobalRef(o) : e->NewGlobalRef(o);
}

jobject Director::self(JNIEnv *e) {
	return object == 0 ? 0 : e->NewLocalRef(object);
}

bool Director::isSelf(JNIEnv *e, jobject o) {
	return object != 0 && e->IsSameObject(object, o);
}

void Director::call(const char *name, const char *signature, ...) {
	JNIEnv *e = env();
	jobject s = self(e);
	if (s == 0) return;
	va_list args;
	va_start(args, signature);
	jvalue values[8];
	// The signature's parameters after self tell how to read each argument.
	const char *p = signature + 1;
	while (*p != 'L') p++;
	while (*p != ';') p++;
	p++;
	int n = 0;
	values[n++].l = s;
	while (*p != ')') {
		switch (*p) {
			case 'Z': values[n++].z = (jboolean)va_arg(args, int); break;
			case 'I': values[n++].i = va_arg(args, jint); break;
			case 'J': values[n++].j = va_arg(args, jlong); break;
			case 'F': values[n++].f = (jfloat)va_arg(args, double); break;
			case '[': values[n++].l = va_arg(args, jobject); p++; break;
			case 'L': values[n++].l = va_arg(args, jobject); while (*p != ';') p++; break;
		}
		p++;
	}
	va_end(args);
	e->CallStaticVoidMethodA(qant, staticMethod(e, name, signature), values);
	check(e);
	e->DeleteLocalRef(s);
}

}

extern "C" {

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *) {
	qjni::vm = javaVm;
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_dalnelin_qant_qantJNI_swig_1module_1init(JNIEnv *e, jclass cls) {
	qjni::qant = (jclass)e->NewGlobalRef(cls);
}

}
