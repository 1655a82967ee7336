/*
 * Holds an account request as four numbered fields that writeToParcel writes and
 * AccountRequestCreator reads back into the package-private constructor. The constructor fills in
 * the Account from the name when no Account is passed, so a request that carries only a name still
 * ends up with an Account.
 */
package app.auth.parcel;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

public class AccountRequest
        extends SafeParcelableBase {
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    final int versionCode;
    int flags;
    @Deprecated
    String accountName;
    Account account;

    AccountRequest(int versionCode, int flags, String accountName, Account account) {
        this.versionCode = versionCode;
        this.flags = flags;
        this.accountName = accountName;
        // Builds the account from the name when only the name is given
        if ((account == null) && (!TextUtils.isEmpty(accountName))) {
            // For example, a null account with name "player1" gives an Account named "player1"
            // with the fixed type, while a null or empty name leaves account null.
            this.account = new Account(accountName, "com.google");
        } else {
            this.account = account;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int writeFlags) {
        // The position from beginHeader must be handed to finishHeader after every field is
        // written, and field numbers 1 to 4 must match the case labels in AccountRequestCreator.
        int headerPosition = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.versionCode);
        ParcelWriter.writeInt(parcel, 2, this.flags);
        ParcelWriter.writeString(parcel, 3, this.accountName, false);
        ParcelWriter.writeParcelable(parcel, 4, this.account, writeFlags, false);
        ParcelWriter.finishHeader(parcel, headerPosition);
    }
}
