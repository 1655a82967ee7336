/*
 * An Entity that is also Parcelable and reports a count of entries.
 */
package app.games;

import android.os.Parcelable;

import data.Entity;

public interface ParcelableEntity extends Entity<ParcelableEntity>, Parcelable {
    int getEntryCount();
}
