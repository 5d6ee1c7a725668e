/*
 * Lists the combined Bluetooth and WLAN peer-to-peer connectivity states that the service shows in
 * its notification and sends to bound listeners. Each constant carries a description string
 * resource, an optional detail resource passed into that description as a format argument, and a
 * fixed label returned by toString. Constants cross process boundaries as their ordinal, so the
 * declaration order is part of what both sides must agree on.
 */
package com.bosch.myspin.wlan;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.myspin.launcherapp.R;

public enum ConnectivityState implements Parcelable {

    /**
     * Several constants share a description resource, so different states can show the same text;
     * for example, BT_CONNECTED, WLAN_DISCONNECTED and WLAN_DISCOVERY all use btConnectedState.
     */
    BT_DISCONNECTED(R.string.btDisconnectedState, "BT_DISCONNECTED"),

    BT_CONNECTING(R.string.btDisconnectedState, "BT_CONNECTING"),

    BT_CONNECTED(R.string.btConnectedState, "BT_CONNECTED"),

    WLAN_DISCONNECTED(R.string.btConnectedState, "WLAN_DISCONNECTED"),

    WLAN_DISCOVERY(R.string.btConnectedState, "WLAN_DISCOVERY"),

    WLAN_CONNECTING(R.string.wlanConnectingState, "WLAN_CONNECTING"),

    CONNECTED(R.string.connectedState, R.string.connectedStateArgument, "CONNECTED"),

    ERROR(R.string.errorState, "ERROR"),

    TIMEOUT(R.string.timeoutState, "TIMEOUT"),

    BT_NOT_PAIRED(R.string.btNotPairedState, "BT_NOT_PAIRED"),

    BT_DISABLED(R.string.btDisabledState, "BT_DISABLED"),

    WLAN_DISABLED(R.string.wlanDisabledState, "WLAN_DISABLED");

    private int descriptionResId;

    /**
     * A value of 0 means there is no detail; only CONNECTED sets one.
     */
    private int detailResId;

    private String label;

    ConnectivityState(int descriptionResId, String label) {
        this.descriptionResId = descriptionResId;
        this.label = label;
        this.detailResId = 0;
    }

    ConnectivityState(int descriptionResId, int detailResId, String label) {
        this.descriptionResId = descriptionResId;
        this.detailResId = detailResId;
        this.label = label;
    }

    /**
     * With a detail, the description string is used as a format and the resolved detail string is
     * its single argument.
     */
    public String getDescription(Resources resources) {
        if (detailResId != 0) {
            return resources.getString(descriptionResId, resources.getString(detailResId));
        }
        return resources.getString(descriptionResId);
    }

    @Override
    public String toString() {
        return label;
    }

    // parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, and reading it back indexes values(). Both sides must
        // therefore share the same constant order, and an out-of-range int throws
        // ArrayIndexOutOfBoundsException.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ConnectivityState> CREATOR = new Parcelable.Creator<ConnectivityState>() {
        @Override
        public ConnectivityState createFromParcel(Parcel parcel) {
            return readState(parcel);
        }

        public ConnectivityState readState(Parcel parcel) {
            // Reads exactly the one int that writeToParcel wrote.
            return ConnectivityState.values()[parcel.readInt()];
        }

        @Override
        public ConnectivityState[] newArray(int size) {
            return createArray(size);
        }

        public ConnectivityState[] createArray(int size) {
            return new ConnectivityState[size];
        }
    };

}
