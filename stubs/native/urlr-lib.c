/*
 * Stand-in for the native library urlr-lib (URL reputation engine of com.velrino.urlrsdk and
 * com.velrino.vpnsdk). It does NO filtering: it reads no packet from the TUN descriptor, answers
 * no DNS query, looks up no URL reputation and inspects no TLS. It only has the native methods the
 * Java side declares: it accepts the settings, keeps the log level, the file-log switch and the
 * connection state, writes the log lines it is handed to urlr_sdk.log in the log directory,
 * reports an empty block and inspection history, an MTU of 1500 and a fixed self-signed root CA.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(cls, name) JNICALL Java_com_velrino_##cls##_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char log_dir[1024];
static int log_level = 3, file_log_level = 5, file_log_enabled = 1, connected = 1;
static jobject log_listener;

static const char ROOT_CA[] =
    "-----BEGIN CERTIFICATE-----\n"
    "MIIBvTCCAWOgAwIBAgIUN2IMcU4F/lFZTwuwvASlYKsQ8wowCgYIKoZIzj0EAwIw\n"
    "KzEpMCcGA1UEAwwgVVJMIGZpbHRlcmluZyByb290IENBIChzdGFuZC1pbikwIBcN\n"
    "MjYxMjE0MjE0MDI0WhgPMjEyNjExMjAyMTQwMjRaMCsxKTAnBgNVBAMMIFVSTCBm\n"
    "aWx0ZXJpbmcgcm9vdCBDQSAoc3RhbmQtaW4pMFkwEwYHKoZIzj0CAQYIKoZIzj0D\n"
    "AQcDQgAExs1EDMPHwz1UhnabMqRljA2TI2mghIYBtAS6QUGaMEHxlnB2KGWzPpkf\n"
    "s8FmkBZM1sAXj0eo10r2COYc0vOCjqNjMGEwHQYDVR0OBBYEFHA8ZyiJm0TwxWCg\n"
    "qDo3z4IUacx0MB8GA1UdIwQYMBaAFHA8ZyiJm0TwxWCgqDo3z4IUacx0MA8GA1Ud\n"
    "EwEB/wQFMAMBAf8wDgYDVR0PAQH/BAQDAgEGMAoGCCqGSM49BAMCA0gAMEUCIEZI\n"
    "085feIlcxm2C4GjrfmcAYWYnq/PedesuQ3jyLrUNAiEA+Kv6RsE48lyKJjRa+mCw\n"
    "mdzmTJQ32Lfhl5HHSWvRhm4=\n"
    "-----END CERTIFICATE-----";

static int valid_fd(int fd) { return fd >= 0 && fcntl(fd, F_GETFD) != -1; }

/* ---- com.velrino.vpnsdk.log.LogController ---- */

