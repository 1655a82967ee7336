/*
 * Wraps Firebase Remote Config for the app. The constructor obtains the instance, fetchConfig
 * starts a fetch-and-activate, and the completion callback reads six keys and forwards each one to
 * the listener along with the new state. The instance, the status and the retry counter are shared
 * by these methods, and fetchConfig does nothing useful unless initialization has succeeded first.
 * The listener field is still null while the constructor runs, so a failure during construction
 * reaches no listener.
 */
package app.config

import logging.Log2
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.remoteconfig.RemoteConfigListener
import app.remoteconfig.RemoteConfigState as RemoteConfigStatus

class RemoteConfigManager {
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var status: RemoteConfigStatus = RemoteConfigStatus.NOT_INITIALIZED
    private var listener: RemoteConfigListener? = null
    private var retryCount: Int = 0

    init {
        Log2.debug("RemoteConfig Constructor INIT")
        initRemoteConfig()
    }


    fun fetchConfig() {
        val rc = remoteConfig
        // If initialization failed or never ran, the state is forced to NOT_INITIALIZED and
        // reported. This method does not reinitialize, so initRemoteConfig must succeed before a
        // later fetch can proceed.
        if (rc == null || status == RemoteConfigStatus.NOT_INITIALIZED) {
            status = RemoteConfigStatus.NOT_INITIALIZED
            listener?.onStateChanged(status)
            return
        }
        // The counter rises on every call that gets past the guard above and is reset when a fetch
        // succeeds. Only three calls since the last success reach fetchAndActivate; later calls
        // return without notifying the listener.
        if (retryCount++ >= 3) return
        // fetchAndActivate is asynchronous, so the status changes only when the completion
        // callback runs. The catch covers only exceptions thrown while starting the request; an
        // unsuccessful fetch arrives through handleFetchResult.
        try {
            rc.fetchAndActivate()
                .addOnCompleteListener { task -> handleFetchResult(task) }
        } catch (e: Exception) {
            status = RemoteConfigStatus.FAILED
            listener?.onStateChanged(status)
            Log2.error(e)
        }
    }

    /**
     * Runs for both successful and failed tasks. On success it reads every value first, resets the
     * retry budget, and then notifies the listener: the state comes first and each config value
     * follows. On failure only FAILED is reported, and retryCount is left unchanged, so the failed
     * call still counts toward the limit.
     */
    private fun handleFetchResult(task: Task<*>) {
        if (task.isSuccessful) {
            val rc = remoteConfig!!
            val isShowRecommendApp = rc.getBoolean("isShowRecommendedApp")
            val adSourcesPriority = rc.getString("adSourcesPriority")
            val multiPlayerNetLimitsConfig = rc.getString("multiPlayerNetLimitsConfig")
            val rateLimitsConfig = rc.getString("rateLimitsConfig")
            val links = rc.getString("links")
            val generalConfig = rc.getString("generalConfig")

            status = RemoteConfigStatus.SUCCEED
            retryCount = 0
            listener?.apply {
                onStateChanged(status)
                onShowRecommendAppServerChanged(isShowRecommendApp)
                onAdSourcesWithPriority(adSourcesPriority)
                onNetLimitsConfig(multiPlayerNetLimitsConfig)
                onRateLimitsConfig(rateLimitsConfig)
                onLinksConfig(links)
                onConfigData(generalConfig)
            }
        } else {
            status = RemoteConfigStatus.FAILED
            listener?.onStateChanged(status)
            Log2.debug("RemoteConfig: isShowRecommendApp failed task")
        }
    }

    fun initRemoteConfig() {
        // Fetches the instance while remoteConfig is null or the status's enum ordinal precedes
        // INITIALIZED; any later status skips it. This depends on the declaration order of the
        // state enum.
        if (remoteConfig == null || status.ordinal < RemoteConfigStatus.INITIALIZED.ordinal) {
            Log2.debug("RemoteConfig init get Firebase.remoteConfig")
            try {
                // FirebaseApp.getInstance throws when the default app has not been initialized;
                // the catch turns that into NOT_INITIALIZED.
                remoteConfig = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance())
                status = RemoteConfigStatus.INITIALIZED
            } catch (e: Exception) {
                status = RemoteConfigStatus.NOT_INITIALIZED
                listener?.onStateChanged(status)
                Log2.error(e)
            }
        }
    }

    fun setListener(listener: RemoteConfigListener?) {
        this.listener = listener
    }
}
