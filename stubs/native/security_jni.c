/*
 * Stand-in for the native library security-jni, which is not in the repository. It returns names
 * of its own: the database file, the provider authority that AndroidManifest.xml declares, the two
 * content URIs that DesktopContentProvider's UriMatcher serves, and the gateway server, read from
 * the JVM setting lcts.server (default localhost).
 */
#include <jni.h>

#define AUTHORITY "com.yunos.tv.launchercust.lcts"

JNIEXPORT jstring JNICALL Java_com_yunos_tv_launchercust_db_DBHelper_aFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "lcts.db");
}

JNIEXPORT jstring JNICALL Java_com_yunos_tv_launchercust_db_DBHelper_bFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, AUTHORITY);
}

JNIEXPORT jstring JNICALL Java_com_yunos_tv_launchercust_db_DBHelper_cFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "content://" AUTHORITY "/lcts/recommends");
}

JNIEXPORT jstring JNICALL Java_com_yunos_tv_launchercust_db_DBHelper_dFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "content://" AUTHORITY "/lcts/labels");
}

JNIEXPORT jstring JNICALL Java_com_yunos_tv_launchercust_constants_CommonConstants_serverFromJNI(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "lcts.server"), (*env)->NewStringUTF(env, "localhost"));
}
