/*
 * Stores and reads the launcher's keyboard choice, favorite navigation app and auto start app in
 * LauncherPreferences, keeping each app by its title. Keyboard calls hand off to
 * PreferredKeyboards, and app calls check the given app against the controller's AppManager lists.
 * Every setter calls applyChanges on the controller implementation after a real change. The
 * navigation and auto start getters do the same when they repair a stored value. Keyboard and
 * navigation setters refuse to run while the server SDK reports a connection, and both auto start
 * calls require ControllerProvider to allow auto start.
 */
package com.bosch.myspin.launcherlib.internal;

import android.content.Context;
import android.util.Log;

import com.bosch.myspin.keyboardlib.ConfigException;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.ControllerProvider;
import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.LoadException;
import com.bosch.myspin.keyboardlib.StateException;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.RegionManager;
import com.bosch.myspin.launcherlib.RegionDetails;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import java.util.List;
import java.util.Set;

/**
 * Stores the preferred keyboards, the favorite navigation app and the auto start app of the launcher.
 */
class MySpinSettings implements RegionManager {

    /**
     * Used only to reach LauncherPreferences and PreferredKeyboards.
     */
    private Context context;

    MySpinSettings(Context context) {
        this.context = context;
    }

    @Override
    public List<RegionDetails> getAvailableKeyboards() {
        // Returns all keyboards known to KeyboardLanguages as a fresh copy of a cached list, so
        // callers may change the returned list.
        final List<RegionDetails> keyboards = PreferredKeyboards.getKeyboards(context);
        return keyboards;
    }

    @Override
    public void setPreferredKeyboards(Set<RegionDetails> preferredRegions) throws IoException {
        // Checked before anything is stored, so a rejected call leaves the preferences untouched.
        if (MySpinServerSdk.getInstance().isConnected()) {
            throw new IoException("You must not set the preferred keyboards during an established connection!");
        }
        // PreferredKeyboards stores the new set even when it is unchanged and only reports whether
        // it differs, so applyChanges runs only on a real change; replacing {en} with {en}
        // triggers nothing.
        final boolean vkbChanged = PreferredKeyboards.setPreferredKeyboards(context, preferredRegions);
        if (vkbChanged) {
            ControllerAccess.getControllerImpl().applyChanges();
        }
    }

    @Override
    public List<RegionDetails> getPreferredKeyboards() {
        // Returns only the keyboards whose names are in the stored preferred set, or just the
        // English keyboard when that set is empty.
        return PreferredKeyboards.getAvailableKeyboards(context);
    }

    @Override
    public void setNavigationApp(LauncherApp app) throws WrappedKeyboardException, LoadException, StateException, IoException {
        if (MySpinServerSdk.getInstance().isConnected()) {
            throw new IoException("You must not set the favorite navigation during an established connection!");
        }
        // Read before validation; getNavigationApp may itself rewrite the stored favorite and call
        // applyChanges.
        final LauncherApp currentNavApp = getNavigationApp();
        // A null app clears the favorite, but applyChanges runs only if a navigation app was
        // resolved before.
        if (app == null) {
            if (currentNavApp != null) {
                LauncherPreferences.getInstance(context).setFavoriteNavigationPackage(null);
                ControllerAccess.getControllerImpl().applyChanges();
            }
            return;
        }
        if (!(app instanceof AppInfo)) {
            throw new IllegalArgumentException("Not a valid App");
        }
        final AppManager appManager = ControllerAccess.getControllerImpl().getAppManager();
        final LauncherApp selectedApp = appManager.getSelectedApp();
        // The selected app counts as embedded navigation and is accepted even when
        // getAvailableApps does not contain it.
        final boolean isEmbeddedNavigation = app.equals(selectedApp);
        // Checks run in order: not installed gives StateException first, then an app that is not
        // navigation capable gives LoadException.
        if (!app.isInstalled()) {
            throw new StateException("The given App is not installed: " + app);
        } else if (!isEmbeddedNavigation && !appManager.getAvailableApps().contains(app)) {
            throw new LoadException("The given App is not a navigation capable app: " + app);
        }
        // The title is written even if it equals the current favorite; only applyChanges is
        // skipped in that case.
        LauncherPreferences.getInstance(context).setFavoriteNavigationPackage(app.getTitle());
        if (!app.equals(currentNavApp)) {
            ControllerAccess.getControllerImpl().applyChanges();
        }
    }

