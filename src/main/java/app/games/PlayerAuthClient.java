package app.games;

import com.google.android.gms.internal.games_v2.zzad;
import com.google.android.gms.tasks.Task;

/**
 * Sign-in and server-access calls, each completing asynchronously through a Task.
 */
@zzad
public interface PlayerAuthClient {
    @zzad
    Task<BooleanFlag> signIn();

    /**
     * forceRefreshToken asks for a new token instead of one already issued.
     */
    @zzad
    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);

    @zzad
    Task<BooleanFlag> isAuthenticated();
}
