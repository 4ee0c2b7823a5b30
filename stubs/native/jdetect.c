/*
 * Stand-in for the native library jdetect (on-device APK detection of com.velrino.odd). It scans
 * nothing: it keeps the YARA rule text it is given (one slot per rule set) without compiling it,
 * opens the APK it is asked to analyse, and reports no threat factor and an empty result ({}).
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static char *rules[4];

static void log_native(JNIEnv *env, int level, const char *msg) {
    jclass cls = (*env)->FindClass(env, "com/velrino/odd/NativeCallbacks");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "log", "(ILjava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, level, (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jboolean JNICALL Java_com_velrino_odd_OnDeviceDetection_updateYaraRules(JNIEnv *env, jclass c, jint set, jstring text) {
    if (set < 0 || set > 3 || text == NULL) return JNI_FALSE;
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    free(rules[set]);
    rules[set] = strdup(s);
    (*env)->ReleaseStringUTFChars(env, text, s);
    log_native(env, 3, "jdetect stand-in: rules kept, not compiled");
    return rules[set][0] != 0;
}

/* the handle is the open descriptor of the APK plus one, 0 when it can't be read */
JNIEXPORT jlong JNICALL Java_com_velrino_odd_Analyzer_init(JNIEnv *env, jobject o, jstring apk, jstring appId) {
    if (apk == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, apk, NULL);
    int fd = open(path, O_RDONLY);
    (*env)->ReleaseStringUTFChars(env, apk, path);
    return fd < 0 ? 0 : (jlong) fd + 1;
}

JNIEXPORT jboolean JNICALL Java_com_velrino_odd_Analyzer_run(JNIEnv *env, jobject o, jlong handle, jobject reqs, jobject json) {
    if (handle == 0) return JNI_FALSE;
    jclass sb = (*env)->GetObjectClass(env, json);
    jmethodID append = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    (*env)->CallObjectMethod(env, json, append, (*env)->NewStringUTF(env, "{}"));
    log_native(env, 3, "jdetect stand-in: nothing scanned");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_velrino_odd_Analyzer_destroy(JNIEnv *env, jobject o, jlong handle) {
    if (handle != 0) close((int) (handle - 1));
}
