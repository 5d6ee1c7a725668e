/*
 * Creates the three response handlers behind the KeyboardInputListener type and logs each
 * creation. The default handler passes values through, the Ngi handler replaces them with zeros,
 * and the Hfp handler gates session values on a connection state.
 */
package com.bosch.myspin.keyboardlib;

public class VoiceControlResponseHandlerFactory {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VoiceControl;

    public static KeyboardInputListener createDefaultResponseHandler() {
        DeepHmiLog.logDebug(logCategory, "VoiceControlResponseHandlerFactory/createDefaultResponseHandler");
        return new DefaultResponseHandler();
    }

    public static KeyboardInputListener createNgiResponseHandler() {
        DeepHmiLog.logDebug(logCategory, "VoiceControlResponseHandlerFactory/createNgiResponseHandler");
        return new NgiResponseHandler();
    }

    /**
     * The state given here is the starting value that later onConnectionChanged calls compare
     * against, so passing CONNECTED lets session values through from the first touch-down.
     */
    public static KeyboardInputListener createHfpResponseHandler(BluetoothHfpQueryHandler.ConnectionState hfpConnectionState) {
        DeepHmiLog.logDebug(logCategory, "VoiceControlResponseHandlerFactory/createHfpResponseHandler init with: " + hfpConnectionState);
        return new HfpResponseHandler(hfpConnectionState);
    }
}
