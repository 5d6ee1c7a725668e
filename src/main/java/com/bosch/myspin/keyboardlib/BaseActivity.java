package com.bosch.myspin.keyboardlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.ConnectionStateListener;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.serversdk.MySpinLauncherSDK;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.focuscontrol.FocusControlListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity handling connection state, focus control and vehicle data.
 */
public abstract class BaseActivity extends FragmentActivity implements FocusModeListener, DeviceEventListener,
        ConnectionStateListener, FocusControlListener, VehicleDataListener {

    /**
     * Flag of the current/upcoming UI mode
     */
    protected boolean twoWayUi;
    /**
     * The vehicle state as reported by the last vehicle data update.
     */
    private boolean vehicleState;
    /**
     * Helper class for focus/touch mode tracking
     */
    private TouchModeTracker focusHelper;
    /**
     * Custom focus event handler specific to the app
     */
    private FocusEventHandler focusListener;
    private FocusAwareDialog dialog;

    /**
     * Starts true and becomes false on the first window focus gain. onStop sets it back to true.
     * isActive reports its inverse.
     */
    private boolean awaitingFocus = true;
    /**
     * Null means the focus control priority has not been queried yet. It is fetched once, on the
     * first connection.
     */
    private Boolean focusPriority;
    /**
     * Becomes true only at the end of the first CONNECTED handling and is never cleared here. It
     * gates all SDK listener work in onStart, onResume, onPause and onStop.
     */
    private boolean serverConnected;

    /**
     * Registered from onCreate to onDestroy, so the activity also finishes on a disconnect while
     * paused. The activity itself is only registered between onResume and onPause.
     */
    private ConnectionStateListener connectionListener = new ConnectionStateListener() {
        @Override
        public void onConnectionStateChanged(ConnectionState state) {
            if (state == ConnectionState.DISCONNECTED) {
                BaseActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this has to precede
        // initContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is built here only the first time this class is recorded as started. Otherwise
        // it waits for a connection initiated by the runtime state.
        if (registerFirstLaunch()) {
            initContent();
        }
        LauncherRegistry.getInstance().getLauncher().addConnectionListener(connectionListener);
        // Created after the window exists; onWindowFocusChanged depends on it being non-null.
        focusHelper = new TouchModeTracker(getWindow(), this);
    }

    @Override
    protected void onDestroy() {
        LauncherRegistry.getInstance().getLauncher().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // let's replace the current intent with the newer one
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (serverConnected) {
            onActivate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MySpinLauncherSDK.getInstance().enableCapturing();

        if (serverConnected) {
            MySpinServerSdk.getInstance().registerFocusControlListener((FocusControlListener) this);
            MySpinServerSdk.getInstance().registerVehicleDataListener(this, 2L);
            onResumeFocus();
        }

        LauncherRegistry.getInstance().getLauncher().addConnectionListener(this);
        // The listener only hears later changes, so the current state is checked right after
        // registering to catch a disconnect that already happened.
        if (LauncherRegistry.getInstance().getLauncher().getConnectionState() == ConnectionState.DISCONNECTED) {
            finish();
        }
    }

    /**
     * Check if the UI is in 2-way UI mode.
     *
     * @return  {@code true} if the current UI is 2-way UI, {@code false} otherwise
     */
    public boolean isTwoWayUi() {
        return twoWayUi;
    }

    /**
     * Resolve the UI characteristics of the forced and current UI encoding.
     *
     * @return  {@code true} if the current UI is 2-way UI, {@code false} otherwise
     */
    private boolean resolveTwoWayUi() {
        // Stays false (4-way UI) if the SDK throws while reporting two-way control.
        boolean twoWayUiMode = false;
        UiPreferences.UiMode forcedUi =
                UiPreferences.getInstance(this).getForcedUiMode();
        switch (forcedUi) {
            case FORCE_4W_UI:
                twoWayUiMode = false;
                break;
            case FORCE_2W_UI:
                twoWayUiMode = true;
                break;
            default:
                try {
                    twoWayUiMode = MySpinServerSdk.getInstance().isTwoWheeler();
                } catch (SdkException e) {
                    e.printStackTrace();
                }
                break;
        }
        return twoWayUiMode;
    }

    @Override
    protected void onPause() {
        // Routed through onDeviceDisconnected so the focus mode is carried back to the activity
        // before the dialog goes away.
        if (dialog != null && dialog.isShowing()) {
            onDeviceDisconnected(dialog);
        }
        if (serverConnected) {
            onDeactivate();
            MySpinServerSdk.getInstance().unregisterFocusControlListener();
            MySpinServerSdk.getInstance().unregisterVehicleDataListener((VehicleDataListener) this);
        }

        LauncherRegistry.getInstance().getLauncher().removeConnectionListener(this);

        super.onPause();
    }

    @Override
    protected void onStop() {
        // The next window focus gain will apply the initial focus mode again.
        awaitingFocus = true;
        if (serverConnected) {
            onDeactivateStop();
        }
        super.onStop();
    }

    /**
     * Is the current instance initiated by the Runtime state?
     *
     * @param i
     *              The Intent we received to start this activity.
     * @return if the intent marks this activity as initiated by the runtime state.
     */
    public boolean isInitiatedByRuntimeState(Intent i) {
        // Needs a non-null action as well as the extra; an intent without an action returns false
        // even if the extra is set.
        return i != null && i.getAction() != null
                && i.getBooleanExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", false);
    }

    @Override
    public void onConnectionStateChanged(ConnectionState connectionState) {
        if (connectionState == ConnectionState.CONNECTED) {
            // Runs once per activity instance; later CONNECTED events are ignored because
            // serverConnected stays true.
            if (!serverConnected) {
                if (isInitiatedByRuntimeState(getIntent())) {
                    // Emptying the started-apps set makes every activity class count as a first
                    // launch again on its next onCreate.
                    UiPreferences.getInstance(getApplicationContext()).setStartedApps(new HashSet<String>());
                    initContent();
                }
                MySpinServerSdk.getInstance().registerFocusControlListener((FocusControlListener) this);
                twoWayUi = resolveTwoWayUi();
                onConnectedInit();
                onActivate();
                onResumeFocus();
                MySpinServerSdk.getInstance().registerVehicleDataListener(this, 2L);
                // If the window already has focus (awaitingFocus is false), the mode is requested
                // now. Otherwise onWindowFocusChanged applies the priority as the initial mode.
                if (focusPriority == null) {
                    try {
                        focusPriority = MySpinServerSdk.getInstance().hasFocusControlPriority();
                        if (!awaitingFocus && focusPriority) {
                            focusHelper.requestMode(true);
                        }
                    } catch (SdkException ex) {
                        Log.w("MySpin:BaseActivity", "Couldn't get focus control priority: " + ex);
                    }
                }
                serverConnected = true;
            }
        }
    }

    /**
     * Called once when the connection is established.
     */
    public void onConnectedInit() {

    }

    /**
     * Called after the connection is established and on start while connected.
     */
    public void onActivate() {

    }

    /**
     * Called after onActivate as well as on resume while connected.
     */
    public void onResumeFocus() {

    }

    /**
     * Called on pause while connected.
     */
    public void onDeactivate() {

    }

    /**
     * Called on stop while connected.
     */
    public void onDeactivateStop() {

    }

    @Override
    public void onBackPressed() {
        // back presses are ignored
    }

    /**
     * Return to the launcher home view.
     */
    public void launchHome() {
        Intent homeIntent = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME");
        startActivity(homeIntent);
    }

    /**
     * Adds this activity to the started apps stored in UiPreferences
     * and returns whether it was not registered before.
     * @return if this is the first launch
     */
    private boolean registerFirstLaunch() {
        UiPreferences prefs = UiPreferences.getInstance(this);
        Set<String> startedApps = prefs.getStartedApps();
        String classString = getClass().getName();
        boolean returnValue = false;
        // The key is the concrete class name, so each subclass is tracked separately. The set is
        // modified and written back.
        if (!startedApps.contains(classString)) {
            returnValue = true;
            startedApps.add(classString);
            prefs.setStartedApps(startedApps);
        }
        return returnValue;
    }

    @Override
    public void onDeviceConnected(FocusAwareDialog target) {
        // Only one dialog is kept; a showing one is dismissed before the new one replaces it.
        if (dialog != null && dialog.isShowing()) {
            this.onDeviceDisconnected(dialog);
        }
        MySpinServerSdk.getInstance().registerDialog(target);
        dialog = target;
        // The dialog gets focus support only when the activity window is not in touch mode.
        dialog.showWithoutFocus(this.isSupported());
    }

    @Override
    public void onDeviceDisconnected(FocusAwareDialog target) {
        // Calls for any dialog other than the current one are ignored.
        if (dialog == target) {
            Window window = target.getWindow();
            // If the dialog was navigated by focus control, the activity continues in focus mode
            // after it closes.
            if (window != null && !window.getDecorView().isInTouchMode()) {
                focusHelper.setInitialMode(true);
            }
            target.dismiss();
            dialog = null;
        }
    }

    @Override
    public void showDialog(FocusAwareDialog dialog) {
        onDeviceConnected(dialog);
    }

    @Override
    public void dismissDialog(FocusAwareDialog dialog) {
        onDeviceDisconnected(dialog);
    }

    @Override
    public boolean isFocusModeActive() {
        return isSupported();
    }

    /**
     * Helper function to dismiss the dialog if it's initialized and showing
     */
    protected void dismissDialogIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            this.onDeviceDisconnected(dialog);
        }
    }

    @Override
    public boolean isSupported() {
        // focus-control is not supported in touch mode
        return !getWindow().getDecorView().isInTouchMode();
    }

    @Override
    public boolean isActive() {
        return !awaitingFocus;
    }

    @Override
    public void onFocusControlEvent(MySpinFocusControlEvent event) {
        // A showing dialog takes all focus events; otherwise they go to the activity.
        if (dialog == null || !dialog.isShowing()) {
            handleActivityFocusEvent(event);
        } else {
            handleDialogFocusEvent(event);
        }
    }

    /**
     * Handle focus event sent to the Activity
     * @param event event to handle
     */
    private void handleActivityFocusEvent(MySpinFocusControlEvent event) {
        Window window = getWindow();
        int keyCode = event.getKeyCode();
        if (!isSupported()) {
            // In touch mode only key codes 1 and 1011 have an effect, switching to focus mode. All
            // other keys are dropped.
            if (keyCode == 1 || keyCode == 1011) {
                focusHelper.requestMode(true);
            }
            return;
        }
        // For action 4 the subclass gets the key first; if it handles it, no focus navigation
        // happens.
        if (event.getAction() == 4 && onPageSelected(keyCode)) {
            return;
        }
        // A client handler fully replaces the default dispatch to getContentView.
        if (focusListener != null) {
            focusListener.handleFocusEvent(event);
        } else {
            FocusKeyDispatcher.dispatchFocusEvent(event, getContentView(), window);
        }
    }

    /**
     * Handle focus event sent to the Dialog
     * @param event event to handle
     */
    private void handleDialogFocusEvent(MySpinFocusControlEvent event) {
        Window window = dialog.getWindow();
        View rootView = dialog.getTitleBar();
        int keyCode = event.getKeyCode();

        // Mirrors the activity's touch-mode rule: keys 1 and 1011 release the dialog's focus and
        // nothing else is dispatched.
        if (window != null && window.getDecorView().isInTouchMode()) {
            // dialog in touch mode
            if (keyCode == 1 || keyCode == 1011) {
                dialog.releaseFocus();
            }
            return;
        }
        if (event.getAction() == 4 && handleDialogKey(keyCode)) {
            return;
        }
        // Navigation inside the dialog is rooted at its title bar.
        if (window != null && rootView != null) {
            FocusKeyDispatcher.dispatchFocusEvent(event, rootView, window);
        } else {
            Log.w("MySpin:BaseActivity", "Focus control event can't be handled for dialog."
                    + " (window or rootView is missing).");
        }
    }

    /**
     * Dismisses the dialog on the keys 1 and 2000
     * @param keyCode key code of the pressed key
     * @return true if the key was handled
     */
    private boolean handleDialogKey(int keyCode) {
        boolean returnValue = false;
        int lastKeyCode = FocusKeyDispatcher.getLastKeyCode();
        // Dismissal needs the previous key code to be 0 or 4. After a dismissal the key state is
        // reset.
        if ((lastKeyCode == 0 || lastKeyCode == 4)
                && (keyCode == 1 || keyCode == 2000)) {
            this.onDeviceDisconnected(dialog);
            returnValue = true;
            FocusKeyDispatcher.resetKeyState();
        }
        return returnValue;
    }

    /**
     * Lets the activity handle the key and resets the key state on the keys 1 and 2000.
     * @param keyCode    The key code.
     * @return {@code true} if handled, else {@code false}.
     */
    private boolean onPageSelected(int keyCode) {
        boolean returnValue = false;
        int lastKeyCode = FocusKeyDispatcher.getLastKeyCode();

        // The subclass is consulted only when the previous key code is 0 or 4.
        if (lastKeyCode == 0 || lastKeyCode == 4) {
            returnValue = handleFocusKey(keyCode);
        }
        // Keys 1 and 2000 reset the key state whether or not the subclass handled them.
        if (keyCode == 1 || keyCode == 2000) {
            // reset the key state
            FocusKeyDispatcher.resetKeyState();
        }
        return returnValue;
    }

    /**
     * Handle a focus key in the activity
     * @param keyCode key code of the pressed key
     * @return true if the key was handled
     */
    protected abstract boolean handleFocusKey(int keyCode);

    /**
     * Sets up the content of the activity.
     */
    protected abstract void initContent();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only the first focus gain after creation or onStop sets the initial mode. If the
            // priority is still unknown, the mode is left unchanged.
            if (awaitingFocus) {
                if (focusPriority != null) {
                    focusHelper.setInitialMode(focusPriority);
                }
                awaitingFocus = false;
            }
            // Attached on every gain and detached on every loss, so tracking runs only while the
            // window has focus.
            focusHelper.attach();
        } else {
            focusHelper.detach();
        }
    }

    /**
     * Method allowing clients to handle focus events sent to the Activity
     * themselves.
     * @param focusListener callback to invoke when a focus event occurs
     */
    public void setFocusListener(FocusEventHandler focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Clients provide the view to be used for dispatching focus events.
     * @return view to set up focus navigation for
     */
    protected abstract View getContentView();

    @Override
    public void onVehicleDataUpdate(long timestamp, VehicleData data) {
        boolean newVehicleState = parseVehicleState(data);
        // Fires only on a change. Because vehicleState starts false, a first update of false does
        // not call setButtonVisible.
        if (vehicleState != newVehicleState) {
            vehicleState = newVehicleState;
            setButtonVisible(vehicleState);
        }
    }

    /**
     * Implement this method to show/hide your action button depending on vehicle state
     * @param vehicleState {@code true} if button should be shown, {@code false} otherwise
     */
    protected abstract void setButtonVisible(boolean vehicleState);

    /**
     * @return vehicle state
     */
    public boolean getVehicleState() {
        return vehicleState;
    }

    /**
     * Internal method used for retrieving vehicle data
     * @param data vehicle data
     * @return the boolean "value" of the data, or false if it is missing or has a status
     */
    private static boolean parseVehicleState(VehicleData data) {
        // Any "status" key makes the state false whatever the value. The "value" entry is cast to
        // Boolean.
        return data != null
                && !data.containsKey("status")
                && data.containsKey("value") && (Boolean) data.get("value");
    }
}
