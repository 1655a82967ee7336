/*
 * Connects database callbacks to coroutines and sorts database errors by kind. The write helpers
 * suspend until the database task finishes and return success as a Boolean. valueEventFlow turns a
 * reference's value listener into a Flow fed by ValueEventCallback, and retries it on I/O or
 * database exceptions. isFatalError decides whether that callback closes the stream. reportError
 * passes an error kind to the shared MultiplayerState listener.
 */
package app.multiplayer

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import model.ErrorKind
import app.rooms.RoomObserverType
import logging.Log2

/**
 * A non-null error is fatal unless it is a disconnect or network error, so NETWORK_ERROR gives
 * false and PERMISSION_DENIED gives true. With a null error, only the ROOMS source counts as
 * non-fatal.
 */
fun isFatalError(multiPlayerSource: RoomObserverType, error: DatabaseError?): Boolean {
    if (error != null) {
        return !(setOf(
                DatabaseError.DISCONNECTED,
                DatabaseError.NETWORK_ERROR
        ).contains(error.code)
                )
    } else {
        return !setOf(RoomObserverType.ROOMS).contains(multiPlayerSource)
    }
}

/**
 * Codes not listed here fall through to OTHER, and a null error reports UNKNOWN.
 */
fun reportError(multiPlayerSource: RoomObserverType, error: DatabaseError?) {
    if (error != null) {
        when (error.code) {
            in setOf(DatabaseError.DISCONNECTED, DatabaseError.NETWORK_ERROR) -> {
                MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.NO_NETWORK)
            }
            in setOf(DatabaseError.EXPIRED_TOKEN, DatabaseError.INVALID_TOKEN) -> {
                MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.NEW_AUTH_REQUIRED)
            }
            DatabaseError.UNAVAILABLE -> {
                MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.UNAVAILABLE)
            }
            DatabaseError.UNKNOWN_ERROR -> {
                MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.UNKNOWN)
            }
            DatabaseError.OPERATION_FAILED -> {

                MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.OPERATION_FAILED)
            }
            else -> {
                MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.OTHER)
            }
        }
    } else {
        MultiplayerState.listener.onError(multiPlayerSource, ErrorKind.UNKNOWN)
    }
}

/**
 * Failures are logged and return false instead of throwing, so callers must check the Boolean.
 */
suspend fun <T> DatabaseReference.setValueBlocking(value: T?) = suspendCancellableCoroutine<Boolean> { cont ->
    setValue(value)
            .addOnSuccessListener {
                cont.resume(true)
            }
            .addOnFailureListener { exception ->
                Log2.error("setValueBlocking: $exception")
                cont.resume(false)
            }
}

/**
 * Same pattern as setValueBlocking, for a partial update where each map key names a child path.
 */
suspend fun DatabaseReference.updateChildrenBlocking(value: Map<String, Any?>) = suspendCancellableCoroutine<Boolean> { cont ->
    updateChildren(value)
            .addOnSuccessListener {
                cont.resume(true)
            }
            .addOnFailureListener { exception ->
                Log2.error("setValueBlocking: $exception")
                cont.resume(false)
            }
}

suspend fun DatabaseReference.valueEventFlow(source: RoomObserverType): Flow<Result<DataSnapshot>> {
    return callbackFlow {
        var vel: ValueEventListener? = null
        try {
            vel = ValueEventCallback(this, source)
            addValueEventListener(vel)
        } catch (e : CancellationException) {
            Log2.error("valueEventFlow CANCELLED BY COROUTINE: $e")
            close()
        }
        // Suspends until the channel closes or collection stops, then removes the listener so no
        // more callbacks reach a dead channel.
        awaitClose {
            Log2.debug("valueEventFlow awaitClose, RM listener")
            vel?.let { removeEventListener(it) }
        }
    }
            .retryWhen { cause, attempt ->
                Log2.debug("valueEventFlow retryWhen attempt=$attempt, cause=$cause")
                // attempt starts at 0, so this allows three retries, each after a 3 s pause. Each
                // retry reruns callbackFlow with a fresh listener. A fourth failure, or any other
                // cause, reaches the collector. A plain close() ends the flow without a retry.
                if ((cause is IOException || cause is DatabaseException) && attempt < 3) {
                    delay(3000L)
                    true
                } else
                    false
            }
}
