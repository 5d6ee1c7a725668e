/*
 * Drives a Wi-Fi Direct connection to one target peer and reports progress to registered
 * listeners. initialize registers a receiver for P2P broadcasts and opens a channel, and
 * handleIntent turns each broadcast into shared fields (wifiEnabled, discovering, peerList,
 * groupMembers) and state changes. connect records the target and a deadline, then runs a
 * ConnectRetryTask on a single-thread executor that polls every three seconds until the deadline
 * passes or the task is interrupted. A broadcast showing the target in the group or invited shuts
 * the executor down, which ends the loop. initialize must come before connect and destroy, and
 * destroy must not be called twice.
 */
package com.bosch.myspin.wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WlanP2pManager implements WifiP2pManager.PeerListListener {

    private static final String TAG = WlanP2pManager.class.getSimpleName();

    /**
     * Set from discovery broadcasts, cleared on any P2P state change and when stopPeerDiscovery
     * succeeds; the retry task reads it to choose between stopping and starting discovery.
     */
    private boolean discovering;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private String mThisDeviceName;
    private String mThisDeviceAddress;
    private boolean wifiEnabled;
    /**
     * Uptime in ms after which the retry loop ends; connect with timeout 30 at uptime 1,000,000
     * sets 1,030,000.
     */
    private long connectDeadline;

    /**
     * Name/address pairs of the group owner and clients from the latest connection broadcast;
     * copy-on-write lets isConnectedPeer iterate while updateGroupMembers rebuilds the list.
     */
    private final List<Pair<String, String>> groupMembers = new CopyOnWriteArrayList<>();
    /**
     * Target peer set by connect; either field may be null, and matching succeeds on either one.
     */
    private String peerName;
    private String peerAddress;

    private P2pState state;
    /**
     * Device list from the latest PEERS_CHANGED broadcast; null until the first one arrives.
     */
    private WifiP2pDeviceList peerList;

    private BroadcastReceiver mReceiver;

    /**
     * Also the lock guarding state writes and listener notification.
     */
    private final Set<P2pStateListener> LISTENERS = new HashSet<>();

    /**
     * Null means not initialized; a shut-down executor means no retry task is running, which is
     * the condition connect uses to start a new one.
     */
    private ExecutorService mExecutor;
    /**
     * When true, connect uses GroupCreateAction and a connection to a non-target group raises no
     * WRONG_PEER error.
     */
    private boolean useSimpleConnect;

    WlanP2pManager() {
    }

    /**
     * Throws on a second call because a non-null mExecutor marks the manager as initialized.
     */
    public void initialize(Context context) {
        Log.v(TAG, "Enter initialize");

        if (mExecutor != null) {
            throw new IllegalStateException("Already initialized.");
        }

        // This executor starts idle and not shut down; the first connect replaces the target
        // (cleared state always differs), shuts it down and so becomes able to start its task.
        mExecutor = Executors.newSingleThreadExecutor();

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

        // Without a handler argument, broadcasts are delivered on the main thread, so handleIntent
        // runs there while the retry task runs on the executor thread.
        context.registerReceiver(mReceiver, mIntentFilter);

        mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        mChannel = mWifiP2pManager.initialize(context, context.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                Log.w(TAG, "onChannelDisconnected");
            }
        });

        // Results only reach onPeersAvailable, which logs the count; peerList is filled from
        // broadcasts instead.
        mWifiP2pManager.requestPeers(mChannel, this);

        Log.v(TAG, "Exit initialize");
    }

    /**
     * Throws if not initialized; afterwards initialize may be called again.
     */
    public void destroy(Context context) {
        Log.v(TAG, "Enter destroy");

        if (mExecutor == null) {
            throw new IllegalStateException("Not initialized.");
        }

        // Interrupting the retry task first stops it from setting states or starting discovery
        // while the rest of the manager is torn down.
        mExecutor.shutdownNow();
        mExecutor = null;

        stopPeerDiscovery();

        context.unregisterReceiver(mReceiver);

        // Listeners are cleared before state is reset, and state is assigned directly, so no
        // listener hears of the teardown.
        LISTENERS.clear();

        state = null;

        clearPeerState();

        Log.v(TAG, "Exit destroy");
    }

    private void clearPeerState() {
        groupMembers.clear();
        peerName = null;
        peerAddress = null;
        connectDeadline = 0;
    }

    /**
     * Logs every extra of the broadcast, then updates fields and state according to its action.
     */
    private void handleIntent(Intent intent) {
        if (intent.getAction() != null) {

            Bundle extras = intent.getExtras();

            if (extras != null) {
                final Set<String> keys = extras.keySet();
                for (String key : keys) {
                    final Object value = extras.get(key);
                    Log.v(TAG, intent.getAction() + " " + key + "=" + value + " "
                            + (value != null ? value.getClass().getSimpleName() : ""));
                }
            } else {
                Log.v(TAG, intent.getAction());
            }

            switch (intent.getAction()) {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                    // A toggle of P2P ends any discovery, so the flag is reset before the new
                    // state is known.
                    discovering = false;
                    // A missing extra reads as -1 and is treated as disabled.
                    if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        wifiEnabled = true;
                        setState(P2pState.DISCONNECTED);
                    } else {
                        wifiEnabled = false;
                        setState(P2pState.DISABLED);
                    }
                    break;

                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                    P2pState newState = null;

                    WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    // The group is rebuilt before the network state is checked so isConnectedPeer
                    // sees the current members.
                    updateGroupMembers(group);

                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    // Only CONNECTED and DISCONNECTED change anything; other network states leave
                    // the state as it is.
                    switch (networkInfo.getState()) {
                        case CONNECTED:

                            if (isConnectedPeer(peerName, peerAddress)) {
                                newState = P2pState.CONNECTED;
                                // Interrupting the executor ends the retry loop's sleep and loop,
                                // since the target is reached.
                                mExecutor.shutdownNow();
                            } else if (isTargetPeerAvailable()) {
                                newState = P2pState.CONNECTING;
                                mExecutor.shutdownNow();
                            } else {
                                // Connected, but to a group without the target and without a
                                // pending invitation from it.
                                if (!(useSimpleConnect)) {
                                    updateState(P2pState.ERROR, P2pErrorCode.WRONG_PEER);
                                }
                            }
                            break;

                        case DISCONNECTED:
                            if (wifiEnabled) {
                                // Keeps a TIMEOUT result from being replaced by the disconnect
                                // that may follow it.
                                if (state != P2pState.TIMEOUT) {
                                    newState = P2pState.DISCONNECTED;
                                }
                            }
                            break;
                    }

                    if (newState != null) {
                        setState(newState);
                    }

                    break;
                case WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                    // A missing extra reads as -1 and counts as not discovering.
                    discovering = (WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED == intent
                            .getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1));
                    break;

                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                    WifiP2pDevice mThisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    mThisDeviceAddress = mThisDevice.deviceAddress;
                    mThisDeviceName = mThisDevice.deviceName;
                    break;

                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                    mWifiP2pManager.requestPeers(mChannel, this);
                    peerList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                    // The target has dropped out of the group recorded at the last connection
                    // broadcast.
                    if (state == P2pState.CONNECTED
                            && !isConnectedPeer(peerName, peerAddress)) {
                        setState(P2pState.DISCONNECTED);
                    }
                    break;
            }
        }
    }

    /**
     * Matches a member on name or address alone, so a member with the target's name counts even if
     * its address differs; with both arguments null nothing matches.
     */
    private boolean isConnectedPeer(String peerName, String peerAddress) {

        for (Pair<String, String> member : groupMembers) {
            if (member.first.equals(peerName) || member.second.equals(peerAddress)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only peers in INVITED status count, so merely discovered peers don't make the target
     * available.
     */
    private boolean isTargetPeerAvailable() {

        if (peerList != null) {
            for (WifiP2pDevice peer : peerList.getDeviceList()) {
                if (peer.status == WifiP2pDevice.INVITED) {
                    if (peer.deviceName.equals(peerName) || peer.deviceAddress.equals(peerAddress)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A null group leaves the list empty, so no peer counts as connected.
     */
    void updateGroupMembers(WifiP2pGroup group) {
        groupMembers.clear();

        if (group != null) {
            if (group.getOwner() != null) {
                groupMembers.add(Pair.create(group.getOwner().deviceName, group.getOwner().deviceAddress));
            }

            for (WifiP2pDevice member : group.getClientList()) {
                groupMembers.add(Pair.create(member.deviceName, member.deviceAddress));
            }
        }
    }

    /**
     * Timeout is in seconds; synchronized on the manager, the same lock the retry task takes
     * before shutting its executor down.
     */
    public synchronized void connect(String deviceName, String deviceAddress, long timeout) {

        Log.v(TAG, "Enter connectP2p");

        if (isConnectedPeer(deviceName, deviceAddress)) {

            Log.w(TAG, "WLAN P2P is already connected.");

            peerName = deviceName;
            peerAddress = deviceAddress;

            // Already connected: the target is recorded and CONNECTED reported without starting a
            // task or setting a deadline.
            setState(P2pState.CONNECTED);

        } else {

            if (deviceName == null && deviceAddress == null) {

                Log.w(TAG, "connectP2p has nothing to do for empty parameters.");

            } else {

                // The deadline is refreshed even for an unchanged target, which extends a running
                // loop because it rereads the field each pass.
                connectDeadline = SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(timeout);

                Log.v(TAG, "connectP2p previous peer " + peerName
                        + "/" + peerAddress
                        + ", current peer " + deviceName
                        + "/" + deviceAddress);

                // A null argument is ignored in the comparison: connect("A", null) while the
                // target is ("A", "x") changes nothing and keeps any running task.
                if ((deviceName != null && !deviceName.equals(peerName))
                        || (deviceAddress != null && !deviceAddress.equals(peerAddress))) {

                    peerName = deviceName;
                    peerAddress = deviceAddress;

                    Log.v(TAG, "Stop connect task.");
                    // Interrupts the task working for the previous target.
                    mExecutor.shutdownNow();
                }

                // A new task starts only when the current executor has been shut down.
                if (mExecutor.isShutdown()) {

                    Log.v(TAG, "Start connect task.");

                    // A shut-down executor accepts no tasks, so each new task gets a fresh one.
                    mExecutor = Executors.newSingleThreadExecutor();

                    // The callback is built with the target fields just recorded.
                    P2pConnectCallback callback = useSimpleConnect
                            ? new GroupCreateAction(this, mWifiP2pManager, mChannel)
                            : new PeerConnectAction(this, mWifiP2pManager, mChannel, peerName, peerAddress);

                    mExecutor.execute(new ConnectRetryTask(callback));
                }
            }

            Log.v(TAG, "Exit connectP2p");
        }
    }

    private class ConnectRetryTask implements Runnable {

        private final P2pConnectCallback connectCallback;

        ConnectRetryTask(P2pConnectCallback connectCallback) {
            this.connectCallback = connectCallback;
        }

        @Override
        public void run() {
            Log.v(TAG, "Enter run");

            // Cancels any pending connect before polling begins; no listener is passed, so the
            // outcome is not observed.
            mWifiP2pManager.cancelConnect(mChannel, null);

            boolean done;
            do {
                // Checked at the top of each pass, so the loop ends at the first pass after the
                // deadline.
                if (SystemClock.uptimeMillis() > connectDeadline) {

                    // With Wi-Fi off the loop ends without a TIMEOUT report or callback.
                    if (wifiEnabled) {
                        connectCallback.onTimeout();
                        setState(P2pState.TIMEOUT);
                    }

                    done = true;

                } else {
                    done = false;

                    // Each pass takes one action in priority order and reports CONNECTING again on
                    // every pass while the invitation stays pending.
                    if (isTargetPeerAvailable()) {
                        setState(P2pState.CONNECTING);
                    } else if (discovering) {
                        connectCallback.stopDiscovery();
                    } else if (wifiEnabled) {
                        startPeerDiscovery();
                    }

                    try {
                        // With a 30 s timeout this gives about ten passes.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Was interrupted while waiting for retry -> Stopping");
                        // Restores the flag cleared by the exception so the loop condition ends
                        // the loop.
                        Thread.currentThread().interrupt();
                    }
                }

            } while (!(Thread.currentThread().isInterrupted() || done));

            // Shutting down its own executor lets the next connect start a fresh task. An
            // interrupted task skips this, as its executor is already shut down and mExecutor may
            // already be a newer one.
            synchronized (WlanP2pManager.this) {
                if (mExecutor != null && !Thread.currentThread().isInterrupted()) {
                    Log.v(TAG, "shutting down");
                    mExecutor.shutdownNow();
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                Log.v(TAG, "Thread interrupted");
            } else {
                Log.v(TAG, "timeout");
            }

            Log.v(TAG, "Exit run");
        }
    }

    /**
     * Returns at once; the outcome arrives later through the listener.
     */
    private void startPeerDiscovery() {

        Log.v(TAG, "Enter startPeerDiscovery");

        mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                Log.v(TAG, "startPeerDiscovery succeeded.");
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "startPeerDiscovery failed: " + describeFailure(reason));

                // Report the failure to the listeners
                P2pErrorCode errorCode = P2pErrorCode.DISCOVERY_NOT_STARTED;

                // Any other failure reason maps to DISCOVERY_NOT_STARTED.
                if (reason == WifiP2pManager.BUSY) {
                    errorCode = P2pErrorCode.ADAPTER_BUSY;
                }

                updateState(P2pState.ERROR, errorCode);
            }
        });

        Log.v(TAG, "Exit startPeerDiscovery");
    }

    /**
     * The discovering flag is cleared only on success; on failure it keeps its last broadcast
     * value.
     */
    void stopPeerDiscovery() {
        Log.v(TAG, "Enter stopPeerDiscovery");

        mWifiP2pManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                discovering = false;
                Log.v(TAG, "stopPeerDiscovery succeeded.");
            }

            @Override
            public void onFailure(int reason) {
                Log.e(TAG, "stopPeerDiscovery failed: " + describeFailure(reason));
            }
        });

        Log.v(TAG, "Exit stopPeerDiscovery");
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        Log.d(TAG, "Available peers count = " + peers.getDeviceList().size());
    }

    /**
     * Reasons not listed are reported as "UNKNOWN".
     */
    private String describeFailure(int reason) {
        String failure = "UNKNOWN";

        switch (reason) {
            case WifiP2pManager.BUSY:
                failure = "BUSY";
                break;
            case WifiP2pManager.ERROR:
                failure = "ERROR";
                break;
            case WifiP2pManager.NO_SERVICE_REQUESTS:
                failure = "NO_SERVICE_REQUESTS";
                break;
            case WifiP2pManager.P2P_UNSUPPORTED:
                failure = "P2P_UNSUPPORTED";
                break;
        }

        return failure;
    }

    public void addListener(P2pStateListener listener) {
        synchronized (LISTENERS) {
            // The set ignores a duplicate listener, so each is notified once per change.
            if (LISTENERS.add(listener)) {
                Log.v(TAG, "Added listener " + listener.getClass().getSimpleName());
            }
        }
    }

    public void removeListener(P2pStateListener listener) {
        synchronized (LISTENERS) {
            if (LISTENERS.remove(listener)) {
                Log.v(TAG, "Removed listener " + listener.getClass().getSimpleName());
            }
        }
    }

    void setState(P2pState newState) {
        updateState(newState, P2pErrorCode.NO_ERROR);
    }

    /**
     * State and notification happen under one lock, so changes from the main thread, the retry
     * thread and action callbacks reach listeners one at a time and in the order they were set.
     */
    void updateState(P2pState newState, P2pErrorCode errorCode) {
        synchronized (LISTENERS) {
            state = newState;

            for (P2pStateListener listener : LISTENERS) {
                listener.onStateChanged(newState, errorCode);
            }
        }
    }

    public String getThisDeviceName() {
        return mThisDeviceName;
    }

    public String getThisDeviceAddress() {
        return mThisDeviceAddress;
    }

    /**
     * Null before the first state change and after destroy.
     */
    P2pState getState() {
        return state;
    }

    boolean isDiscovering() {
        return discovering;
    }

    /**
     * Null until the first PEERS_CHANGED broadcast.
     */
    Iterable<? extends WifiP2pDevice> getPeerDevices() {
        return peerList == null ? null : peerList.getDeviceList();
    }
}
