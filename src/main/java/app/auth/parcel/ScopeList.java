/*
 * Carries a versioned list that is written as field 1 (the version) and field 2 (a typed list),
 * and ScopeListCreator rebuilds it.
 */
package app.auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.t_2;

import java.util.List;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

public class ScopeList
        extends SafeParcelableBase {
    public static final Parcelable.Creator<ScopeList> CREATOR = new ScopeListCreator();
    final int versionCode;
    final List scopes;

    ScopeList(int versionCode, List scopes) {
        this.versionCode = versionCode;
        this.scopes = t_2.l(scopes);
    }

    @Override
    public void writeToParcel(Parcel parcel, int writeFlags) {
        // finishHeader needs the position returned here, so every field write must sit between the
        // two calls.
        int headerPosition = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.versionCode);
        ParcelWriter.writeTypedList(parcel, 2, this.scopes, false);
        ParcelWriter.finishHeader(parcel, headerPosition);
    }
}
