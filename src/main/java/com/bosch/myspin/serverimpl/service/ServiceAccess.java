/*
 * Gives feature handlers access to the session service: its context, the launcher's settings,
 * whether a session is live, the whitelist with its package list and the current protocol stack.
 */
package com.bosch.myspin.serverimpl.service;

import android.content.Context;

import com.bosch.myspin.keyboardlib.ConnectionRequest;
import com.bosch.myspin.keyboardlib.MySpinStack;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;

import java.util.List;

/**
 * What the session service offers its feature handlers (e.g. NavigateToHandler).
 */
public interface ServiceAccess {

    Context getContext();

    /** @return the service settings applied by the launcher, or null before they arrive */
    ConnectionRequest getSettings();

    /** @return true while a head unit session is connected */
    boolean isEnabled();

    List<PackageInfo> getWhitelistedPackages();

    /** @return the protocol stack of the current session */
    MySpinStack getScreenInfo();

    PackageManagerHelper getWhitelist();
}
