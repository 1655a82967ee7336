/*
 * Builds the games client for the API framework. buildClient casts the options to GameOptions, or
 * builds default options when none are given. It then creates a GamesClientImpl from the context,
 * looper, settings, listeners and a new ClientContext, and attaches an application-wide
 * LifecycleMonitor only when the config enables monitoring.
 */
package app.games;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import gamesclient.ClientContext;
import gamesclient.GamesClientImpl;
import gamesclient.LifecycleMonitor;

class GamesClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
    GamesClientFactory(FactoryArg factoryArg) {
    }

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 buildClient(Context context,
                                                                Looper looper,
                                                                com.google.android.gms.common.internal.f_2 clientSettings,
                                                                Object options,
                                                                com.google.android.gms.common.api.d_2.b_2 connectedListener,
                                                                com.google.android.gms.common.api.d_2.c_2 failedListener) {
        // An options object of any other type throws ClassCastException here.
        GameOptions gameOptions = (GameOptions) options;
        if (gameOptions == null) {
            // Null options give the same result as a default builder, whose constructor ignores
            // its argument, so callers need not supply options.
            gameOptions = (new GameOptionsBuilder(null)).build();
        }

        GamesClientImpl gamesClient = new GamesClientImpl(context, looper, clientSettings, gameOptions, connectedListener, failedListener, ClientContext.create());
        if (gameOptions.config.isMonitoringEnabled()) {
            int monitorState = LifecycleMonitor.state;
            // The application context is cast to Application, and the monitor is attached only
            // after the client has been constructed.
            gamesClient.setLifecycleMonitor(LifecycleMonitor.forApplication(((Application) context.getApplicationContext())));
        }

        return gamesClient;
    }

    @Override
    public final int getPriority() {
        return 1;
    }
}
