/*
 * Rebuilds a ScopeList from a parcel. It reads field 1 as the version and field 2 as a list,
 * ignores other field numbers, and passes both values to the ScopeList constructor once the end
 * bound is reached.
 */
package app.auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ScopeListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        int versionCode = 0;
        // Stays null when the parcel has no field 2, and that null is handed to the ScopeList
        // constructor.
        ArrayList scopes = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            switch (SafeParcelReader.w(header)) {
                case 1:
                    versionCode = SafeParcelReader.F(parcel, header);
                    break;
                case 2:
                    scopes = SafeParcelReader.u(parcel, header, AuthResult.CREATOR);
                    break;
                default:
                    SafeParcelReader.L(parcel, header);
                    break;
            }
        }
        SafeParcelReader.v(parcel, end);
        return new ScopeList(versionCode, scopes);

    }

    @Override
    public final Object[] newArray(int size) {
        return new ScopeList[size];
    }
}
