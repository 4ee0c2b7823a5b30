/*
 * Stand-in for the native library arsenal, the key store that com.gallarix.core.nativeapi.NativeApi
 * reads. nativeMethod gives the JSON of EncryptedData (dexKeySDK {key, iv}, encryptionKeySDK,
 * encryptionKey, goodAesKey) with hex keys made for this stand-in: they unlock no data of the
 * product (its encrypted data.dex included), only what is written with them here.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_gallarix_core_nativeapi_NativeApi_nativeMethod(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env,
        "{\"dexKeySDK\":{\"key\":\"bd0d6fad906c7c0572773f27a13708b8125e8f9b97758496b5c873cfb1a2f965\","
        "\"iv\":\"b8cb538dd9847c8af916b764c79814c5\"},"
        "\"encryptionKeySDK\":\"c6b9e896aade25678611041ba76720d35b79d7a477ee3c12861b7672cfd736ca\","
        "\"encryptionKey\":\"acbe0e2f61571d80be2846cc4be1c046f555d6cfd3b035ef57dc31e35ded8f24\","
        "\"goodAesKey\":\"a03a30d5aebea4204e5b46a8f280666c3bfb7f15b25925e4e05d3289b7a6b91a\"}");
}
