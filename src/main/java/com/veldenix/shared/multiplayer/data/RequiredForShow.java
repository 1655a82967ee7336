package com.veldenix.shared.multiplayer.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation marks fields in {@link com.veldenix.shared.multiplayer.data.db.Room}
 * that are required for showing a room.
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredForShow {
}