    @Override
    public LauncherApp getNavigationApp() {
        // Resolution order is: the matching available app for the stored title, replaced by the
        // selected app if its title matches and it is installed; failing that, the installed
        // selected app, else the first available app.
        LauncherApp navigationApp = null;
        try {
            final AppManager appManager = ControllerAccess.getControllerImpl().getAppManager();
            final List<LauncherApp> navigationApps = appManager.getAvailableApps();
            final String favNavi = LauncherPreferences.getInstance(context).getFavoriteNavigationPackage();

            final LauncherApp selectedApp = appManager.getSelectedApp();
            // Tries to find an app based on launcher favourite nav app settings
            if (favNavi != null && !favNavi.isEmpty()) {
                // No break, so if several apps share the title, the last one in the list wins.
                for (LauncherApp app : navigationApps) {
                    if (app.getTitle().equals(favNavi)) {
                        navigationApp = app;
                    }
                }
                if (favNavi.equals(selectedApp.getTitle()) && selectedApp.isInstalled()) {
                    navigationApp = selectedApp;
                }
            }

            // Tries to use selected app as fallback if default nav app not found
            if (navigationApp == null) {
                if (selectedApp.isInstalled()) {
                    navigationApp = selectedApp;
                } else if (!navigationApps.isEmpty()) {
                    navigationApp = navigationApps.get(0);
                }

                // When the fallback finds nothing, a stored favorite is cleared; when it finds an
                // app, that title is persisted, so a plain read can change stored state and
                // trigger applyChanges.
                if (navigationApp == null && favNavi != null) {
                    LauncherPreferences.getInstance(context).setFavoriteNavigationPackage(null);
                    ControllerAccess.getControllerImpl().applyChanges();
                } else if (navigationApp != null) {
                    LauncherPreferences.getInstance(context).setFavoriteNavigationPackage(navigationApp.getTitle());
                    ControllerAccess.getControllerImpl().applyChanges();
                }
            }
        } catch (WrappedKeyboardException e) {
            // Any WrappedKeyboardException, including one thrown by applyChanges during repair,
            // makes the method report no navigation app.
            Log.w("MS-LL:MySpinSettings", "getFavoriteNavigationApp: can't get app list!", e);
            return null;
        }
        return navigationApp;
    }

    @Override
    public void setAutoStartApp(LauncherApp app) throws WrappedKeyboardException, StateException, ConfigException {
        // Checked before anything else, so a disallowed configuration fails with ConfigException
        // before any app lookup.
        if(!ControllerProvider.getInstance().isAutoStartAllowed()) {
            throw new ConfigException("App auto start not allowed.");
        }
        final LauncherApp currentAutoStartApp = getAutoStartApp();
        if (app == null) {
            if (currentAutoStartApp != null) {
                LauncherPreferences.getInstance(context).setAutoStartAppPackageName(null);
                ControllerAccess.getControllerImpl().applyChanges();
            }
            return;
        }
        final AppManager appManager = ControllerAccess.getControllerImpl().getAppManager();
        if (!(app instanceof AppInfo)) {
            throw new IllegalArgumentException("Not a valid App");
        }
        // Unlike navigation, the app must appear in the full getApps list, and both failures are
        // reported as StateException.
        if (!app.isInstalled() || !appManager.getApps().contains(app)) {
            throw new StateException("The given App is not installed: " + app);
        } else {
            // Storing the title and calling applyChanges both happen only when the app differs
            // from the current auto start app.
            if (!app.equals(currentAutoStartApp)) {
                LauncherPreferences.getInstance(context).setAutoStartAppPackageName(app.getTitle());
                ControllerAccess.getControllerImpl().applyChanges();
            }
        }
    }

    @Override
    public LauncherApp getAutoStartApp() throws ConfigException {
        LauncherApp autoStartApp = null;
        if(!ControllerProvider.getInstance().isAutoStartAllowed()) {
            throw new ConfigException("The app auto start functionality is deactivated!");
        }
        try {
            final AppManager appManager = ControllerAccess.getControllerImpl().getAppManager();
            final List<LauncherApp> apps = appManager.getApps();
            final String autoStartAppPackage = LauncherPreferences.getInstance(context).getAutoStartAppPackageName();
            // A null or empty stored name means there is no auto start app, and nothing is
            // written.
            if (autoStartAppPackage != null && !autoStartAppPackage.isEmpty()) {
                for (LauncherApp app : apps) {
                    if (app.getTitle().equals(autoStartAppPackage)) {
                        autoStartApp = app;
                    }
                }
                // A stored name that matches no app in getApps is cleared, so the next call finds
                // no stored name and returns null at once.
                if (autoStartApp == null) {
                    LauncherPreferences.getInstance(context).setAutoStartAppPackageName(null);
                    ControllerAccess.getControllerImpl().applyChanges();
                }
            }
        } catch (WrappedKeyboardException e) {
            // A failure is only logged; the method then returns whatever was found before the
            // exception.
            Log.w("MS-LL:MySpinSettings", "getAutoStartApp: can't get app list!", e);
        }
        return autoStartApp;
    }
}
