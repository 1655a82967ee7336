/*
 * Wraps the suspending TopicsManager.getTopics call so callers that cannot use coroutines get a
 * ListenableFuture instead; the static factory a returns null when no TopicsManager can be
 * obtained for the given context.
 */
package ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import gb.a1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import y.b_2

abstract class TopicsManagerFutures {
    companion object {
        @JvmStatic
        fun a(context: Context): TopicsManagerFutures? {
            // When TopicsManager.obtain yields null, the factory returns null rather than an
            // instance, so callers must null-check before calling getTopicsAsync.
            val topicsManager: TopicsManager =
                TopicsManager.obtain(context) ?: return null
            return Api33Ext4JavaImpl(topicsManager)
        }
    }

    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse?>?

    private class Api33Ext4JavaImpl(private val mTopicsManager: TopicsManager) :
        TopicsManagerFutures() {
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse?> {
            // getTopics runs in an async block on a fresh scope built from a1_2.c(), and b_2.c
            // receives the resulting Deferred and returns the future handed back to the caller.
            return b_2.c(
                CoroutineScope(a1_2.c())
                    .async { mTopicsManager.getTopics(request) }
            )
        }
    }
}
