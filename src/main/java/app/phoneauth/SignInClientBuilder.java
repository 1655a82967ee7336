/*
 * Gives the Play services Api a client factory. buildClient creates a zzw from the context,
 * looper, client settings and both connection callbacks, and ignores the options argument.
 */
package app.phoneauth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth_api_phone.zzw;

final class SignInClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        // A new client is built on every call, and nothing is cached here.
        return new zzw(context, looper, clientSettings, connectedListener, connectionFailedListener);
    }
}
