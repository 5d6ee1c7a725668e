package com.bosch.myspin.launcherlib;

import com.bosch.myspin.keyboardlib.ConfigException;
import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.LoadException;
import com.bosch.myspin.keyboardlib.StateException;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;

import java.util.List;
import java.util.Set;

public interface RegionManager {

    void setPreferredKeyboards(Set<RegionDetails> keyboards) throws IoException;

    List<RegionDetails> getAvailableKeyboards();

    List<RegionDetails> getPreferredKeyboards();

    /**
     * Apps are passed around as LauncherApp in the navigation and auto-start methods.
     */
    LauncherApp getNavigationApp();

    void setNavigationApp(LauncherApp app)
            throws WrappedKeyboardException, LoadException, StateException, IoException;

    /**
     * Declares ConfigException, so getting the auto-start app can fail and callers must handle
     * that.
     */
    LauncherApp getAutoStartApp() throws ConfigException;

    void setAutoStartApp(LauncherApp app)
            throws WrappedKeyboardException, StateException, ConfigException;
}