JNIEXPORT jobject FN(vpnsdk_log_LogController, getLogTopicsNative)(JNIEnv *env, jclass c) {
    jclass list = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, list, (*env)->GetMethodID(env, list, "<init>", "()V"));
}
JNIEXPORT void FN(vpnsdk_log_LogController, setLogDir)(JNIEnv *env, jclass c, jstring dir) {
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    pthread_mutex_lock(&lock);
    snprintf(log_dir, sizeof log_dir, "%s", s);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, dir, s);
}
JNIEXPORT void FN(vpnsdk_log_LogController, init)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(vpnsdk_log_LogController, logToFile)(JNIEnv *env, jclass c, jint level, jstring msg) {
    if (msg == NULL) return;
    const char *s = (*env)->GetStringUTFChars(env, msg, NULL);
    pthread_mutex_lock(&lock);
    if (file_log_enabled && log_dir[0] && level <= file_log_level) {
        char path[1100];
        snprintf(path, sizeof path, "%s/urlr_sdk.log", log_dir);
        FILE *f = fopen(path, "a");
        if (f) {
            char when[32];
            time_t now = time(NULL);
            strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
            fprintf(f, "%s %c %s\n", when, "?EWIDV"[level >= 1 && level <= 5 ? level : 0], s);
            fclose(f);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, msg, s);
}
JNIEXPORT void FN(vpnsdk_log_LogController, setLogListener)(JNIEnv *env, jclass c, jobject l) {
    pthread_mutex_lock(&lock);
    if (log_listener) (*env)->DeleteGlobalRef(env, log_listener);
    log_listener = l ? (*env)->NewGlobalRef(env, l) : NULL;
    pthread_mutex_unlock(&lock);
}
JNIEXPORT void FN(vpnsdk_log_LogController, setLogLevel)(JNIEnv *env, jclass c, jint l) { log_level = l; }
JNIEXPORT jint FN(vpnsdk_log_LogController, getLogLevel)(JNIEnv *env, jclass c) { return log_level; }
JNIEXPORT void FN(vpnsdk_log_LogController, setFileLogLevel)(JNIEnv *env, jclass c, jint l) { file_log_level = l; }
JNIEXPORT void FN(vpnsdk_log_LogController, setFileLoggerEnableNative)(JNIEnv *env, jclass c, jboolean on) {
    pthread_mutex_lock(&lock);
    file_log_enabled = on;
    pthread_mutex_unlock(&lock);
}
JNIEXPORT jint FN(vpnsdk_log_LogController, getProcessFromUPDPort)(JNIEnv *env, jclass c, jint port) { return -1; }
JNIEXPORT void FN(vpnsdk_log_LogController, setBroadcastIPs)(JNIEnv *env, jclass c, jintArray a) {}
JNIEXPORT jstring FN(vpnsdk_log_LogController, getLogHash)(JNIEnv *env, jclass c, jstring u) { return NULL; }
/* getLogTopicsNative lists no topic, so LogController never asks about one */
JNIEXPORT void FN(vpnsdk_log_LogController, enableTopicNative)(JNIEnv *env, jclass c, jstring t) {}
JNIEXPORT void FN(vpnsdk_log_LogController, disableTopicNative)(JNIEnv *env, jclass c, jstring t) {}
JNIEXPORT jboolean FN(vpnsdk_log_LogController, isTopicEnabledNative)(JNIEnv *env, jclass c, jstring t) { return JNI_FALSE; }

/* ---- com.velrino.vpnsdk.dns.DnsResponder ---- */

JNIEXPORT jboolean FN(vpnsdk_dns_DnsResponder, init)(JNIEnv *env, jobject o, jint fd, jobject resolver, jstring dns, jintArray blockIp) {
    connected = 1;
    return valid_fd(fd);
}
JNIEXPORT jboolean FN(vpnsdk_dns_DnsResponder, init2)(JNIEnv *env, jobject o, jintArray fds, jobject resolver, jstring dns, jintArray blockIp) {
    jint f[2];
    if (fds == NULL || (*env)->GetArrayLength(env, fds) != 2) return JNI_FALSE;
    (*env)->GetIntArrayRegion(env, fds, 0, 2, f);
    connected = 1;
    return valid_fd(f[0]) && valid_fd(f[1]);
}
JNIEXPORT jboolean FN(vpnsdk_dns_DnsResponder, stop)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean FN(vpnsdk_dns_DnsResponder, release)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setSdk)(JNIEnv *env, jobject o, jint sdk) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, cleanCertificatesCache)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setDataPath)(JNIEnv *env, jclass c, jstring p) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setBlockPages)(JNIEnv *env, jclass c, jobject assets, jstring a, jstring b,
        jstring d, jstring e, jstring f, jstring g, jstring h, jstring i) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setCustomerID)(JNIEnv *env, jclass c, jstring id) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setCountryInfo)(JNIEnv *env, jclass c, jstring iso, jstring lang) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, connected)(JNIEnv *env, jobject o) { connected = 1; }
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, connectionLost)(JNIEnv *env, jobject o) { connected = 0; }
JNIEXPORT jboolean FN(vpnsdk_dns_DnsResponder, isConnected)(JNIEnv *env, jobject o) { return connected; }
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setBlockedPageIP)(JNIEnv *env, jobject o, jintArray a) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setBlockedNetworks)(JNIEnv *env, jobject o, jintArray a) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setLocalizedCategories)(JNIEnv *env, jclass c, jintArray ids, jobjectArray names) {}
/* the engine would create a root named after cn; the stand-in has one fixed certificate */
JNIEXPORT jstring FN(vpnsdk_dns_DnsResponder, getRootCA)(JNIEnv *env, jclass c, jstring cn) {
    return (*env)->NewStringUTF(env, ROOT_CA);
}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setAllowedTtl)(JNIEnv *env, jobject o, jint ttl) {}
JNIEXPORT jint FN(vpnsdk_dns_DnsResponder, getMTU)(JNIEnv *env, jclass c) { return 1500; }
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setDeviceCertificatesArray)(JNIEnv *env, jclass c, jobjectArray certs, jstring p) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setOurPackageUID)(JNIEnv *env, jclass c, jint uid) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setPackages)(JNIEnv *env, jclass c, jobjectArray names, jintArray uids) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setDeviceCertificatesFromAssets)(JNIEnv *env, jclass c, jobject assets, jstring p) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setSSLInspectionApplications)(JNIEnv *env, jclass c, jintArray uids) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, enableSSLInspection)(JNIEnv *env, jobject o, jboolean on) {}
JNIEXPORT void FN(vpnsdk_dns_DnsResponder, setStuckDetectionParams)(JNIEnv *env, jobject o, jint a, jint b, jint d, jboolean e) {}

/* ---- com.velrino.urlrsdk.model.Policy, manager.URLFInfo ---- */

JNIEXPORT void FN(urlrsdk_model_Policy, setPolicy)(JNIEnv *env, jclass c, jintArray a, jobjectArray b, jobjectArray d,
        jintArray e, jobjectArray f, jobjectArray g, jlong age, jboolean zp, jboolean sb, jintArray h, jintArray i) {}
