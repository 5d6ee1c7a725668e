/*
 * Answers every Provider query with a fixed value: most features report true, while China region
 * support, logging and A2DP target switching report false. Only the keyboard id list is computed,
 * from the known keyboard languages.
 */
package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone app's feature switches as this app ships them.
 */
class DefaultProvider implements Provider {

    @Override
    public boolean isPhoneSupported() {
        return true;
    }

    @Override
    public boolean isCameraSupported() {
        return true;
    }

    @Override
    public boolean isVehicleFinderEnabled() {
        return true;
    }

    @Override
    public boolean isVehicleFinderSupported() {
        return true;
    }

    @Override
    public boolean isConnectivitySupported() {
        return true;
    }

    @Override
    public boolean isWlanP2pConnectivityEnabled() {
        return true;
    }

    @Override
    public boolean isAutoLaunchEnabled() {
        return true;
    }

    @Override
    public boolean isRegionSupportEnabled() {
        return true;
    }

    @Override
    public boolean isChinaRegionSupported() {
        return false;
    }

    @Override
    public boolean isDisconnectAvailable() {
        return true;
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public boolean isRationaleDialogRequired() {
        return true;
    }

    @Override
    public boolean isA2dpTargetSwitchingSupported() {
        return false;
    }

    /**
     * A constant 0; nothing in this class changes it.
     */
    @Override
    public int getSetupResetVersionCode() {
        return 0;
    }

    @Override
    public List<String> getKeyboardIds() {
        // A new list is built on each call, holding one package name per language in the order
        // KeyboardLanguages.getLanguages() yields them; duplicates are kept as given.
        List<String> ids = new ArrayList<>();
        for (KeyboardLanguages.KeyboardLanguage language : KeyboardLanguages.getLanguages()) {
            ids.add(language.getPackageName());
        }
        return ids;
    }
}
