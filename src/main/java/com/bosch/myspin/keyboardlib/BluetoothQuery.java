/*
 * Watches the HEADSET and A2DP profiles and the local adapter name for one QueryHandler, and
 * reports for each profile whether any connected device matches the handler's address.
 * startObserving first tears down any earlier session with stop, checks the address, then requests
 * a proxy for each profile and registers a broadcast receiver. Each proxy arrival, state broadcast
 * or name broadcast becomes onProfileConnected, onProfileDisconnected or onNameChanged on the
 * handler. The proxies, receiver, adapter and handler are shared by these callbacks, and stop
 * clears all of them.
 */
package com.bosch.myspin.keyboardlib;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Component to check/query bluetooth information.
 */
public class BluetoothQuery {

    // The logging tag.
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Connection;

    /**
     * Receives profile state and local name broadcasts while a session is active.
     */
    private class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            DeepHmiLog.logDebug(logCategory, "BluetoothQuery/onReceive : ( "+intent.getAction()+" )");

            // A state broadcast re-reads the whole connected-device list through the stored proxy
            // instead of the intent extras; if that proxy has not arrived yet, the dispatch does
            // nothing.
            switch (intent.getAction()) {
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    dispatchProfileConnectionState(headsetProfile, BluetoothProfile.HEADSET);
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    dispatchProfileConnectionState(a2dpProfile, BluetoothProfile.A2DP);
                    break;
                case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED:
                    dispatchBtName();
                    break;
                default:
                    // Ignore.
            }
        }
    }

    private StateReceiver stateReceiver;
    /**
     * Makes stop unregister the receiver at most once per registration.
     */
    private boolean receiverRegistered;
    private BluetoothHeadset headsetProfile;
    private BluetoothA2dp a2dpProfile;

    // The BluetoothAdapter reference.
    private BluetoothAdapter adapter;

    // Query handler.
    private QueryHandler queryHandler;

    // The application context.
    private final WeakReference<Context> context;

    public BluetoothQuery(Context context) {
        // Held weakly; once the context is collected, context.get() returns null to the proxy and
        // receiver calls.
        this.context = new WeakReference<>(context);
    }

    /**
     * Dispatches the connection state changes of an profile.
     * @param proxy the profile proxy instance
     * @param profileId the id for the profile proxy
     */
    private void dispatchProfileConnectionState(BluetoothProfile proxy, int profileId) {
        DeepHmiLog.logDebug(logCategory, "BluetoothQuery/dispatchProfileConnectionState("+proxy+", "+profileId+")");

        // Null until the proxy for this profile has been delivered, and again after stop.
        if (proxy == null) {
            return;
        }

        try {
            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            for (BluetoothDevice device : devices){
                DeepHmiLog.logDebug(logCategory, "device: "+device.getName()+" "+device.getAddress());
            }
            DeepHmiLog.logDebug(logCategory, "BluetoothQuery/dispatchProfileConnectionState : List<BluetoothDevice> empty: "+devices.isEmpty());
            // The first connected device whose address matches reports the profile as connected
            // and returns. No match, including an empty list, reports it as disconnected. With the
            // permissive matcher any connected device counts.
            for (BluetoothDevice device : devices) {
                String address = device.getAddress();
                String comparedAddress = queryHandler.getName();
                DeepHmiLog.logDebug(logCategory, "BluetoothQuery/dispatchProfileConnectionState : "+address+" == "+comparedAddress);
                if (queryHandler.getMatcher().matches(address, comparedAddress)) {
                    queryHandler.onProfileConnected(profileId);
                    return;
                }
            }
            DeepHmiLog.logDebug(logCategory, "BluetoothQuery/dispatchProfileConnectionState : no match ");
            queryHandler.onProfileDisconnected(profileId);
        } catch (NullPointerException exception) {
            DeepHmiLog.logError(logCategory, "BluetoothQuery//dispatchProfileConnectionState NullPointerException : " +
                    exception.getLocalizedMessage());
        }
    }

    /**
     * Dispatch the bluetooth name change.
     */
    private void dispatchBtName() {
        // Needs both adapter and queryHandler set; called at the end of startObserving and on each
        // local-name broadcast.
        queryHandler.onNameChanged(adapter.getName(), adapter.isEnabled());
    }

    /**
     * Start observing bluetooth changes.
     *
     * @param adapter The Bluetooth Adapter.
     * @param queryHandler The {@link QueryHandler} object handling the incoming queries.
     */
    public void startObserving(BluetoothAdapter adapter, QueryHandler queryHandler) {
        DeepHmiLog.logDebug(logCategory, "BluetoothQuery/startObservingBluetooth");

        // Returns before stop, so with a null handler any earlier session stays active.
        if (queryHandler == null) {
            DeepHmiLog.logWarning(logCategory, "BluetoothQuery/queryHandler == null");
            return;
        }

        // Clears the previous proxies, receiver and handler so two sessions never overlap.
        stop();
        this.adapter = adapter;

        // On an invalid address, error 1 is reported and nothing is registered, and queryHandler
        // stays null after stop.
        if (!queryHandler.getMatcher().isValidAddress(queryHandler.getName())) {
            // Reports the invalid address to the handler.
            queryHandler.onError(1);
        } else {
            this.queryHandler = queryHandler;

            // Proxy delivery is asynchronous; onServiceConnected stores the proxy and dispatches
            // its current state right away, so the handler learns each profile's state without
            // waiting for a broadcast.
            this.adapter.getProfileProxy(context.get(), new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceDisconnected(int profile) {
                    // On service loss the stored proxy is queried once more; it is not cleared
                    // here.
                    if (profile == BluetoothProfile.HEADSET) {
                        if (headsetProfile != null) {
                            DeepHmiLog.logDebug(logCategory, "BluetoothQuery/onServiceDisconnected : ( "+profile+" )");
                            dispatchProfileConnectionState(headsetProfile, BluetoothProfile.HEADSET);
                        }
                    }
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    DeepHmiLog.logDebug(logCategory, "BluetoothQuery/onServiceConnected : ( "+profile+" )");
                    if (profile == BluetoothProfile.HEADSET) {
                        if (proxy instanceof BluetoothHeadset) {
                            headsetProfile = (BluetoothHeadset) proxy;
                            dispatchProfileConnectionState(proxy, profile);
                        }
                    }
                }

            }, BluetoothProfile.HEADSET);

            this.adapter.getProfileProxy(context.get(), new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.A2DP) {
                        if (a2dpProfile != null) {
                            DeepHmiLog.logDebug(logCategory, "BluetoothQuery/onServiceDisconnected : ( "+profile+" )");
                            dispatchProfileConnectionState(a2dpProfile, BluetoothProfile.A2DP);
                        }
                    }
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    DeepHmiLog.logDebug(logCategory, "BluetoothQuery/onServiceConnected : ( "+profile+" )");
                    if (profile == BluetoothProfile.A2DP) {
                        if (proxy instanceof BluetoothA2dp) {
                            a2dpProfile = (BluetoothA2dp) proxy;
                            dispatchProfileConnectionState(proxy, profile);
                        }
                    }
                }

            }, BluetoothProfile.A2DP);

            // One receiver covers both profile state changes and local name changes.
            IntentFilter profileFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            profileFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            profileFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
            this.stateReceiver = new StateReceiver();
            context.get().registerReceiver(this.stateReceiver, profileFilter);
            receiverRegistered = true;

            // Sends the current name and enabled flag at once, so the handler does not wait for a
            // rename broadcast.
            dispatchBtName();

            DeepHmiLog.logDebug(logCategory, "BluetoothQuery/startObservingBluetooth : end");
        }
    }

    /**
     * Stop observing bluetooth changes.
     */
    public void stop() {
        DeepHmiLog.logDebug(logCategory, "BluetoothQuery/stop");

        // Proxies are closed only while the adapter reference is still set; the reference is
        // cleared at the end.
        if (adapter != null) {
            if (a2dpProfile != null) {
                adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
                a2dpProfile = null;
            }
            if (headsetProfile != null) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
                headsetProfile = null;
            }
        }
        if (stateReceiver != null && receiverRegistered) {
            try {
                context.get().unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException exception) {
                DeepHmiLog.logInfo(logCategory, "BluetoothQuery/stop could not unregister broadcast receiver - not registered.", exception);
            }
            receiverRegistered = false;
            stateReceiver = null;
        }

        adapter = null;
        queryHandler = null;
    }
}
