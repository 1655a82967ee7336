/*
 * Reads an AuthResult from a parcel as six numbered fields, looping until the parcel position
 * reaches the end bound. It then builds the result from the collected values.
 */
package app.auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        long id2 = 0;
        String encryptedId = null;
        String accountEmail = null;
        int flow = 0;
        int resultCode = 0;

        int versionCode = 0;
        // Each case ends with continue, which returns to the while test just as break would. A
        // field the parcel lacks keeps its starting 0 or null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            // Field 2 goes into the long id2, fields 1, 4 and 5 are ints, and fields 3 and 6 are
            // strings.
            switch (SafeParcelReader.w(header)) {
                case 1:
                    versionCode = SafeParcelReader.F(parcel, header);
                    continue;
                case 2:
                    id2 = SafeParcelReader.H(parcel, header);
                    continue;
                case 3:
                    encryptedId = SafeParcelReader.q(parcel, header);
                    continue;
                case 4:
                    resultCode = SafeParcelReader.F(parcel, header);
                    continue;
                case 5:
                    flow = SafeParcelReader.F(parcel, header);
                    continue;
                case 6:
                    accountEmail = SafeParcelReader.q(parcel, header);
                    continue;
                default:
                    SafeParcelReader.L(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.v(parcel, end);
        // Arguments follow field numbers 1 to 6 in order, so resultCode (field 4) comes before
        // flow (field 5).
        return new AuthResult(versionCode, id2, encryptedId, resultCode, flow, accountEmail);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthResult[size];
    }
}
