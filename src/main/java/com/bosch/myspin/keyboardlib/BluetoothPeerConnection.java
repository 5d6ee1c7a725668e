/*
 * Runs an RFCOMM server on one background thread that accepts one peer at a time. It sends that
 * peer JSON requests taken from a small deduplicating queue and hands wlanInfo replies to
 * registered listeners. initialize starts the worker and registers a receiver for adapter-state
 * and bond-state broadcasts, and destroy stops the worker and unregisters it, so the two must
 * alternate. Adapter broadcasts restart or stop the worker, and both the worker and the receiver
 * report ConnectionState changes through notifyStateChanged. requestWlanPeerInfo stores parameters
 * per request type and queues the type name for serveConnection to send.
 */
package com.bosch.myspin.keyboardlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothPeerConnection implements Runnable {

    private static final String LOG_TAG = BluetoothPeerConnection.class.getSimpleName();

    /**
     * Service record UUID the server socket listens under; the no-argument constructor supplies a
     * fixed default.
     */
    private final UUID serviceUuid;

    /**
     * Seeded from System.nanoTime and used only to build the hex id of each outgoing request.
     */
    private final Random random;

    /**
     * Set by run on the worker thread and closed by stop from another thread, which aborts a
     * pending accept.
     */
    private BluetoothServerSocket serverSocket;

    /**
     * Together with remoteAddress, identifies the peer watched in bond broadcasts and
     * bonded-device scans; both null means no peer is targeted yet.
     */
    private String remoteName;

    private String remoteAddress;

    /**
     * Last state passed to listeners; run compares against it to force CONNECTING before
     * CONNECTED.
     */
    private ConnectionState state;

    /**
     * Guarded by its own monitor in add, remove and both notify methods, so callbacks run while
     * that lock is held.
     */
    private final Set<ConnectionListener> listeners;

    /**
     * Non-null while the worker runs; start creates it only when null, so repeated STATE_ON
     * broadcasts do not launch a second worker.
     */
    private ExecutorService executor;

    /**
     * Doubles as the initialized flag checked by initialize and destroy.
     */
    private BroadcastReceiver stateReceiver;

    /**
     * Holds at most three pending request type names, each at most once; serveConnection blocks on
     * take.
     */
    private final UniqueBlockingQueue<String> requestQueue;

    /**
     * Extra JSON fields per request type, merged into the request when it is sent.
     */
    private final Map<String, Map<String, String>> requestParams = new ConcurrentHashMap<>();

    /**
     * An ill-formed uuid string makes UUID.fromString throw IllegalArgumentException.
     */
    public BluetoothPeerConnection(String uuid) {
        this.serviceUuid = UUID.fromString(uuid);
        this.random = new Random(System.nanoTime());
        this.listeners = new HashSet<>();
        this.requestQueue = new UniqueBlockingQueue<>(3);
    }

    public BluetoothPeerConnection() {
        this("31FD954E-8138-4367-A201-0276B9716FB1");
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /**
     * Throws if called twice without destroy. start runs before the receiver is registered, so
     * with the adapter off DISABLED is reported at once and the worker waits for a STATE_ON
     * broadcast.
     */
    public void initialize(Context context) {
        Log.v(LOG_TAG, "Enter initialize");
        if (stateReceiver != null) {
            throw new IllegalStateException("Already initialized.");
        }
        start();

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
        Log.v(LOG_TAG, "Exit initialize");
    }

    /**
     * The finally block clears stateReceiver even if stop or unregisterReceiver throws, so
     * initialize can be called again afterwards.
     */
    public void destroy(Context context) {
        Log.w(LOG_TAG, "Enter destroy");
        if (stateReceiver == null) {
            throw new IllegalStateException("Not initialized.");
        }
        try {
            stop();
            context.unregisterReceiver(stateReceiver);
        } finally {
            stateReceiver = null;
        }
        Log.w(LOG_TAG, "Exit destroy");
    }

    /**
     * Synchronized with stop so the executor is not created and shut down at the same time. A
     * missing or disabled adapter only reports DISABLED and starts no worker.
     */
    private synchronized void start() {
        Log.v(LOG_TAG, "Enter start");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null || !adapter.isEnabled()) {
            notifyStateChanged(ConnectionState.DISABLED);
        } else if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            executor.execute(this);
        }
        Log.v(LOG_TAG, "Exit start");
    }

    /**
     * Closing the server socket makes a blocked accept fail, and shutdownNow interrupts the worker
     * so its loop exits instead of retrying; close failures are only logged.
     */
    private synchronized void stop() {
        Log.w(LOG_TAG, "Enter stop");
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "Cannot close socket" + e.getLocalizedMessage());
            } finally {
                serverSocket = null;
            }
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        Log.w(LOG_TAG, "Exit stop");
    }

    /**
     * STATE_TURNING_OFF and STATE_OFF both report DISABLED and stop; STATE_ON starts again; other
     * values, including a missing extra read as -1, do nothing. Bond changes count only for the
     * target device: BONDING to BONDED reports DISCONNECTED, BONDED to NONE reports NOT_PAIRED,
     * other transitions are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Log.v(LOG_TAG, "Enter onReceive " + intent.getAction());
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        notifyStateChanged(ConnectionState.DISABLED);
                        stop();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        start();
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                Log.v(LOG_TAG, "onReceive/ACTION_BOND_STATE_CHANGED, device: " + remoteDevice.getName() + ", previous state: " + previousState + ", current state: " + currentState);
                if (isTargetDevice(remoteDevice)) {
                    if (previousState == BluetoothDevice.BOND_BONDING && currentState == BluetoothDevice.BOND_BONDED) {
                        notifyStateChanged(ConnectionState.DISCONNECTED);
                    } else if (previousState == BluetoothDevice.BOND_BONDED && currentState == BluetoothDevice.BOND_NONE) {
                        notifyStateChanged(ConnectionState.NOT_PAIRED);
                    }
                }
            }
        }
    }

    /**
     * With both target fields null no device matches, because the name check needs a non-null name
     * and equals(null) is false.
     */
    private boolean isTargetDevice(BluetoothDevice remoteDevice) {
        return (remoteDevice.getName() != null && remoteDevice.getName().equals(this.remoteName)) || remoteDevice.getAddress().equals(this.remoteAddress);
    }

    public void addListener(ConnectionListener l) {
        synchronized (listeners) {
            if (listeners.add(l)) {
                Log.v(LOG_TAG, "Added listener " + l.getClass().getSimpleName());
            }
        }
    }

    public void removeListener(ConnectionListener l) {
        synchronized (listeners) {
            if (listeners.remove(l)) {
                Log.v(LOG_TAG, "Removed listener " + l.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void run() {
        // Each pass serves at most one peer; the loop ends only once the thread's interrupt flag
        // is set.
        while (!Thread.currentThread().isInterrupted()) {
            // With no target peer, pairing is assumed and CONNECTING is reported; otherwise the
            // peer must be among the bonded devices, else NOT_PAIRED is reported.
            boolean bonded = remoteName == null && remoteAddress == null;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                bonded |= ((device.getName() != null && device.getName().equals(remoteName)) || device.getAddress().equals(remoteAddress));
            }
            if (bonded) {
                notifyStateChanged(ConnectionState.CONNECTING);
            } else {
                notifyStateChanged(ConnectionState.NOT_PAIRED);
            }
            BluetoothSocket socket = null;
            try {
                // A fresh server socket each pass; accept blocks until a peer connects or stop
                // closes the socket.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("MySpinBluetooth", serviceUuid);
                socket = serverSocket.accept();
                // A NOT_PAIRED start, or a bond broadcast while waiting, can leave state
                // elsewhere, so CONNECTING is forced to keep listeners seeing CONNECTING right
                // before CONNECTED.
                if (ConnectionState.CONNECTING != state) {
                    Log.v(LOG_TAG, "Force Connecting State, to ensure connection sequence: " + state);
                    notifyStateChanged(ConnectionState.CONNECTING);
                }
                // The accepted peer becomes the target for later bond broadcasts and bonded scans.
                remoteName = socket.getRemoteDevice().getName();
                remoteAddress = socket.getRemoteDevice().getAddress();
                Log.i(LOG_TAG, "Connection from " + remoteName + "/" + remoteAddress);
                this.notifyStateChanged(ConnectionState.CONNECTED);
                serveConnection(socket);
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                    Log.e(LOG_TAG, "Was interrupted while waiting for retry -> Stopping");
                    Thread.currentThread().interrupt();
                }
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "Was interrupted while chatting -> Stopping");
                Thread.currentThread().interrupt();
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.notifyStateChanged(ConnectionState.DISCONNECTED);
            }
        }
    }

    /**
     * Strict request and reply exchange: each queued type is written as one JSON line, then
     * exactly one line is read back. For example, requestWlanPeerInfo with name n and mac m sends
     * fields version 2, a hex id, type wlanInfo, name n and mac m.
     */
    private void serveConnection(BluetoothSocket socket) throws IOException, InterruptedException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Blocks until a request is queued; an interrupt here throws
                    // InterruptedException up to run, which stops the worker.
                    String request = requestQueue.take();
                    Log.v(LOG_TAG, "Request " + request + " from " + socket.getRemoteDevice().getName());
                    JSONObject json = new JSONObject();
                    json.put("version", "2");
                    // nextInt(Integer.MAX_VALUE) is never negative, so the id ranges from 0 to
                    // 7ffffffe; 255 gives ff.
                    json.put("id", Integer.toHexString(random.nextInt(Integer.MAX_VALUE)));
                    json.put("type", request);

                    // Parameters are read at send time, so a call to requestWlanPeerInfo made
                    // before this point decides the name and mac sent.
                    if (requestParams.containsKey(request)) {
                        Map<String, String> params = requestParams.get(request);
                        for (String key : params.keySet()) {
                            json.put(key, params.get(key));
                        }
                    }
                    writer.write(json.toString() + System.lineSeparator());
                    writer.flush();

                    String response = reader.readLine();
                    if (response == null) {
                        // The peer closed its stream; end this connection so run accepts again.
                        return;
                    }
                    // Every reply field is copied as a string, with JSON null kept as null, and
                    // the whole map goes to listeners.
                    JSONObject message = new JSONObject(response);
                    Map<String, String> params = new HashMap<>();

                    Iterator<String> it = message.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        params.put(key, message.isNull(key) ? null : message.getString(key));
                    }

                    // Only a reply with status ok and type wlanInfo reaches listeners; a missing
                    // status or type throws JSONException, which, like malformed JSON, is logged
                    // before waiting for the next request.
                    if ("ok".equals(message.getString("status")) &&
                            "wlanInfo".equals(message.getString("type"))) {
                        notifyWlanPeerInfo(params);
                    } else {
                        Log.w(LOG_TAG, "ignoring message '" + response + "'");
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }

        }
    }

    /**
     * Listeners run under the listeners lock before the new value is stored in state.
     */
    private void notifyStateChanged(ConnectionState state) {
        synchronized (listeners) {
            Log.v(LOG_TAG, "onBluetoothStateChanged " + state);
            for (ConnectionListener l : listeners) {
                l.onStateChanged(state);
            }
            this.state = state;
        }
    }

    /**
     * Parameters are replaced in place before queueing. If wlanInfo is already queued the offer
     * fails and is only logged, yet the queued request still carries the new name and mac because
     * they are read when it is sent.
     */
    public synchronized void requestWlanPeerInfo(String name, String mac) {
        Log.v(LOG_TAG, "request Wlan peer info");
        Map<String, String> params = getRequestParams("wlanInfo");
        params.clear();
        params.put("name", name);
        params.put("mac", mac);
        if (!requestQueue.offer("wlanInfo")) {
            Log.v(LOG_TAG, "Request queue is full.");
        }
    }

    /**
     * Creates an empty map for a type seen for the first time and returns the stored map, so
     * callers edit it in place.
     */
    private Map<String, String> getRequestParams(String requestName) {
        if (!requestParams.containsKey(requestName)) {
            requestParams.put(requestName, new HashMap<>());
        }
        return requestParams.get(requestName);
    }

    /**
     * Uses the same listeners lock as notifyStateChanged, so callbacks from both never interleave.
     */
    private void notifyWlanPeerInfo(Map<String, String> params) {
        synchronized (listeners) {
            Log.v(LOG_TAG, "onWlanPeerInfoReceived " + params);
            for (ConnectionListener l : listeners) {
                l.onWlanPeerInfoReceived(params);
            }
        }
    }

}
