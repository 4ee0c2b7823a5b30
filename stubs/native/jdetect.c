/*
 * Stand-in for the native library jdetect (on-device APK detection of com.velrino.odd): the real YARA
 * engine through Debian's libyara, behind the JNI entry points the Java side calls. updateYaraRules
 * compiles one rule set's text with libyara's compiler (one slot per set); a text that doesn't compile
 * is logged with libyara's message and leaves the set with no rules. A scan runs every loaded set's
 * compiled rules over the APK's bytes as they are in the file, adds the name of each rule that matches
 * to the requested set and writes the matches as {"matches":["NAME",...]} to the JSON result.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <unistd.h>
#include <yara.h>

static YR_RULES *rules[4];
/* a set's rules are not replaced while a scan runs them */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized;

struct scan {
    JNIEnv *env;
    jobject reqs, json;
    int first;
};

static void log_native(JNIEnv *env, int level, const char *msg) {
    jclass cls = (*env)->FindClass(env, "com/velrino/odd/NativeCallbacks");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "log", "(ILjava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, level, (*env)->NewStringUTF(env, msg));
}

static void append(JNIEnv *env, jobject json, const char *text) {
    jclass sb = (*env)->GetObjectClass(env, json);
    jmethodID m = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    (*env)->CallObjectMethod(env, json, m, (*env)->NewStringUTF(env, text));
}

static void compiler_message(int level, const char *file, int line, const YR_RULE *rule, const char *message, void *env) {
    char msg[512];
    snprintf(msg, sizeof msg, "yara %s in line %d: %s", level == YARA_ERROR_LEVEL_ERROR ? "error" : "warning", line, message);
    log_native((JNIEnv *) env, level == YARA_ERROR_LEVEL_ERROR ? 6 : 5, msg);
}

static int scan_message(YR_SCAN_CONTEXT *context, int message, void *data, void *user) {
    struct scan *s = user;
    char name[256];
    if (message == CALLBACK_MSG_RULE_MATCHING) {
        JNIEnv *env = s->env;
        jclass setClass = (*env)->FindClass(env, "java/util/Set");
        jmethodID add = (*env)->GetMethodID(env, setClass, "add", "(Ljava/lang/Object;)Z");
        (*env)->CallBooleanMethod(env, s->reqs, add, (*env)->NewStringUTF(env, ((YR_RULE *) data)->identifier));
        snprintf(name, sizeof name, "%s\"%s\"", s->first ? "" : ",", ((YR_RULE *) data)->identifier);
        append(env, s->json, name);
        s->first = 0;
    }
    return CALLBACK_CONTINUE;
}

JNIEXPORT jboolean JNICALL Java_com_velrino_odd_OnDeviceDetection_updateYaraRules(JNIEnv *env, jclass c, jint set, jstring text) {
    YR_COMPILER *compiler;
    YR_RULES *compiled = NULL;
    if (set < 0 || set > 3 || text == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (!initialized) initialized = yr_initialize() == ERROR_SUCCESS;
    if (initialized && yr_compiler_create(&compiler) == ERROR_SUCCESS) {
        const char *s = (*env)->GetStringUTFChars(env, text, NULL);
        yr_compiler_set_callback(compiler, compiler_message, env);
        if (yr_compiler_add_string(compiler, s, NULL) == 0) yr_compiler_get_rules(compiler, &compiled);
        (*env)->ReleaseStringUTFChars(env, text, s);
        yr_compiler_destroy(compiler);
    }
    if (rules[set]) yr_rules_destroy(rules[set]);
    rules[set] = compiled;
    pthread_mutex_unlock(&lock);
    return compiled != NULL;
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
    struct scan s = {env, reqs, json, 1};
    int set, ok = 1;
    if (handle == 0) return JNI_FALSE;
    append(env, json, "{\"matches\":[");
    pthread_mutex_lock(&lock);
    for (set = 0; set < 4 && ok; set++) {
        if (rules[set]) ok = yr_rules_scan_fd(rules[set], (int) (handle - 1), 0, scan_message, &s, 0) == ERROR_SUCCESS;
    }
    pthread_mutex_unlock(&lock);
    append(env, json, "]}");
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_velrino_odd_Analyzer_destroy(JNIEnv *env, jobject o, jlong handle) {
    if (handle != 0) close((int) (handle - 1));
}
