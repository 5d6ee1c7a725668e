/*
 * Combines the adapter name and the HEADSET and A2DP connection states into one text result of the
 * form "[" + profiles + "]" + name, and passes it to a listener. The full result is sent only
 * after a name and both profile states have each been reported at least once; until then the calls
 * only record state. When the adapter reports bluetooth disabled, a name-only result with empty
 * brackets is sent instead. Both send paths compare against the last sent text, so an identical
 * result is never sent twice in a row.
 */
package com.bosch.myspin.keyboardlib;

import android.bluetooth.BluetoothProfile;

import com.bosch.myspin.serversdk.SdkException;

/**
 * Query handler that reports the connected profiles together with the bluetooth name.
 */
public class BluetoothPcvQueryHandler extends QueryHandler {

    public interface ResultListener {
        void onResult(String result);
    }

    // The logging tag.
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Connection;

    // Bluetooth device name.
    private String deviceName = "";

    // Result listener.
    private final ResultListener resultListener;

    // Last dispatched result, used to skip sending the same result twice.
    private String lastMessage = "";
    /**
     * The *Seen flags record whether any state has been reported for that profile, and *Connected
     * holds the last reported state; dispatchResultOnCondition builds a result only when nameKnown
     * and both Seen flags are true.
     */
    private boolean nameKnown = false;
    private boolean a2dpSeen = false;
    private boolean a2dpConnected = false;
    private boolean hfpSeen = false;
    private boolean hfpConnected = false;

    public BluetoothPcvQueryHandler(String pairingDeviceAddress, AddressMatcher addressMatcher,
                          ResultListener resultListener) {
        super(pairingDeviceAddress, addressMatcher);
        this.resultListener = resultListener;
    }

    @Override
    public void onNameChanged(String deviceName, boolean isEnabled) {
        DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/onBtNameChanged ( "+deviceName+", "+isEnabled+" )");

        // A null name keeps the previous value, which starts as empty, but the name still counts
        // as known.
        if (deviceName != null) {
            this.deviceName = deviceName;
        }

        nameKnown = true;

        try {
            // With bluetooth enabled the profile result may be sent; when disabled only the name
            // is sent, e.g. "[]Phone".
            if (isEnabled) {
                dispatchResultOnCondition();
            } else {
                dispatchBtFriendlyName();
            }
        } catch (SdkException exception) {
            DeepHmiLog.logError(logCategory, "BluetoothPcvQueryHandler/", exception);
        }
    }

    @Override
    public void onProfileConnected(int profile) {
        DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/onBtProfileConnected ( "+profile+" )");

        switch (profile) {
            case BluetoothProfile.HEADSET:
                // Dispatches on the first report or on a change to connected; a repeated connected
                // report returns without rebuilding the result.
                if (!hfpConnected || !hfpSeen) {
                    hfpSeen = true;
                    hfpConnected = true;
                    try {
                        dispatchResultOnCondition();
                    } catch (SdkException exception) {
                        DeepHmiLog.logError(logCategory, "BluetoothPcvQueryHandler/", exception);
                    }
                }
                break;
            case BluetoothProfile.A2DP:
                if (!a2dpConnected || !a2dpSeen) {
                    a2dpSeen = true;
                    a2dpConnected = true;
                    try {
                        dispatchResultOnCondition();
                    } catch (SdkException exception) {
                        DeepHmiLog.logError(logCategory, "BluetoothPcvQueryHandler/", exception);
                    }
                }
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "BluetoothPcvQueryHandler/Unknown bluetooth profile!");
        }
    }

    @Override
    public void onProfileDisconnected(int profile) {
        DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/onBtProfileDisconnected ( "+profile+" )");

        switch (profile) {
            case BluetoothProfile.HEADSET:
                // The !hfpSeen test lets the very first report, even a disconnect, mark the
                // profile as seen so the result can become complete.
                if (hfpConnected || !hfpSeen) {
                    hfpSeen = true;
                    hfpConnected = false;
                    try {
                        dispatchResultOnCondition();
                    } catch (SdkException exception) {
                        DeepHmiLog.logError(logCategory, "BluetoothPcvQueryHandler/", exception);
                    }
                }
                break;
            case BluetoothProfile.A2DP:
                // Same rule as for HEADSET: the first report or a real change from connected.
                if (a2dpConnected || !a2dpSeen) {
                    a2dpSeen = true;
                    a2dpConnected = false;

                    try {
                        dispatchResultOnCondition();
                    } catch (SdkException exception) {
                        DeepHmiLog.logError(logCategory, "BluetoothPcvQueryHandler/", exception);
                    }
                }
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "BluetoothPcvQueryHandler/Unknown bluetooth profile!");
        }
    }

    /**
     * Dispatch result on certain condition.
     *
     * @throws SdkException - if resultListener is null
     */
    private void dispatchResultOnCondition() throws SdkException {

        DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchResultOnCondition");

        // This check comes before the completeness test, so a null listener throws even while the
        // result is incomplete; every caller catches and logs it.
        if (resultListener == null) {
            throw new SdkException("resultListener must not be null!!");
        }

        // Condition to send result.
        if (!nameKnown || !a2dpSeen || !hfpSeen) {
            return;
        }

        DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchResultOnCondition => condition ok");

        // Yields "[HFP,A2DP]Phone" with both connected, "[HFP]Phone" or "[A2DP]Phone" with one,
        // and "[]Phone" with none; the comma appears only when both are connected.
        String hfpText = hfpConnected ? "HFP" : "";
        String a2dpText = a2dpConnected ? "A2DP" : "";
        String connectedText = (hfpConnected && a2dpConnected) ? "," : "";

        String result =
                "[" +
                hfpText +
                connectedText +
                a2dpText +
                "]" +
                deviceName;

        // lastMessage is shared with dispatchBtFriendlyName, so going from enabled to disabled and
        // back sends again whenever the text changes.
        if (result.compareTo(lastMessage) != 0) {
            DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchResultOnCondition, send msg: " + result);

            lastMessage = result;
            resultListener.onResult(result);
        } else {
            DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchResultOnCondition, msg to send same as previous one, skip sending");
        }
    }

    /**
     * Dispatch the bluetooth friendly name.
     *
     * @throws SdkException - if resultListener is null
     */
    private void dispatchBtFriendlyName() throws SdkException {

        DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchBtFriendlyName");

        if (resultListener == null) {
            throw new SdkException("resultListener must not be null!!");
        }

        // Always true here, because the only caller, onNameChanged, sets nameKnown before calling.
        if (nameKnown) {
            String result =
                    "[" +
                    "]" +
                    deviceName;

            if (result.compareTo(lastMessage) != 0) {
                DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchBtFriendlyName, send msg: " + result);

                lastMessage = result;
                resultListener.onResult(result);
            } else {
                DeepHmiLog.logDebug(logCategory, "BluetoothPcvQueryHandler/dispatchBtFriendlyName, msg to send same as previous one, skip sending");
            }
        }
    }

    @Override
    public void onError(int errorType) {
        // Only logged; no state changes and nothing is sent.
        DeepHmiLog.logWarning(logCategory, "BluetoothPcvQueryHandler/Error while querying bluetooth information. Error type ["+errorType+"]");
    }
}
