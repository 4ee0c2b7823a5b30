/*
 * Stand-in for the native library jdetect (on-device APK detection of com.velrino.odd). Not YARA:
 * it keeps the rule text it is given (one slot per rule set) and reads only this plain subset of it:
 *
 *     rule NAME { strings: $a = "text" $b = "more text" ... condition: any of them }
 *
 * (NAME of letters, digits and _; one or more text strings, no escapes, no modifiers; the condition
 * is "any of them" or "all of them"). A rule outside the subset (tags, hex strings, regexps, other
 * conditions, comments) is skipped and logged when the rules are loaded. A scan looks for each
 * rule's strings in the APK's bytes, adds the name of each rule that matches to the requested set
 * and writes the matches as {"matches":["NAME",...]} to the JSON result.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static char *rules[4];

static void log_native(JNIEnv *env, int level, const char *msg) {
    jclass cls = (*env)->FindClass(env, "com/velrino/odd/NativeCallbacks");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "log", "(ILjava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, m, level, (*env)->NewStringUTF(env, msg));
}

static const char *skip_ws(const char *p) {
    while (isspace((unsigned char) *p)) p++;
    return p;
}

/* the word w at p (after white space), else NULL */
static const char *word(const char *p, const char *w) {
    p = skip_ws(p);
    return strncmp(p, w, strlen(w)) == 0 ? p + strlen(w) : NULL;
}

/*
 * Reads one rule at p into name; with data, *matched tells whether the APK's bytes match it.
 * Returns the end of the rule, or NULL when it isn't in the subset.
 */
static const char *read_rule(const char *p, char name[128], const char *data, size_t len, int *matched) {
    int n = 0, found = 0, all;
    size_t k = 0;
    if (!(p = word(p, "rule")) || !isspace((unsigned char) *p)) return NULL;
    p = skip_ws(p);
    while ((isalnum((unsigned char) p[k]) || p[k] == '_') && k < 127) name[k] = p[k], k++;
    name[k] = 0;
    if (k == 0 || !(p = word(p + k, "{")) || !(p = word(p, "strings:"))) return NULL;
    while (*(p = skip_ws(p)) == '$') {
        const char *s;
        for (p++; isalnum((unsigned char) *p) || *p == '_'; p++);
        if (!(p = word(p, "=")) || !(p = word(p, "\""))) return NULL;
        for (s = p; *p && *p != '"' && *p != '\\' && *p != '\n'; p++);
        if (*p != '"' || p == s) return NULL;
        n++;
        if (data && memmem(data, len, s, p - s)) found++;
        p++;
    }
    if (n == 0 || !(p = word(p, "condition:"))) return NULL;
    if (word(p, "any")) all = 0, p = word(p, "any");
    else if (word(p, "all")) all = 1, p = word(p, "all");
    else return NULL;
    if (!(p = word(p, "of")) || !(p = word(p, "them")) || !(p = word(p, "}"))) return NULL;
    *matched = all ? found == n : found > 0;
    return p;
}

/* the end of a rule that can't be read: its closing brace outside quotes, else the end of the text */
static const char *skip_rule(const char *p) {
    int quoted = 0;
    for (; *p; p++) {
        if (*p == '"') quoted = !quoted;
        else if (*p == '}' && !quoted) return p + 1;
    }
    return p;
}

/*
 * Goes through the rules of one set. Without data it only logs the rules it can't read; with data
 * it adds each matching rule's name to reqs and to json.
 */
static void match_rules(JNIEnv *env, int set, const char *data, size_t len, jobject reqs, jobject json, int *first) {
    const char *p = rules[set], *end;
    char name[128], msg[256];
    int matched;
    while (*(p = skip_ws(p))) {
        if (!(end = read_rule(p, name, data, len, &matched))) {
            if (!data) {
                snprintf(msg, sizeof msg, "jdetect stand-in: skipped a rule it can't read in set %d: %.60s", set, p);
                log_native(env, 5, msg);
            }
            p = skip_rule(p);
            continue;
        }
        p = end;
        if (data && matched) {
            jclass setClass = (*env)->FindClass(env, "java/util/Set");
            jmethodID add = (*env)->GetMethodID(env, setClass, "add", "(Ljava/lang/Object;)Z");
            jclass sb = (*env)->GetObjectClass(env, json);
            jmethodID append = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
            (*env)->CallBooleanMethod(env, reqs, add, (*env)->NewStringUTF(env, name));
            snprintf(msg, sizeof msg, "%s\"%s\"", *first ? "" : ",", name);
            (*env)->CallObjectMethod(env, json, append, (*env)->NewStringUTF(env, msg));
            *first = 0;
        }
    }
}

JNIEXPORT jboolean JNICALL Java_com_velrino_odd_OnDeviceDetection_updateYaraRules(JNIEnv *env, jclass c, jint set, jstring text) {
    if (set < 0 || set > 3 || text == NULL) return JNI_FALSE;
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    free(rules[set]);
    rules[set] = strdup(s);
    (*env)->ReleaseStringUTFChars(env, text, s);
    match_rules(env, set, NULL, 0, NULL, NULL, NULL);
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
    struct stat st;
    size_t len = 0;
    ssize_t r = 1;
    int fd = (int) (handle - 1), first = 1, set;
    if (handle == 0 || fstat(fd, &st) != 0) return JNI_FALSE;
    char *data = malloc(st.st_size + 1);
    while (len < (size_t) st.st_size && (r = pread(fd, data + len, st.st_size - len, len)) > 0) len += r;
    if (r < 0) {
        free(data);
        return JNI_FALSE;
    }
    jclass sb = (*env)->GetObjectClass(env, json);
    jmethodID append = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    (*env)->CallObjectMethod(env, json, append, (*env)->NewStringUTF(env, "{\"matches\":["));
    for (set = 0; set < 4; set++) {
        if (rules[set]) match_rules(env, set, data, len, reqs, json, &first);
    }
    (*env)->CallObjectMethod(env, json, append, (*env)->NewStringUTF(env, "]}"));
    free(data);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_velrino_odd_Analyzer_destroy(JNIEnv *env, jobject o, jlong handle) {
    if (handle != 0) close((int) (handle - 1));
}
