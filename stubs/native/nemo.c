/*
 * Stand-in for the native library nemo (the IPsec/SSL VPN engine behind
 * com.velrino.vpnsdk.core.NemoFacade). It has no VPN engine: it reaches no gateway, so verify
 * reports a failed check, enroll a failed enrollment, connect and reconnect no tunnel, and
 * tunnelStart an error. Its log stream is a real pipe that carries one line saying so.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_velrino_vpnsdk_core_NemoFacade_##name

static int log_write_fd = -1;

JNIEXPORT void FN(initLib)(JNIEnv *env, jclass c, jintArray fds) {
    int p[2];
    if (fds == NULL || (*env)->GetArrayLength(env, fds) < 1 || pipe(p) != 0) return;
    static const char line[] = "E nemo stand-in: no VPN engine, no gateway is reached\n";
    if (write(p[1], line, sizeof line - 1) < 0) { close(p[0]); close(p[1]); return; }
    log_write_fd = p[1];
    jint f = p[0];
    (*env)->SetIntArrayRegion(env, fds, 0, 1, &f);
}
JNIEXPORT void FN(setLogLevel)(JNIEnv *env, jclass c, jint level) {}
JNIEXPORT jstring FN(getNemoVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "stand-in"); }

JNIEXPORT jobject FN(verify)(JNIEnv *env, jobject o, jobject gateway, jint port) {
    jclass cls = (*env)->FindClass(env, "com/velrino/vpnsdk/model/VerifyResult");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, JNI_FALSE, NULL, NULL, NULL);
}
JNIEXPORT jobject FN(enroll)(JNIEnv *env, jobject o, jobject conf, jstring file) {
    jclass cls = (*env)->FindClass(env, "com/velrino/vpnsdk/model/CertificateResult");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ZLjava/lang/String;J[B)V");
    return (*env)->NewObject(env, cls, ctor, JNI_FALSE, NULL, (jlong) 0, NULL);
}
JNIEXPORT jobject FN(connect)(JNIEnv *env, jobject o, jobject conf, jobject login, jcharArray secret) { return NULL; }
JNIEXPORT void FN(disconnect)(JNIEnv *env, jobject o) {}
JNIEXPORT void FN(signout)(JNIEnv *env, jobject o) {}
JNIEXPORT jobject FN(reconnect)(JNIEnv *env, jobject o) { return NULL; }
JNIEXPORT jobject FN(getStatus)(JNIEnv *env, jobject o) { return NULL; }
JNIEXPORT jint FN(tunnelStart)(JNIEnv *env, jobject o, jint vpnFd, jint stackFd) { return -1; }
