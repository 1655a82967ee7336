/*
 * Three modes for observed rooms: show them, only store them, or disable them.
 */
package com.veldenix.shared.multiplayer.data;

public enum ObserveRoomsStatus {
    SHOW,
    ONLY_STORE,
    DISABLED
}
