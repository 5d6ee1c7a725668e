/*
 * Runs the home screen shown while connected: once the launcher reports a connection it hosts a
 * HomeScreenFragment, routes focus control events to its own window or to an open blocked-launch
 * dialog, starts apps for the launcher and reports whether the first page is shown. It adds
 * mConnectionListener in onCreate and removes it in onDestroy, takes the launch callback in
 * onStart and drops it in onStop, and adds itself as connection and focus control listener in
 * onResume and removes both in onPause. The current page and the item to refocus are kept across
 * recreation in the saved state bundle. Two static fields, shared by every instance, follow a
 * launch, pause and resume sequence within one second so that one kind of app can be started a
 * second time.
 */
package com.bosch.myspin.homescreen;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.bosch.myspin.homescreen.widget.WidgetRegistry;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.CalendarWidgetProvider;
import com.bosch.myspin.keyboardlib.ContactsWidgetProvider;
import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.keyboardlib.FocusKeyDispatcher;
import com.bosch.myspin.keyboardlib.FocusModeListener;
import com.bosch.myspin.keyboardlib.MusicWidgetFactory;
import com.bosch.myspin.keyboardlib.TouchModeTracker;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.ConnectionStateListener;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.serversdk.LauncherAppStateFeature;
import com.bosch.myspin.serversdk.MySpinLauncherSDK;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.focuscontrol.FocusControlListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

import java.util.Calendar;
import java.util.HashSet;

/**
 * Home screen activity shown while connected.
 */
