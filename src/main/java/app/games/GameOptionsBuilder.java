/*
 * Collects options for a games client and turns them into a GameOptions. Each setter stores one
 * value and returns the builder for chaining. build() reads the fields at call time, so a setter
 * call affects only builds made after it.
 */
package app.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.t_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import gamesclient.GamesConfig;

public final class GameOptionsBuilder {
    static {
        new AtomicInteger(0);
    }

    final ArrayList scopes;

    int flags;

    GoogleSignInAccount account;

    String serverClientId;

    GamesConfig gameOptions;

    GameOptionsBuilder(BuilderArg builderArg) {
        this.scopes = new ArrayList();
        // The flag set used when setFlags is never called; setFlags replaces it with a different
        // fixed set.
        flags = 4368;
        account = null;
        serverClientId = null;
        gameOptions = GamesConfig.DEFAULT;
    }

    public final GameOptionsBuilder setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
        return this;
    }

    public final GameOptionsBuilder setGameOptions(GamesConfig gameOptions) {
        this.gameOptions = t_2.l(gameOptions);
        return this;
    }

    public final GameOptionsBuilder setAccount(GoogleSignInAccount account) {
        this.account = account;
        return this;
    }


    // The argument is ignored; a fixed flag set is always applied.
    public final GameOptionsBuilder setFlags(int flags) {
        this.flags = 2101523;
        return this;
    }

    public final GameOptions build() {
        ArrayList scopes = this.scopes;
        // Every other constructor argument is a fixed constant, so only flags, scopes, account,
        // serverClientId and gameOptions differ between results.
        return new GameOptions(false, true, 17, false, flags, null, scopes, false, false, false, account, null, 0, 9, serverClientId, gameOptions, null);
    }
}
