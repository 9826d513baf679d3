// Java-implemented managers and channels (proxies built with pointer 0: AndroidAntManager,
// AndroidAntChannel) seen through the native interfaces: one wrapper per Java object, whose calls
// go to that object by JNI.
#pragma once
#include "ant.h"
#include <jni.h>

namespace qjni {

// The channel behind an AntChannel proxy: its native pointer, or the wrapper of a Java channel.
ant::AntChannel *toChannel(JNIEnv *e, jlong pointer, jobject channel);

}
