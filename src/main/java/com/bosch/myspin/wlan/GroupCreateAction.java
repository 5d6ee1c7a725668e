/*
 * Makes this device the owner of a Wi-Fi P2P group when discovery ends, and removes the group on
 * timeout. stopDiscovery either re-reports an existing group or asks WifiP2pManager to create one.
 * On success it requests group info for the state machine's member list and moves the state
 * machine to GROUP_CREATED.
 */
package com.bosch.myspin.wlan;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class GroupCreateAction implements P2pConnectCallback{

    private static final String TAG = GroupCreateAction.class.getSimpleName();

    private final WlanP2pManager stateMachine;
    private final WifiP2pManager p2pManager;
    private final WifiP2pManager.Channel channel;


    public GroupCreateAction(WlanP2pManager stateMachine, WifiP2pManager p2pManager, WifiP2pManager.Channel channel) {
        this.stateMachine = stateMachine;
        this.p2pManager = p2pManager;
        this.channel = channel;
    }

    @Override
    public void stopDiscovery() {
        if (stateMachine.getState() == P2pState.GROUP_CREATED) {
            // A group already exists, report it as created again
            stateMachine.updateState(P2pState.GROUP_CREATED, P2pErrorCode.NO_ERROR);
        } else {
            // On failure only the reason is logged, so the state machine keeps its current state.
            p2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                    android.util.Log.d(TAG, "onSuccess: P2p group was created");
                    // Group info arrives asynchronously, so updateState below is not ordered after
                    // updateGroupMembers.
                    p2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                        @Override
                        public void onGroupInfoAvailable(WifiP2pGroup group) {
                            stateMachine.updateGroupMembers(group);
                        }
                    });
                    stateMachine.updateState(P2pState.GROUP_CREATED, P2pErrorCode.NO_ERROR);
                }

                @Override
                public void onFailure(int reason) {
                    Log.e(TAG, "failed: Cannot create p2p group " + reason);
                }
            });
        }
    }

    @Override
    public void onTimeout() {
        // Discovery is stopped first, then the group is removed; both outcomes of the removal are
        // only logged.
        stateMachine.stopPeerDiscovery();
        p2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                android.util.Log.d(TAG, "onSuccess: Group is successfully removed");
            }

            @Override
            public void onFailure(int reason) {
                android.util.Log.d(TAG, "onFailure: Cannot remove group " + reason);
            }
        });
    }
}
