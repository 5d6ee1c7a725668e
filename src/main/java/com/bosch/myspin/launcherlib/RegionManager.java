package com.bosch.myspin.launcherlib;

import com.bosch.myspin.keyboardlib.ConfigException;
import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.LoadException;
import com.bosch.myspin.keyboardlib.StateException;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;

import java.util.List;
import java.util.Set;

public interface RegionManager {

    void setRegions(Set<RegionDetails> regions) throws IoException;

    List<RegionDetails> getRegions();

    List<RegionDetails> getAvailableRegions();

    /**
     * Regions are passed around as LauncherApp in the current, default, activate and deactivate
     * methods.
     */
    LauncherApp getCurrentRegion();

    void activate(LauncherApp region)
            throws WrappedKeyboardException, LoadException, StateException, IoException;

    /**
     * Declares ConfigException, so getting the default region can fail and callers must handle
     * that.
     */
    LauncherApp getDefaultRegion() throws ConfigException;

    void deactivate(LauncherApp region)
            throws WrappedKeyboardException, StateException, ConfigException;
}
