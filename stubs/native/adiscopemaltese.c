/*
 * Stand-in for libadiscopemaltese, the ad SDK's native library (maltese.NativeLib), which is not
 * in the tree. Its a000000 hands the reward request on to the SDK's own
 * core.reward.NetworkCallbackHandler.sendRewardRequest, with a maltese.NetworkCallbackAdapter over
 * the caller's callback: userId <- the user tag, unitId <- the unit, adId <- the video token,
 * rewardName <- the network, rewardQuantity <- the instance, extraData <- the trace id,
 * priceOption <- the flag, and the video end point unless r is false. The session's timestamp,
 * authorization and the media secret are not used here.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_fendabex_adiscope_maltese_NativeLib_a000000(
        JNIEnv *env, jobject self, jstring uid, jstring nw, jstring ins, jstring vt, jstring ui,
        jstring ud, jstring tm, jstring at, jstring st, jobject r, jint f, jobject callback) {
    jclass adapterClass = (*env)->FindClass(env, "com/fendabex/adiscope/maltese/NetworkCallbackAdapter");
    jclass handlerClass = (*env)->FindClass(env, "com/fendabex/adiscope/core/reward/NetworkCallbackHandler");
    if (adapterClass == NULL || handlerClass == NULL) return;
    jmethodID adapterInit = (*env)->GetMethodID(env, adapterClass, "<init>",
            "(Lcom/fendabex/adiscope/maltese/NativeLib$RewardCallback;)V");
    jmethodID send = (*env)->GetStaticMethodID(env, handlerClass, "sendRewardRequest",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;ZLcom/fendabex/adiscope/maltese/NetworkCallbackAdapter;)V");
    if (adapterInit == NULL || send == NULL) return;

    jboolean video = JNI_TRUE;
    if (r != NULL) {
        jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
        jmethodID booleanValue = (*env)->GetMethodID(env, booleanClass, "booleanValue", "()Z");
        video = (*env)->CallBooleanMethod(env, r, booleanValue);
    }
    char flag[16];
    snprintf(flag, sizeof flag, "%d", (int) f);

    jobject adapter = (*env)->NewObject(env, adapterClass, adapterInit, callback);
    (*env)->CallStaticVoidMethod(env, handlerClass, send, ud, uid, vt, nw, ins, ui,
            (*env)->NewStringUTF(env, flag), video, adapter);
}
