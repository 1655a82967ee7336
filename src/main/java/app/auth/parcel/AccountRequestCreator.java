/*
 * Rebuilds an AccountRequest from a parcel by reading numbered fields until the parcel position
 * reaches the end bound. It then calls the same constructor the object uses, so a parcel holding
 * only a name still yields a request with an Account.
 */
package app.auth.parcel;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AccountRequestCreator
        implements Parcelable.Creator {
    public AccountRequestCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        int flags = 0;
        int versionCode = 0;
        String accountName = null;
        Account account = null;

        // Fields may arrive in any order, and each case number matches the number
        // AccountRequest.writeToParcel uses. A field absent from the parcel keeps its starting
        // value of 0 or null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            switch (SafeParcelReader.w(header)) {
                case 1:
                    versionCode = SafeParcelReader.F(parcel, header);
                    break;
                case 2:
                    flags = SafeParcelReader.F(parcel, header);
                    break;
                case 3:
                    accountName = SafeParcelReader.q(parcel, header);
                    break;
                case 4:
                    account = SafeParcelReader.p(parcel, header, Account.CREATOR);
                    break;
                default:
                    // Field numbers other than 1 to 4 are passed to L and are not stored, so the
                    // loop keeps going.
                    SafeParcelReader.L(parcel, header);
            }
        }

        SafeParcelReader.v(parcel, end);
        return new AccountRequest(versionCode, flags, accountName, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountRequest[size];
    }
}
