/*
 * Stand-in for libengineInitializer, the DJ engine's native initializer library that
 * MusicService loads in its static block. It implements the three native methods of
 * MusicService$MusicDjMixInitializer and nothing more. There is no DJ engine here, so there is
 * nothing to initialise and no remote media service is configured.
 */
#include <jni.h>

/* void doInitialisation(): the engine-side set-up it stands for has no engine to set up. */
JNIEXPORT void JNICALL
Java_com_cyrero_music5_services_MusicService_00024MusicDjMixInitializer_doInitialisation(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
}

/* String[][] getRemoteMediaConfiguration(): one row per configured remote service; none here. */
JNIEXPORT jobjectArray JNICALL
Java_com_cyrero_music5_services_MusicService_00024MusicDjMixInitializer_getRemoteMediaConfiguration(JNIEnv *env, jobject self)
{
    (void) self;
    jclass rowClass = (*env)->FindClass(env, "[Ljava/lang/String;");
    if (rowClass == NULL) {
        return NULL;
    }
    return (*env)->NewObjectArray(env, 0, rowClass, NULL);
}

/* String getUniqueAppId(): the application's package name, read from the initializer's context. */
JNIEXPORT jstring JNICALL
Java_com_cyrero_music5_services_MusicService_00024MusicDjMixInitializer_getUniqueAppId(JNIEnv *env, jobject self)
{
    jclass selfClass = (*env)->GetObjectClass(env, self);
    jfieldID contextField = (*env)->GetFieldID(env, selfClass, "context", "Landroid/content/Context;");
    if (contextField == NULL) {
        return NULL;
    }
    jobject context = (*env)->GetObjectField(env, self, contextField);
    if (context == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
    if (getPackageName == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
}
