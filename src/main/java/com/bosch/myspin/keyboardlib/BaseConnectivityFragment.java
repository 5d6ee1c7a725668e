/*
 * Shows WLAN peer-to-peer connection status by binding to the connectivity service and receiving
 * its state changes. In onCreate it binds through the application context with flags 0. Without
 * BIND_AUTO_CREATE, onServiceConnected only fires once the service already exists. The listener is
 * registered on connect and on every resume, and unregistered on pause and on disconnect. Each
 * state change is moved onto the main thread and handed to the subclass's updateConnectivityState.
 * The MenuHost callback is set only when the hosting context implements that interface.
 */
package com.bosch.myspin.keyboardlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.bosch.myspin.disconnected.launcher.common.MenuHost;
import com.bosch.myspin.wlan.ConnectivityState;
import com.bosch.myspin.wlan.WlanP2PConnectivityInformation;
import com.bosch.myspin.wlan.WlanP2PConnectivityListener;
import com.bosch.myspin.wlan.WlanP2PConnectivityService;
import com.bosch.myspin.wlan.WlanP2pUtils;

/**
 * Base fragment that binds to the WLAN peer-to-peer connectivity service and forwards connectivity state changes.
 */
public abstract class BaseConnectivityFragment extends Fragment implements ServiceConnection {
    protected static final String TAG = "MySpin:WlanP2P:ConnFrag";
    protected static final boolean debugEnabled = WlanP2pUtils.DEBUG;
    /**
     * Host that receives navigation requests. It stays null if the attached context is not a
     * MenuHost.
     */
    protected MenuHost callback;
    /**
     * Remote interface of the bound service. It is null until onServiceConnected runs and is set
     * back to null in onServiceDisconnected.
     */
    protected WlanP2PConnectivityInformation connectivityService;
    /**
     * Binder callback that the service invokes. The call can arrive off the main thread, so it is
     * reposted to the main looper before subclasses touch their views.
     */
    protected final WlanP2PConnectivityListener connectivityListener = new WlanP2PConnectivityListener.Stub() {
        @Override
        public void onConnectivityChanged(final ConnectivityState state) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (debugEnabled) Log.d(TAG, "onConnectivityStateChange: " + state.toString());
                    updateConnectivityState(state);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The bind uses the application context so it outlives this activity instance.
            // onDestroy unbinds through the same application context, which keeps the bind and
            // unbind calls paired.
            getActivity().getApplicationContext().bindService(new Intent(getActivity(), WlanP2PConnectivityService.class), this, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuHost) {
            callback = (MenuHost)context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the service may not be connected yet. In that case
        // onServiceConnected registers the listener when the binding arrives.
        if (connectivityService != null) {
            try {
                connectivityService.registerListener(connectivityListener.asBinder());
            } catch (RemoteException e) {
                Log.e(TAG, "onResume() - Can't add listener: " + e);
            }
        }
    }

    @Override
    public void onPause() {
            // Unregisters while paused so state updates stop reaching a fragment that is not in
            // the foreground. onResume registers the listener again.
            try {
                if (connectivityService != null) {
                    connectivityService.unregisterListener(connectivityListener.asBinder());
                }
            } catch (RemoteException e) {
                Log.e(TAG, "onPause() - Can't remove listener: " + e);
            }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().getApplicationContext().unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // asInterface returns null for a null binder, which is why the result is checked before
        // use.
        connectivityService = WlanP2PConnectivityInformation.Stub.asInterface(service);
        if (connectivityService != null) {
            try {
                connectivityService.registerListener(connectivityListener.asBinder());
            } catch (RemoteException e) {
                Log.w(TAG, "onServiceConnected() - Can't add listener: " + e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        try {
            if (connectivityService != null) {
                connectivityService.unregisterListener(connectivityListener.asBinder());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "onServiceDisconnected() - Can't remove listener: " + e);
        } finally {
            // Drop the service reference even in error case
            connectivityService = null;
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // Only logs the lost binding. connectivityService keeps its last value until
        // onServiceDisconnected clears it.
        Log.w(TAG, "onBindingDied() - Binding to service lost");
    }

    // ============================================================================
    // ================================= UI =======================================
    // ============================================================================
    protected abstract void updateConnectivityState(final ConnectivityState currentState);
}
