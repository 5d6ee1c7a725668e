package com.bosch.myspin.keyboardlib;

/**
 * Base class for handling the bluetooth query.
 */
public abstract class QueryHandler {

    // BT address of the device to match.
    private String name = "";

    // The matcher.
    private final AddressMatcher matcher;

    /**
     * A null address is stored as "", so getName never returns null. The matcher is not checked,
     * and a null matcher fails at first use in BluetoothQuery.startObserving.
     */
    QueryHandler(String name, AddressMatcher matcher) {
        if (name != null) {
            this.name = name;
        }
        this.matcher = matcher;
    }

    /**
     * Called when a device name change occur.
     *
     * @param deviceName the name of the device
     * @param isEnabled  whether bluetooth is enabled or not
     */
    public abstract void onNameChanged(String deviceName, boolean isEnabled);

    /**
     * Called when a profile has been connected.
     *
     * @param profile one of {@link BluetoothProfile#HEADSET}, {@link BluetoothProfile#A2DP}
     */
    public abstract void onProfileConnected(int profile);

    /**
     * Called when a profile has been disconnected.
     *
     * @param profile one of {@link BluetoothProfile#HEADSET}, {@link BluetoothProfile#A2DP}
     */
    public abstract void onProfileDisconnected(int profile);

    /**
     * Notifies the receiver of error hit while querying bluetooth information through a
     * {@link BluetoothQuery}.
     *
     * @param errorType the type of error
     */
    public abstract void onError(int errorType);

    /**
     * Getter address.
     * @return address.
     */
    public String getName() {
        // This is the value BluetoothQuery passes to the matcher as the expected address of each
        // connected device.
        return name;
    }

    /**
     * Getter matcher.
     * @return matcher.
     */
    public AddressMatcher getMatcher() {
        return matcher;
    }
}
