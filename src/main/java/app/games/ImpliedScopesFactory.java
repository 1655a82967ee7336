/*
 * Extends the client factory so that any options, including null, imply exactly one scope,
 * GameScopes.GAMES, returned as an immutable single-element list.
 */
package app.games;

import java.util.Collections;
import java.util.List;

final class ImpliedScopesFactory extends GamesClientFactory {
    ImpliedScopesFactory() {
        super(null);
    }

    @Override
    public final List getImpliedScopes(Object options) {
        GameOptions gameOptions = ((GameOptions) options);
        return Collections.singletonList(GameScopes.GAMES);
    }
}