public class ConnectedActivity extends FragmentActivity implements HomeScreenCallbacks, FocusModeListener,
        ConnectionStateListener, LauncherController.LaunchCallback, FocusControlListener
{

    /**
     * Only assigned when onConnectionStateChanged creates the fragment; while it is null,
     * onModeChanged moves no focus.
     */
    private HomeScreenFragment mGridFragment;

    /**
     * Tracks touch versus keyboard mode for the window and calls back onModeChanged; it is
     * attached and detached in step with window focus.
     */
    private TouchModeTracker mInputController;
    /**
     * Time of the last launch from handles(), or 0 when no launch is tracked. Together with
     * sLaunchStep it moves 1 (launched) to 2 (paused within a second) to 3 (resumed within a
     * second); the delayed task in handles() resets both.
     */
    private static volatile long sTimeStartRouteKation = 0;
    private static volatile int sLaunchStep = 0;

    private FocusAwareDialog mDialog;
    /**
     * Null until the focus control priority has been read after connecting; the first window focus
     * gain uses it to set the initial input mode.
     */
    private Boolean mPriority;
    private boolean mIsResumed;

    /**
     * Grid position to focus when keyboard mode is entered, or -1 for none; set only when an item
     * is chosen outside touch mode.
     */
    private int mStartedIndex;
    /**
     * Page last reported by the pager or read before a launch; 0 means the first page, which
     * updateServerVisibility reports as VisibleFirst.
     */
    private int mPageCount;
    /**
     * True until the window first gains focus after start, so the priority-based initial mode is
     * applied only once per start.
     */
    private boolean mInitialFocus = true;
    /**
     * True before the first onResume and after onStop; onNewIntent refreshes the grid only while
     * this is false.
     */
    private boolean mIsStopped = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the window background
        getWindow().setBackgroundDrawableResource(R.color.BACKGROUND);

        // Restores the page and the pending focus index from a recreation; a fresh start uses page
        // 0 and -1 for no index.
        if (savedInstanceState != null) {
            mPageCount = savedInstanceState.getInt("HOME_SCREEN_PAGE_BUNDLE_KEY", 0);
            mStartedIndex = savedInstanceState.getInt("HOME_APP_INDEX_BUNDLE_KEY", -1);
        } else {
            mPageCount = 0;
            mStartedIndex = -1;
        }

        // Registers the three widget factories on the shared registry each time an activity
        // instance is created.
        WidgetRegistry factories = WidgetRegistry.getInstance();
        factories.registerWidget(new MusicWidgetFactory());
        factories.registerWidget(new ContactsWidgetProvider());
        factories.registerWidget(new CalendarWidgetProvider());

        mIsResumed = true;
        // This listener only finishes the activity on disconnection and stays registered until
        // onDestroy, unlike the activity itself, which listens only while resumed.
        LauncherRegistry.getInstance().getLauncher().addConnectionListener(mConnectionListener);

        mInputController = new TouchModeTracker(getWindow(), this);
    }

    @Override
    protected void onDestroy() {
        LauncherRegistry.getInstance().getLauncher().removeConnectionListener(mConnectionListener);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // finish() does not return early, so the rest of onResume still runs for a disconnected
        // launcher.
        if (LauncherRegistry.getInstance().getLauncher().getConnectionState() == ConnectionState.DISCONNECTED) {
            finish();
        }

        LauncherRegistry.getInstance().getLauncher().addConnectionListener(this);

        // Advances the launch sequence from 2 to 3 only if a launch happened less than 1000 ms
        // ago; for example a launch at t, a pause at t+300 and a resume at t+600 reach step 3.
        long currentTimeStartRouteGuidance = sTimeStartRouteKation;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // we check for the ui to be shown (not over route guidance)
        if (currentTimeStartRouteGuidance != 0) {
            if (currentTime - currentTimeStartRouteGuidance < 1000) {
                if (sLaunchStep == 2) {
                    sLaunchStep = 3;
                }
            }

        }
        MySpinLauncherSDK.getInstance().enableCapturing();
        mIsResumed = true;
        mIsStopped = false;
        MySpinServerSdk.getInstance().registerFocusControlListener(this);
        updateServerVisibility();
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        /* back presses are ignored */
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!mIsStopped) {
            refreshGrid();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LauncherRegistry.getInstance().getLauncher().setLaunchCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting this lets the next focus gain reapply the initial input mode from mPriority.
        mInitialFocus = true;
        mIsStopped = true;
        // A null callback stops launch requests from reaching a stopped activity.
        LauncherRegistry.getInstance().getLauncher().setLaunchCallback(null);
    }

    /**
     * Called when the activity pause
     */
    @Override
    protected void onPause() {
        // The dialog is dismissed but mDialog keeps its reference, so later isShowing() checks
        // decide whether it is still active.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        MySpinLauncherSDK.getInstance().setLauncherAppState(LauncherAppStateFeature.LauncherAppState.NotVisible);
        super.onPause();
        mIsResumed = false;
        // Advances the launch sequence from 1 to 2 when the pause follows a launch by less than
        // 1000 ms.
        long currentTimeStartRouteGuidance = sTimeStartRouteKation;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // we check for the ui to be shown (not over route guidance)
        if (currentTimeStartRouteGuidance != 0) {
            if (currentTime - currentTimeStartRouteGuidance < 1000) {
                if (sLaunchStep == 1) {
                    sLaunchStep = 2;
                }
            }
        }
        MySpinServerSdk.getInstance().unregisterFocusControlListener();
        LauncherRegistry.getInstance().getLauncher().removeConnectionListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("HOME_SCREEN_PAGE_BUNDLE_KEY", mPageCount);
        outState.putInt("HOME_APP_INDEX_BUNDLE_KEY", mStartedIndex);
    }

    /**
     * True only when the intent carries the launcher home action and the runtime-state extra set
     * to true; a null intent or action gives false.
     */
    public boolean isLauncherHomeIntent(Intent intent) {
        boolean result = false;
        if (intent != null && intent.getAction() != null) {
            boolean isHomeAction = "com.bosch.myspin.INTENT_LAUNCHER_HOME".equals(intent.getAction());
            boolean isInitiatedByRuntimeState =
                    intent.getBooleanExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", false);
            if (isHomeAction && isInitiatedByRuntimeState) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Show a one button dialog to inform the user that the app launch was blocked to avoid maloperation.
     */
    protected void showBlockedDialog()
    {
        // The OK button ends the dialog and clears mDialog; when the dialog is not in touch mode
        // it first marks the initial input mode as keyboard mode so focus handling continues after
        // the dialog closes.
        mDialog = DialogFactory
                .createOneButtonDialog(ConnectedActivity.this, R.style.ROUTED_ALERT_DIALOG)
                .setMessage(getString(R.string.TITLE_BLOCKED))
                .setButton(0, getString(R.string.BUTTON_OK), new DialogFactory.ButtonClickListener() {
                    @Override
                    public void onClick(FocusAwareDialog dialog, int viewID) {
                        Window window = dialog.getWindow();
                        if (null != window) {
                            View spinRootView = window.getDecorView();
                            if (!spinRootView.isInTouchMode()) {
                                mInputController.setInitialMode(true);
                            }
                        }
                        dialog.dismiss();
                        mDialog = null;
                    }
                }, true)
                .createDialog();
        MySpinServerSdk.getInstance().registerDialog(mDialog);
        // The dialog takes focus only when the activity window is in keyboard mode.
        mDialog.showWithoutFocus(!ConnectedActivity.this.getWindow().getDecorView().isInTouchMode());
    }

    @Override
    public int getPageCount() {
        return mPageCount;
    }

    @Override
    public void onPagerReady() {
        // Pages are counted from 0 again once the pager is ready, so a count restored from the
        // bundle is dropped here.
        mPageCount = 0;
    }

    /**
     * Refresh the displayed grid
     */
    public void refreshGrid() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof HomeScreenFragment) {
            ((HomeScreenFragment)fragment).goBack();
        }
    }

    @Override
    public void onPageChanged(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Paging is only enabled while the first page (position 0 or below) is shown; the new
        // position also decides the visibility state sent to the server.
        if (fragment instanceof HomeScreenFragment) {
            ((HomeScreenFragment)fragment).setPagingEnabled(position <= 0);
        }
        mPageCount = position;
        updateServerVisibility();
    }

    @Override
    public void onItemSelected(int position) {
        // In touch mode no focus index is kept, so a later switch to keyboard mode does not jump
        // to this item.
        if (getWindow().getDecorView().isInTouchMode()) {
            mStartedIndex = -1;
        } else {
            mStartedIndex = position;
        }

    }

    @Override
    public void onFocusControlEvent(MySpinFocusControlEvent event) {

        boolean navigationHandled = false;
        // While the blocked dialog is showing, events go to the dialog's window and its title bar
        // instead of the activity's decor view.
        boolean isDialogShowing = mDialog != null && mDialog.isShowing();
        Window window;
        View rootView;
        if (isDialogShowing) {
            window = mDialog.getWindow();
            rootView = mDialog.getTitleBar();
        } else {
            window = getWindow();
            rootView = window.getDecorView();
        }
        // leave touch mode if one of these focus control actions arrives while in touch mode
        if ((window != null && window.getDecorView().isInTouchMode()) &&
                (event.getAction() == 1 ||
                        event.getAction() == 1011)) {

            if (isDialogShowing) {
                mDialog.releaseFocus();
            } else {
                mInputController.requestMode(true);
            }
        }

        // we are in keyboard mode, so handle focus here
        if (window != null && !window.getDecorView().isInTouchMode()) {

            // we dismiss the dialog if the back key was send
            if (event.getKeyCode() == 4) {
                // The back key is handled only when the last dispatched key code is 0 or the back
                // key itself; it dismisses a showing dialog on these actions, and the key state is
                // reset on them whether or not a dialog is shown.
                int key = FocusKeyDispatcher.getLastKeyCode();
                if ((key == 0 || key == 4)) {

                    if (isDialogShowing && (event.getAction() == 1
                            || event.getAction() == 2000)) {
                        mDialog.dismiss();
                        navigationHandled = true;
                    }
                    if (event.getAction() == 1
                            || event.getAction() == 2000) {
                        FocusKeyDispatcher.resetKeyState();
                    }
                }
            }

            // A back event that closed the dialog is not passed on to the focus dispatcher.
            if (!navigationHandled)
            {
                if (rootView != null) {
                    FocusKeyDispatcher.dispatchFocusEvent(event, rootView, window);
                } else {
                    Log.w("MySpin:ConnectedAct.",
                            "Focus control event can't be handled for dialog (rootView is missing).");
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The initial input mode is only applied on the first focus gain after a start, and
            // only once the priority is known.
            if (mInitialFocus) {
                if (mPriority != null)
                {
                    mInputController.setInitialMode(mPriority);
                }
            }
            // The tracker is attached on every focus gain, not just the first, and detached
            // whenever focus is lost.
            mInputController.attach();
            mInitialFocus = false;
        } else {
            mInputController.detach();
        }
    }

    @Override
    public void onModeChanged(boolean isKeyboardMode)
    {
        // Entering keyboard mode focuses the pending grid item once and then clears it; leaving
        // keyboard mode drops it.
        if (isKeyboardMode)
        {
            if (mGridFragment != null) {
                mGridFragment.focusItem(mStartedIndex);
                mStartedIndex = -1;
            }
        } else {
            mStartedIndex = -1;
        }
    }

    @Override
    public void requestModeChange(boolean isKeyboardMode)
    {
    }

    @Override
    public void onFailure(LauncherController.LaunchFailure failure) {
        // Only a launch blocked to avoid maloperation shows a dialog; every other failure is
        // ignored.
        switch (failure) {
        case BLOCKED_TO_AVOID_MALOPERATION:
            showBlockedDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean handles(Intent intent) {
        // Returns true whenever an intent with a component is started and false for a null
        // component or a WrappedKeyboardException, which is logged.
        boolean isLaunchSuccess = true;
        ComponentName component = intent.getComponent();
        boolean isLauncherApp = false;
        try {
            if (component != null)
            {
                Iterable<LauncherApp> apps =
                        LauncherRegistry.getInstance().getLauncher().getAppManager().getApps();
                // An app counts as a launcher app when any registered app has a URL equal to the
                // component class name.
                for (LauncherApp app : apps)
                {
                    isLauncherApp = isLauncherApp
                            || app.getUrl() != null && app.getUrl().equals(intent.getComponent().getClassName());
                }
                // Launcher apps are named by their class name and are not added to the recently
                // started apps; other apps are named by package.
                String startedAppName = isLauncherApp
                        ? intent.getComponent().getClassName() : intent.getComponent().getPackageName();

                HomeScreenFragment frgt = getGridFragment();
                if (frgt != null) {
                    mPageCount = frgt.getCurrentPage();
                }
                // When the package is this app itself, the started app is identified by the
                // container app id extra rather than by the package name.
                if (!isLauncherApp)
                {
                    if (startedAppName.equals(getPackageName()))
                    {
                        UiPreferences.getInstance(getApplicationContext()).addRecentlyStartedApp(
                                intent.getStringExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID"));
                    } else {
                        UiPreferences.getInstance(getApplicationContext()).addRecentlyStartedApp(startedAppName);
                    }
                }
                startActivity(intent);

                // Starting the launch sequence at step 1 with the current time lets onPause and
                // onResume detect a quick return to the home screen.
                final long startRouteGuidanceTime = Calendar.getInstance().getTimeInMillis();
                sTimeStartRouteKation = startRouteGuidanceTime;
                sLaunchStep = 1;
                // start the seeker app a second time if the home screen came back right after its start
                if (startedAppName.startsWith("com.wcities") && startedAppName.endsWith("seeker")) {
                    // After 1000 ms the intent is started again only if the sequence reached step
                    // 3, that is, a pause and a resume each followed the launch by less than a
                    // second.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Log.e("MySpin:ConnectedAct.", "Second try");
                            if (sLaunchStep == 3) {
                                HomeScreenFragment frgt = getGridFragment();
                                if (frgt != null) {
                                    mPageCount = frgt.getCurrentPage();
                                }
                                Log.e("MySpin:ConnectedAct.", "Restart seeker");
                                startActivity(intent);
                            }
                            // The sequence is reset whether or not the second start happened, so
                            // onPause and onResume stop advancing it.
                            sLaunchStep = 0;
                            sTimeStartRouteKation = 0;
                        }
                    }, 1000);
                }
                return isLaunchSuccess;
            }
        } catch (WrappedKeyboardException e) {
            Log.e("MySpin:ConnectedAct.", "onLaunchApp() couldn't be executed: " + e.getMessage());
        }
        // Reached for a null component or after the logged exception.
        return false;
    }

    /**
     * Connection listener which finishes the activity on disconnection
     */
    private ConnectionStateListener mConnectionListener = new ConnectionStateListener() {
        @Override
        public void onConnectionStateChanged(ConnectionState state)
        {
            if (state == ConnectionState.DISCONNECTED)
            {
                finish();
            }
        }
    };

    @Override
    public void onConnectionStateChanged(ConnectionState state)
    {
        if (state == ConnectionState.CONNECTED) {
            // The fragment is created only when none is present, so a restored fragment is kept
            // and mGridFragment then stays null.
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                mGridFragment = new HomeScreenFragment();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mGridFragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            // The set of started apps is emptied when a runtime-state home intent started this
            // activity and the activity is resumed.
            if (isLauncherHomeIntent(getIntent()) && mIsResumed) {
                UiPreferences.getInstance(getApplicationContext()).setStartedApps(new HashSet<String>());
            }
            // The priority is queried once per instance; if the query throws, it stays null and is
            // tried again on the next connection.
            if (mPriority == null) {
                try {
                    mPriority = MySpinServerSdk.getInstance().hasFocusControlPriority();
                    // If the window already had its first focus gain, keyboard mode is requested
                    // here, since onWindowFocusChanged will not apply mPriority again.
                    if (!mInitialFocus && mPriority)
                    {
                        mInputController.requestMode(true);
                    }
                } catch (SdkException e) {
                    Log.w("MySpin:ConnectedAct.", "Couldn't get focus control priority: " + e);
                }
            }
        }
    }

    /**
     * @return current grid fragment
     */
    private HomeScreenFragment getGridFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof HomeScreenFragment) {
            return ((HomeScreenFragment)fragment);
        } else {
            return null;
        }
    }

    /**
     * update the visibility of this activity depending on the current page
     */
    private void updateServerVisibility()
    {
        // Page 0 is reported as VisibleFirst and any other page as VisibleOther.
        if (mPageCount == 0) {
            MySpinLauncherSDK.getInstance().setLauncherAppState(
                    LauncherAppStateFeature.LauncherAppState.VisibleFirst);
        } else {
            MySpinLauncherSDK.getInstance().setLauncherAppState(
                    LauncherAppStateFeature.LauncherAppState.VisibleOther);
        }
    }
}
