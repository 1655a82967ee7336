/*
 * Tracks the device's default network through a ConnectivityManager callback and exposes whether
 * it is usable as a Boolean StateFlow. The callbacks fold each event into one immutable CurrentNet
 * snapshot held in a MutableStateFlow, and observeConnected maps every snapshot through
 * isUsableState. startListening must run before any true value can appear, because a snapshot with
 * isListening false is never usable. stopListening unregisters the same callback instance.
 */
package app.netstate

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import logging.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Класс обработчика состояния сети
 */
class NetConnectionObserverHandler(
    private val context: Context,
    private val coroutineScope: CoroutineScope
) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = NetCallback()
    /**
     * MutableStateFlow skips a value equal to the current one, so a callback that leaves the data
     * class unchanged produces no emission.
     */
    private val stateFlow = MutableStateFlow(initialState())

    private fun initialState() =
        CurrentNet(
            isListening = false,
            networkCapabilities = null,
            isAvailable = false,
            isBlocked = false
        )

    /**
     * All four conditions must hold. For example, an available and unblocked network still maps to
     * false until its capabilities are reported and include validation.
     */
    private fun isUsableState(state: CurrentNet) =
        state.isListening && state.isAvailable && !state.isBlocked && state.networkCapabilities.hasInternetCapability()

    /**
     * Needs both the internet and validated capabilities plus a Wi-Fi, cellular, VPN or Ethernet
     * transport; a null receiver gives false.
     */
    private fun NetworkCapabilities?.hasInternetCapability(): Boolean {
        return this != null && hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                && (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }


    private data class CurrentNet(
        val isListening: Boolean,
        val networkCapabilities: NetworkCapabilities?,
        val isAvailable: Boolean,
        val isBlocked: Boolean
    )

    /**
     * Each call builds a new shared flow that collects the source only while it has subscribers.
     * Its start value comes from the snapshot at call time, and as a StateFlow it passes on only
     * changes of the Boolean.
     */
    fun observeConnected(): StateFlow<Boolean> =
        NetStateFlow(stateFlow).stateIn(
            coroutineScope,
            SharingStarted.WhileSubscribed(),
            isUsableState(stateFlow.value)
        )

    fun startListening() {
        Log2.d("startListenNetworkState: ${stateFlow.value}")
        if (stateFlow.value.isListening) return

        /**
         * Clears any fields left from a previous session before the callback is registered, so
         * stale capabilities cannot make the new session usable.
         */
        stateFlow.update { initialState().copy(isListening = true) }
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    fun stopListening() {
        Log2.d("stopListenNetworkState: ${stateFlow.value}")
        if (!stateFlow.value.isListening) return

        // The other fields are kept, but with isListening false every collector now receives
        // false.
        stateFlow.update { it.copy(isListening = false) }
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Флоу конвертер состояния сети
     */
    private inner class NetStateFlow(private val source: Flow<CurrentNet>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(NetStateFlowCollector(collector))
        }

        private inner class NetStateFlowCollector(private val collector: FlowCollector<Boolean>) :
            FlowCollector<CurrentNet>
        {
            override suspend fun emit(value: CurrentNet) {
                collector.emit(isUsableState(value))
            }

        }

    }

    /**
     * Класс обратных колбэков состояния соединения с сетью
     */
    private inner class NetCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            stateFlow.update { it.copy(networkCapabilities = networkCapabilities) }
        }

        override fun onAvailable(network: Network) {
            stateFlow.update { it.copy(isAvailable = true) }
        }

        override fun onUnavailable() {
            // Capabilities are cleared together with availability, so a later onAvailable alone
            // does not restore usability until fresh capabilities arrive.
            stateFlow.update { it.copy(isAvailable = false, networkCapabilities = null) }
        }

        override fun onLost(network: Network) {
            stateFlow.update { it.copy(isAvailable = false, networkCapabilities = null) }
        }

        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            stateFlow.update { it.copy(isBlocked = blocked) }
        }
    }

}
