package com.veldenix.shared.corebridge

import com.veldenix.shared.sam.CallbackResult

class NetConnectionObserverInfo<T : Any>(
    val observerType: T,
    val notifyOnlyOnNetworkEnabled: Boolean = false,
    val notifyMinIntervalInSeconds: Int = 5,
    val callbackResult: CallbackResult<Boolean>
) {
    // Used to distinguish and locate the proper NetConnectionObserverInfo in the collection
    fun getKey(): T = observerType

    /**
     * Equality compares the keys, so a collection can be searched with any info of the same
     * observerType.
     */
    override fun equals(other: Any?): Boolean = other is NetConnectionObserverInfo<*> && getKey() == other.getKey()

    /**
     * The hash comes from observerType alone, so hash lookups by that value land in the same
     * bucket as this instance.
     */
    override fun hashCode(): Int = getKey().hashCode()
}
