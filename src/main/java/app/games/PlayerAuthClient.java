/*
 * Declares sign-in, an authentication check and a server access request, each answered through a
 * Task.
 */
package app.games;

import com.google.android.gms.tasks.Task;

public interface PlayerAuthClient {
    Task<BooleanFlag> signIn();

    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);

    Task<BooleanFlag> isAuthenticated();
}