JNIEXPORT void FN(urlrsdk_model_Policy, setDownloadMaxRisk)(JNIEnv *env, jclass c, jint risk) {}
JNIEXPORT void FN(urlrsdk_model_Policy, setSSLPolicy)(JNIEnv *env, jclass c, jboolean a, jboolean b, jboolean d, jboolean e,
        jboolean f, jintArray g, jobjectArray h, jobjectArray i, jintArray j, jintArray k, jobjectArray l, jobjectArray m,
        jstring ca, jstring key) {}
JNIEXPORT void FN(urlrsdk_model_Policy, setAppDownloadPolicy)(JNIEnv *env, jclass c, jint mode, jobjectArray w, jobjectArray b) {}
JNIEXPORT void FN(urlrsdk_manager_URLFInfo, setReputationKey)(JNIEnv *env, jclass c, jstring k) {}
JNIEXPORT void FN(urlrsdk_manager_URLFInfo, cleanUrlrInfo)(JNIEnv *env, jclass c, jlong before) {}

/* ---- block and inspection history: nothing is filtered, so both stay empty ---- */

JNIEXPORT void FN(urlrsdk_model_UrlrStatistics, cleanUrlrBlocks)(JNIEnv *env, jclass c, jlong before) {}
JNIEXPORT jstring FN(urlrsdk_model_UrlrStatistics, getUrlrBlockByID)(JNIEnv *env, jclass c, jlong id) { return NULL; }
JNIEXPORT jlong FN(urlrsdk_model_UrlrStatistics, getUrlrBlocksCount)(JNIEnv *env, jclass c, jlong after) { return 0; }
JNIEXPORT jstring FN(urlrsdk_model_UrlrStatistics, getUrlrBlocks)(JNIEnv *env, jclass c, jlong after) {
    return (*env)->NewStringUTF(env, "[]");
}
JNIEXPORT void FN(urlrsdk_model_UrlrStatistics, setQuietPeriod)(JNIEnv *env, jclass c, jlong ms) {}
JNIEXPORT jlong FN(urlrsdk_model_UrlrInspections, getUrlrInspectionsCount)(JNIEnv *env, jclass c, jlong after) { return 0; }
JNIEXPORT void FN(urlrsdk_model_UrlrInspections, cleanUrlrInspections)(JNIEnv *env, jclass c, jlong before) {}

/* ---- com.velrino.urlrsdk.ZeroPhishingManager: no Node.js engine is run ---- */

JNIEXPORT void FN(urlrsdk_ZeroPhishingManager, start)(JNIEnv *env, jclass c, jstring path) {}
JNIEXPORT void FN(urlrsdk_ZeroPhishingManager, stop)(JNIEnv *env, jclass c) {}

/* ---- com.velrino.vpnsdk.demuxer.TunnelSplitterManager: real pipes, no splitting ---- */

JNIEXPORT jboolean FN(vpnsdk_demuxer_TunnelSplitterManager, nativeInit)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean FN(vpnsdk_demuxer_TunnelSplitterManager, createPipe)(JNIEnv *env, jobject o, jintArray out) {
    int p[2];
    if (out == NULL || (*env)->GetArrayLength(env, out) != 2 || pipe(p) != 0) return JNI_FALSE;
    jint f[2] = {p[0], p[1]};
    (*env)->SetIntArrayRegion(env, out, 0, 2, f);
    return JNI_TRUE;
}
JNIEXPORT jboolean FN(vpnsdk_demuxer_TunnelSplitterManager, startTunnelSplitter)(JNIEnv *env, jobject o, jint tun,
        jintArray vpn, jintArray stack, jobjectArray routes, jboolean blockQuic) { return JNI_FALSE; }
JNIEXPORT void FN(vpnsdk_demuxer_TunnelSplitterManager, nativeStop)(JNIEnv *env, jobject o) {}
JNIEXPORT void FN(vpnsdk_demuxer_TunnelSplitterManager, nativeRouteAllToStack)(JNIEnv *env, jobject o) {}
JNIEXPORT void FN(vpnsdk_demuxer_TunnelSplitterManager, nativeRouteWithVpn)(JNIEnv *env, jobject o) {}
JNIEXPORT void FN(vpnsdk_demuxer_TunnelSplitterManager, nativeSetTunFd)(JNIEnv *env, jobject o, jint fd) {}
JNIEXPORT void FN(vpnsdk_demuxer_TunnelSplitterManager, nativeRestart)(JNIEnv *env, jobject o) {}

/* ---- crash reporting: no handler is installed, so no dump is ever written ---- */

JNIEXPORT void FN(vpnsdk_utils_CrashLogUtils, initGoogleBreakpad)(JNIEnv *env, jclass c, jstring dir) {}
JNIEXPORT void FN(vpnsdk_utils_NativeUtils, crashTestCommon)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(vpnsdk_utils_NativeUtils, crashTestMainLib)(JNIEnv *env, jclass c) {}
