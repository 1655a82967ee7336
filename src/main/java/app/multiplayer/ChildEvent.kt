/*
 * Typed events for database child callbacks: added, changed and removed carry a result of T, and
 * cancellation carries a nullable DatabaseError.
 */
package app.multiplayer

import com.google.firebase.database.DatabaseError

sealed class ChildEvent<T> {
    data class Cancelled<T>(val error: DatabaseError?) : ChildEvent<T>()
    data class ChildAdded<T>(val result: T) : ChildEvent<T>()
    data class ChildChanged<T>(val result: T) : ChildEvent<T>()
    data class ChildRemoved<T>(val result: T) : ChildEvent<T>()
}
