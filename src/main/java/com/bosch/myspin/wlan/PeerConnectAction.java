/*
 * Connects to one discovered Wi-Fi P2P peer as a client once discovery ends. stopDiscovery scans
 * the state machine's peer list for the first available device that matches the target name or
 * address, and sends it a connect request. A rejected request moves the state machine to ERROR.
 */
package com.bosch.myspin.wlan;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class PeerConnectAction implements P2pConnectCallback {

    private static final String TAG = PeerConnectAction.class.getSimpleName();

    private final WlanP2pManager stateMachine;
    private final WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;

    private final String targetDeviceName;
    private final String targetDeviceAddress;


    public PeerConnectAction(WlanP2pManager stateMachine, WifiP2pManager p2pManager, WifiP2pManager.Channel channel,
                             String targetDeviceName, String targetDeviceAddress) {
        this.stateMachine = stateMachine;
        this.p2pManager = p2pManager;
        this.channel = channel;
        this.targetDeviceName = targetDeviceName;
        this.targetDeviceAddress = targetDeviceAddress;
    }

    @Override
    public void stopDiscovery(){
        if (stateMachine.isDiscovering()) {
            stateMachine.setState(P2pState.DISCOVERING);
        }
        Iterable<? extends WifiP2pDevice> peerDevices = stateMachine.getPeerDevices();
        if (peerDevices == null || !peerDevices.iterator().hasNext()) {
            Log.v(TAG, "No peers available");
        } else {
            for (WifiP2pDevice device : peerDevices) {
                if (device.status == WifiP2pDevice.AVAILABLE) {
                    // A device is skipped unless its name equals the target name or its address
                    // equals the target address, and a null target never matches. Example: with
                    // name "Car" and a null address, any available peer named "Car" is tried; with
                    // both null, every peer is skipped.
                    if ((targetDeviceName == null || !targetDeviceName.equals(device.deviceName)) && (targetDeviceAddress == null || !targetDeviceAddress.equals(device.deviceAddress))) {
                        continue;
                    }
                    Log.v(TAG, "Trying to connect to " + device.deviceName + "/" + device.deviceAddress);
                    // PeerConnect found
                    p2pManager.connect(channel, createConfig(device), new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            Log.v(TAG, "startPeerConnect succeeded.");
                        }

                        @Override
                        public void onFailure(int reason) {
                            Log.e(TAG, "startPeerConnect failed: " + reason);
                            // BUSY maps to ADAPTER_BUSY; every other reason becomes CONNECT_ERROR.
                            stateMachine.updateState(P2pState.ERROR, reason == WifiP2pManager.BUSY ? P2pErrorCode.ADAPTER_BUSY : P2pErrorCode.CONNECT_ERROR);
                        }
                    });
                    // Only the first matching peer is tried. onSuccess above only means the
                    // request was accepted, not that the link is up.
                    return;
                }
            }
        }
    }

    private WifiP2pConfig createConfig(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // An intent of 0 is the lowest value, asking to be the client rather than the group owner.
        config.groupOwnerIntent = 0; // not group owner
        return config;
    }

    @Override
    public void onTimeout() {
        stateMachine.stopPeerDiscovery();
    }
}
