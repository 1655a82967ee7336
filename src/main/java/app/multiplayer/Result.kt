/*
 * One listener event: a delivered value, or a cancellation with an optional database error.
 */
package app.multiplayer

import com.google.firebase.database.DatabaseError

sealed class Result<out T > {
    data class DataChanged<T >(
            val data: T
    ) : Result<T > ()
    data class Cancelled<T >(val error: DatabaseError?) : Result<T>()
}
