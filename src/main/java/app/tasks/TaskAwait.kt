/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result, rethrows its
 * exception, or cancels when the task was cancelled.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * No token source is passed, so cancelling the coroutine does not cancel the task.
 */
suspend fun <T> Task<T>.await(): T =
    awaitTask<T>(this, null)


private suspend fun <T> awaitTask(task: Task<T>, source: CancellationTokenSource?): T {
    // fast path
    if (task.isComplete) {
        val e = task.exception
        // The exception is checked before isCanceled, so a failed task rethrows its own exception.
        return if (e == null) {
            if (task.isCanceled) {
                throw CancellationException("Task $task was cancelled normally.")
            } else {
                task.result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(ImmediateExecutor, OnCompleteListener { task ->
            val e = task.exception
            if (e == null) {
                if (task.isCanceled) {
                    // A cancelled task cancels the continuation, so the awaiting caller gets a
                    // CancellationException.
                    cont.cancel()
                } else {
                    cont.resume(task.result)
                }
            } else {
                cont.resumeWithException(e)
            }
        })

        // Only when a source is given does cancelling the coroutine also cancel the underlying
        // task.
        if (source != null) {
            cont.invokeOnCancellation {
                source.cancel()
            }
        }

    }
}
