/*
 * The states a room can be in, including one for when a user has left.
 */
package com.veldenix.shared.multiplayer.data;

public enum Status {
    ACTIVE,
    WAITING,
    READY_TO_START,
    USER_LEFT,
}
