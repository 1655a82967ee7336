/*
 * Rebuilds a LeaderboardScore from a parcel. It reads field 1 as an int version and fields 2 and 3
 * into the longs rawScore and timestamp, passing other field numbers to L, until the parcel
 * reaches the end bound.
 */
package app.games;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LeaderboardScoreCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        long timestamp = 0L;
        int versionCode = 0;
        long rawScore = 0L;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            switch (SafeParcelReader.w(header)) {
                case 1:
                    versionCode = SafeParcelReader.F(parcel, header);
                    break;
                case 2:
                    rawScore = SafeParcelReader.H(parcel, header);
                    break;
                case 3:
                    timestamp = SafeParcelReader.H(parcel, header);
                    break;
                default:
                    SafeParcelReader.L(parcel, header);
                    break;
            }
        }
        SafeParcelReader.v(parcel, end);
        // Argument order is version, rawScore, timestamp, matching field numbers 1 to 3. A field
        // missing from the parcel stays 0.
        return new LeaderboardScore(versionCode, rawScore, timestamp);

    }

    @Override
    public final Object[] newArray(int size) {
        return new LeaderboardScore[size];
    }

}
