package com.veldenix.tictactoe.utils

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import app.locale.AdIds
import app.locale.AppLog

/**
 * Binder module for native libs
 */
class Binder(private val context: Context) {

    /**
     * The library must be loaded before any external function below is called, or each call throws
     * UnsatisfiedLinkError.
     */
    init {
        try {
            System.loadLibrary("engine")
        } catch (e: UnsatisfiedLinkError) {
            // fall back to loading the library from the app's native library directory
            AppLog.logException(e)
            // A null directory would turn this path into "null/libengine.so".
            val nativeLibraryDir = getNativeLibraryDir(context)
            AppLog.logDebug(nativeLibraryDir.toString())
            // If this load also fails, the error escapes the constructor and the Binder is never
            // created.
            System.load("$nativeLibraryDir/libengine.so")
        }

        // Initializing ad ids with keys from the native library
        AdIds.unity = unity()
        AdIds.broadcastAccount = broadcastAccount()
        AdIds.broadcastTag = broadcastContainer()
        AdIds.broadcastImage = broadcastImage()
        AdIds.broadcastVideo = broadcastVideo()
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    fun getNativeLibraryDir(ctx: Context): String? {
        return ctx.applicationInfo.nativeLibraryDir
    }

    external fun unity(): String

    external fun artsCreator(): String

    external fun broadcastAccount(): String

    external fun broadcastContainer(): String

    external fun broadcastImage(): String

    external fun broadcastVideo(): String
}
