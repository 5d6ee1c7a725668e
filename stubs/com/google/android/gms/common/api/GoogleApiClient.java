// Stand-in for Google Play Services' com.google.android.gms.common.api.GoogleApiClient.
// connect() reports onConnected on the main looper (as the real client does, asynchronously);
// the location calls made through it are handed on to Android's LocationManager
// (see com.google.android.gms.location.LocationServices).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class here, while the real GoogleApiClient is abstract.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Runs when the client disconnects, e.g. to drop the location listeners registered through it. */
    public interface DisconnectHook {
        void onDisconnect();
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // The stand-in never fails to connect, so this listener is never called.
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * The added APIs are never read or checked, whereas the real builder throws if no API was
         * added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context.getApplicationContext(), callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<DisconnectHook> disconnectHooks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        // Connecting always succeeds on a later main-looper turn, unless disconnect() clears the
        // connecting flag first; the real client can fail and then reports to the
        // OnConnectionFailedListener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        for (DisconnectHook hook : new ArrayList<>(disconnectHooks)) {
            hook.onDisconnect();
        }
        disconnectHooks.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Used by the stand-in's location API to undo its registrations on disconnect. */
    public void addDisconnectHook(DisconnectHook hook) {
        disconnectHooks.add(hook);
    }
}
