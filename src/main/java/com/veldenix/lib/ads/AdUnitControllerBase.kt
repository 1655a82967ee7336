package com.veldenix.lib.ads

import adevents.Actor
import app.consent2.AdNetwork

/**
 * Base implementation of [Actor] for an ad-unit
 *
 * @property adUnitHandler is the object to which the ad-source events of this ad-unit are delegated
 *
 * @property adSource is an [AdNetwork] instance
 */
abstract class AdUnitControllerBase(
    val adUnitHandler: SceneManager,
    val adSource: AdNetwork
) : Actor {
    /**
     * [isReady] returns true when the corresponding ad-unit is ready
     */
    abstract val isReady: Boolean

    /**
     * [load] loads the corresponding ad-unit
     */
    abstract fun load()

    /**
     * [show] shows the corresponding ad-unit
     */
    abstract fun show()

    /**
     * [release] releases the ad-unit
     */
    abstract fun release()

    /**
     * [onAdSourceState] is just delegated source-event to the [adUnitHandler]
     */
    override fun onAdSourceState(adSource: AdNetwork, state: Boolean) =
        adUnitHandler.onAdSourceState(adSource, state)

    /**
     * [onAdSourceAction] is just delegated source-event to the [adUnitHandler]
     */
    override fun onAdSourceAction(adSource: AdNetwork, action: (() -> Unit)) =
        adUnitHandler.onAdSourceAction(adSource, action)

    /**
     * [loadIfNotReady] calls [load] method when [isReady] property is false
     */
    fun loadIfNotReady() {
        // The isReady check is the only guard here. While isReady stays false, each call reaches
        // load again. This includes calls made while an earlier load is still running, unless the
        // subclass's isReady already reports true by then. Callers that invoke this repeatedly,
        // for example on every screen return, rely on that subclass behaviour to avoid duplicate
        // load requests.
        if (!isReady) load()
    }

    /**
     * [onDestroy] is just delegated source-event to the [adUnitHandler]
     */
    open fun onDestroy() =
        adUnitHandler.onDestroy()

    /**
     * [onAdSourceLoaded] is just delegated source-event to the [adUnitHandler]
     */
    open fun onAdSourceLoaded(adSource: AdNetwork) =
        adUnitHandler.onAdSourceLoaded(adSource)

    /**
     * [onAdSourceShown] is just delegated source-event to the [adUnitHandler]
     */
    open fun onAdSourceShown(adSource: AdNetwork) =
        adUnitHandler.onAdSourceShown(adSource)

    /**
     * [onAdClosed] is just delegated source-event to the [adUnitHandler]
     */
    open fun onAdClosed() =
        adUnitHandler.onAdClosed()

    /**
     * [onAdClicked] is just delegated source-event to the [adUnitHandler]
     */
    open fun onAdClicked() =
        adUnitHandler.onAdClicked()
}
