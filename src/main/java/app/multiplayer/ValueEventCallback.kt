/*
 * Forwards one reference's value events into a callbackFlow channel as Result items. It closes the
 * channel when the flow is no longer active or when a cancellation is fatal.
 */
package app.multiplayer

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.isActive
import app.rooms.RoomObserverType
import logging.Log2

internal class ValueEventCallback(
        private val channel: ProducerScope<Result<DataSnapshot>>,
        private val source: RoomObserverType
) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        if (!channel.isActive) {
            channel.close()
        } else {
            channel.trySendBlocking(Result.Cancelled(error))
            // A non-fatal cancellation, such as a network drop, is sent but leaves the channel
            // open, so later data changes still reach the collector.
            if (isFatalError(source, error)) {
                channel.close()
            }
        }
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (!channel.isActive) {
            channel.close()
        } else {
            val result = channel.trySendBlocking(Result.DataChanged(dataSnapshot))
            if (result.isFailure) {
                Log2.exception(result.exceptionOrNull())
            }
        }
    }
}
