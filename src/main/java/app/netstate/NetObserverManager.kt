/*
 * Owns a coroutine scope and a NetConnectionObserverHandler and turns its usable-network flow into
 * callbacks for registered observers. On each true value it also starts the purchase connection
 * and loads interstitial ads. start begins listening and collecting once, and stop clears the
 * observers, stops listening and cancels the collection job. Notifications respect each observer's
 * only-when-available flag and minimum interval.
 */
package app.netstate

import app.locale.AdType
import logging.Log2
import com.veldenix.shared.corebridge.NetConnectionObserverInfo
import com.veldenix.tictactoe.AndroidLauncher
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import purchase.PurchaseManager
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class NetObserverManager(
    private val activity: AndroidLauncher
) : CoroutineScope {

    private val supervisorJob: CompletableJob = SupervisorJob()

    /**
     * Marks when the previous network event was handled. It is shared by all observers, so each
     * interval is measured from the last event, not per observer, and it is written after each
     * notify pass.
     */
    private var lastNetState: TimeSource.Monotonic.ValueTimeMark? = null

    private val exceptionHandler = NetObserverExceptionHandler(CoroutineExceptionHandler)

    /**
     * Children run on Dispatchers.Default under a SupervisorJob, so a failing delayed notification
     * does not cancel the collection job or its siblings; failures go to the handler below.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Default + supervisorJob + exceptionHandler

    private val networkManager: NetConnectionObserverHandler =
        NetConnectionObserverHandler(activity.applicationContext, this)

    private val isNetworkEnabled = AtomicBoolean(false)
    private val isStarted = AtomicBoolean(false)

    /** Список наблюдателей за доступностью сети */
    private val observers = LinkedList<NetConnectionObserverInfo<*>>()

    /**
     * Метод для проверки минимального интервала между событиями
     * @param interval - интервал в секундах
     */
    private fun isIntervalElapsed(interval: Int): Boolean {
        // With no recorded event the interval counts as elapsed.
        return lastNetState?.let { it.plus(interval.seconds).hasPassedNow() } ?: true
    }

    /**
     * Метод нотификации наблюдателей о событии доступности сети
     * Учитывается настройка интервала и обработки событий только при наличии сети
     * @param netAvailable - состояние сети
     */
    private fun notifyObservers(netAvailable: Boolean) {
        // Copies the list under the lock so that callbacks run without holding it.
        val snapshot = synchronized(observers) { observers.toList() }
        val eventMark = TimeSource.Monotonic.markNow()
        snapshot.forEach {
            if ( !it.notifyOnlyOnNetworkEnabled || (it.notifyOnlyOnNetworkEnabled && netAvailable) ) {
                // lastNetState still holds the previous event at this point. For example, with a
                // 5-second interval, a change arriving 2 seconds after the last one fails this
                // check.
                if (isIntervalElapsed(it.notifyMinIntervalInSeconds)) {
                    Log2.d("notify observer: ${it.observerType} about isNetworkEnabled=$netAvailable")
                    it.callbackResult.onResult(netAvailable)
                } else launch {
                    // A change held back reaches the observer once its interval passes with no newer change.
                    delay(it.notifyMinIntervalInSeconds.seconds)
                    // Continuing the example, the deferred call runs at 7 seconds, a full interval
                    // after this event. It fires only if no newer event has replaced eventMark and
                    // the observer is still registered.
                    if (lastNetState == eventMark && synchronized(observers) { it in observers }) it.callbackResult.onResult(netAvailable)
                }
            }
        }
        lastNetState = eventMark
    }

    /**
     * Флаг доступности сети
     */
    fun getNetworkEnabled(): Boolean {
        return isNetworkEnabled.get()
    }

    fun getStartedFlag(): AtomicBoolean {
        return isStarted
    }

    /**
     * Метод отслеживания доступности соединения с сетью
     */
    fun start() {
        // getAndSet makes repeated calls return at once until stop clears the flag.
        if (isStarted.getAndSet(true)) return
        Log2.d("start network flow collect")

        networkManager.startListening()

        jobFlowCollect =
            networkManager.observeConnected().onEach { netAvailable ->
                isNetworkEnabled.set(netAvailable)
                if (netAvailable) {
                    PurchaseManager.startConnection()
                    // Skipped when the activity has no ad manager.
                    activity.adManager?.loadAds(setOf(AdType.INTERSTITIAL))
                }
                notifyObservers(netAvailable)
        }
        .distinctUntilChanged()
        .launchIn(this)
    }

    fun stop() {
        Log2.d("")
        isStarted.set(false)
        try {
            // Observers are dropped, so after a restart they must be added again.
            synchronized(observers) { observers.clear() }
            networkManager.stopListening()
            // If start was never called, the lateinit job is unset, and the exception raised here
            // is caught and logged below.
            jobFlowCollect.cancel()
        } catch (e: Exception) {
            Log2.exception(e)
        }
    }

    /**
     * Метод добавления наблюдателя
     */
    fun addObserver(observerInfo: NetConnectionObserverInfo<*>) {
        synchronized(observers) { observers.add(observerInfo) }
        // The new observer is told the current value at once, bypassing its availability flag and
        // interval.
        observerInfo.callbackResult.onResult(getNetworkEnabled())
    }

    /**
     * Удаление наблюдателя
     */
    fun removeObserver(observerInfo: NetConnectionObserverInfo<*>) {
        synchronized(observers) { observers.remove(observerInfo) }
    }

    /** Job для источника событий */
    private lateinit var jobFlowCollect: Job

    /**
     * Registered under the CoroutineExceptionHandler key, so it handles uncaught failures of
     * coroutines in this scope.
     */
    private class NetObserverExceptionHandler(
            key: CoroutineExceptionHandler.Key
        ) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log2.e("NetObserverManager CoroutineExceptionHandler: $context, $exception")
            Log2.exception(exception.cause)
        }
    }

}
