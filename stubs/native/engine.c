/*
 * Stand-in for the native library libengine behind com.veldenix.tictactoe.utils.Binder: the real
 * one hands out the ad keys and the asset data path; this one answers each call with an empty
 * string.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_com_veldenix_tictactoe_utils_Binder_unity(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_veldenix_tictactoe_utils_Binder_artsCreator(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_veldenix_tictactoe_utils_Binder_broadcastAccount(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_veldenix_tictactoe_utils_Binder_broadcastContainer(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_veldenix_tictactoe_utils_Binder_broadcastImage(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_veldenix_tictactoe_utils_Binder_broadcastVideo(JNIEnv *env, jobject self) { return empty(env); }
