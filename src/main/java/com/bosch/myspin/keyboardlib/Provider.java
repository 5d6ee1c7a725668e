/*
 * Read-only feature switches: boolean queries on phone, camera, vehicle finder, connectivity,
 * launch, region, disconnect, logging, dialog and audio target behaviour, plus a version threshold
 * and a keyboard id list. Implementations decide the values; callers only ask.
 */
package com.bosch.myspin.keyboardlib;

import java.util.List;

/**
 * Feature switches of the phone app, handed out by {@link ProviderHolder}.
 */
public interface Provider {

    boolean isPhoneSupported();

    boolean isCameraSupported();

    boolean isVehicleFinderEnabled();

    boolean isVehicleFinderSupported();

    boolean isConnectivitySupported();

    boolean isWlanP2pConnectivityEnabled();

    boolean isAutoLaunchEnabled();

    boolean isRegionSupportEnabled();

    boolean isChinaRegionSupported();

    boolean isDisconnectAvailable();

    boolean isLoggingEnabled();

    boolean isRationaleDialogRequired();

    boolean isA2dpTargetSwitchingSupported();

    /** Saved app versions below this one run through setup and the quick start guide again. */
    int getSetupResetVersionCode();

    /** Ids of the keyboards the user may choose from. */
    List<String> getKeyboardIds();
}
