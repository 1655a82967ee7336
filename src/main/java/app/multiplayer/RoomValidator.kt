/*
 * Reports whether a room has a null value in any public field annotated RequiredForShow, checking
 * the fields by reflection.
 */
package app.multiplayer

import com.veldenix.shared.multiplayer.data.RequiredForShow
import com.veldenix.shared.multiplayer.data.db.Room

object RoomValidator {
fun hasMissingRequiredFields(room: Room): Boolean {
    return room.javaClass.fields
            .filter { it.isAnnotationPresent(RequiredForShow::class.java) }
            .any { it.get(room) == null }
}
}
