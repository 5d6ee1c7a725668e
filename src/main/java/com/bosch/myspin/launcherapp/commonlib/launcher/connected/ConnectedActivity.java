package com.bosch.myspin.launcherapp.commonlib.launcher.connected;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;

import com.bosch.myspin.common.MySpinSdk;
import com.bosch.myspin.common.ui.UiUtils;
import com.bosch.myspin.launcherapp.commonlib.launcher.MySpinBaseActivity;

import unnamed.AppItem;
import com.bosch.myspin.launcherapp.R;
import unnamed.ConnectionState;
import unnamed.HeadUnitSettings;
import unnamed.Injector;
import unnamed.LaunchIntentResolver;
import unnamed.RegistrationException;
import unnamed.SessionController;

/**
 * The main activity of the MySpinLauncher App presenting the apps ready to launch.
 */
public class ConnectedActivity extends MySpinBaseActivity implements AppClickListener {

    // Time of the last launch, compared against a window of 1000ms
    private static volatile Calendar lastLaunchTime;
    // 0 : idle, 1 : app launched, 2 : paused shortly after the launch,
    // 	3: resumed shortly after that
    private static volatile int launchState = 0;

    /** The current home screen page. */
    private int currentPage;

    /** Whether the app is right now in the foreground. */
    private boolean isInForeground;

    /** Whether the app is stopped (either in back or closed). */
    private boolean isStopped = true;

    /** Whether the home screen is enabled. */
    private boolean homeScreenEnabled;

    /** The error Dialog, dismissed when pausing. */
    private Dialog errorDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final HeadUnitSettings hus = Injector.get(this, HeadUnitSettings.class);
        homeScreenEnabled = hus.isHomeScreenEnabled();

        // The page survives recreation through onSaveInstanceState; a missing key falls back to
        // page 0.
        currentPage = savedInstanceState == null ? 0 : savedInstanceState.getInt("HOME_SCREEN_PAGE_BUNDLE_KEY", 0);

        // add new Fragment only if there isn't one yet
        if (getSupportFragmentManager().a(android.R.id.content) == null) {
            final HomeFragment appFragment = new HomeFragment();
            getSupportFragmentManager().a().b(android.R.id.content, appFragment).b();
        }

        isInForeground = true;
    }

    @Override
    public void onResume() {

    	// Second step of the relaunch check: a resume within 1000 ms of a launch that was already
    	// paused (state 2) moves to state 3, which the delayed check in launchItem reacts to.
    	final Calendar lastTime = lastLaunchTime;
    	final Calendar currentTime = Calendar.getInstance();
    	if (lastTime != null && (currentTime.getTimeInMillis() - lastTime.getTimeInMillis() < 1000)) {
    		if (launchState == 2) {
    			launchState = 3;
    		}
    	}

        final ConnectionState connectionState = ConnectionState.getInstance();
        if (connectionState.isConnected() && sdkAvailable) {
            // Without a connected head unit or with the home screen disabled, the session is
            // released instead of prepared.
            if (isHeadUnitConnected() && homeScreenEnabled) {
                SessionController.getInstance().prepare();

                // delay the relaunch of the pending app
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relaunchPendingApp();
                    }
                }, 500);
            } else {
                SessionController.getInstance().release();
            }
        } else {
            // Do not show any dialog here and implicitly finish this activity.
            finish();
        }
        isInForeground = true;
        isStopped = false;

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // back button is disabled
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // isStopped starts true and is only cleared in onResume, so Intents arriving while stopped
        // do not reload the fragment.
        if (!isStopped) {
            reloadHomeFragment();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onPause() {
        // Dismissed on every pause so the dialog does not outlive the foreground phase.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onPause();
        isInForeground = false;

    	final Calendar lastTime = lastLaunchTime;
    	final Calendar currentTime = Calendar.getInstance();
    	// First step of the relaunch check: a pause within 1000 ms of a launch moves state 1 to 2.
    	if (lastTime != null && (currentTime.getTimeInMillis() - lastTime.getTimeInMillis() < 1000)) {
    		if (launchState == 1) {
    			launchState = 2;
    		}
    	}

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("HOME_SCREEN_PAGE_BUNDLE_KEY", currentPage);
    }

    @Override
    protected void onConnectionChanged(final boolean isConnected) {
        if (isConnected) {
            if (isHeadUnitConnected() && isInForeground) {
                // only refresh while in the foreground
                appStore.setHiddenApps(new HashSet<String>());
                // Hidden apps are reset to an empty set before each refresh.
                appStore.refresh();
            }
        } else {
            // finish when disconnected
            finish();
        }
    }

    /** Relaunches the last launched app if it is still active. */
    private void relaunchPendingApp() {
        // A null, empty or blank package means nothing is pending.
        final String packageName = appStore.getLastLaunchedPackage();

        // when returning while no app is pending
        if (packageName == null || packageName.trim().equals("")) {
            // release the session manually as we're not going to use it until the next app is selected
            SessionController.getInstance().release();
            return;
        }

        AppItem pendingApp = null;
        // Only a registered app with the same package name that is also active is relaunched; the
        // first match wins.
        for (final AppItem registeredApp : appItems) {
            if (registeredApp.getPackageName().equals(packageName) && registeredApp.isActive()) {
                pendingApp = registeredApp;
                break;
            }
        }

        // check if an active pending app was found
        if (pendingApp != null) {
            // directly start/resume the app
            if (launchItem(pendingApp)) {
                return;
            }
        }

        // if launching isn't possible or not skipped by lines above, reset app and release the session
        appStore.setLastLaunchedPackage("");
        SessionController.getInstance().release();
    }

    /**
     * Shows an error dialog.
     */
    protected void showErrorDialog() {
        final Dialog dialog = new Dialog(this, R.style.DIALOG_STYLE);
        dialog.setContentView(R.layout.dialog_error);

        final TextView dialogMsg = (TextView) dialog.findViewById(R.id.ERROR_TEXT);
        dialogMsg.setText(getString(R.string.ERROR_MESSAGE));

        final Button okButton = (Button) dialog.findViewById(R.id.OK_BUTTON);
        okButton.setText(getString(android.R.string.ok));
        okButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        UiUtils.applyStyle(this, dialogMsg, okButton);

        try {
            // A failed registration is only logged; the dialog is still shown.
            MySpinSdk.getInstance().registerDialog(dialog);
        } catch (RegistrationException e) {
            Log.e("MySpin:ConnectedAct.", "Could not register Dialog to MySpinSdk!", e);
        }
        dialog.show();

        // save a reference to close it if user goes in background
        errorDialog = dialog;
    }

    //////////////////////////////////////////////////
    // AppClickListener implementations
    //////////////////////////////////////////////////

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void resetCurrentPage() {
        currentPage = 0;
    }

    /** Reloads the {@link HomeFragment}. */
    public void reloadHomeFragment() {
        Fragment appFragment = getSupportFragmentManager().a(android.R.id.content);

        if (appFragment instanceof HomeFragment) {
            ((HomeFragment) appFragment).reload();
        }
    }

    @Override
    public void setPagingEnabled(final boolean enable) {
        Fragment appFragment = getSupportFragmentManager().a(android.R.id.content);

        if (appFragment instanceof HomeFragment) {
            ((HomeFragment) appFragment).setPagingEnabled(enable);
        }
    }

    @Override
    public boolean launchItem(final AppItem appItem) {
        if (appItem.isVisible()) {
            // Navigation items are refused with the error dialog while navigationEnabled is set.
            if (appItem.getCategory().contains("Navigation") && navigationEnabled) {
                showErrorDialog();
                return false;
            }

            final Fragment appFragment = getSupportFragmentManager().a(android.R.id.content);
            // Launching needs a HomeFragment in the content container; otherwise nothing starts
            // and false is returned.
            if (appFragment instanceof HomeFragment) {
                final HomeFragment home = (HomeFragment) appFragment;

                // Standalone items start an ACTION_MAIN Intent that uses the package name as a
                // class of this app; they take no part in the relaunch tracking.
                if (appItem.isStandalone()) {
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(this, appItem.getPackageName());
                    // The visible page is kept so getCurrentPage and onSaveInstanceState return it
                    // after coming back.
                    currentPage = home.getCurrentPage();
                    startActivity(intent);
                    return true;
                } else {
                    final Intent launchIntent = new LaunchIntentResolver(getPackageManager())
                            .resolveLaunchIntent(appItem.getPackageName());
                    // Without a resolvable launch Intent, false is returned and relaunchPendingApp
                    // then clears the stored package.
                    if (launchIntent != null) {
                    	// Time and state are set before startActivity so the pause this launch
                    	// causes finds state 1 within the 1000 ms window.
                    	lastLaunchTime = Calendar.getInstance();
                    	launchState = 1; // app launched

                        // remember which package was launched
                        appStore.markLaunched(appItem.getPackageName());
                        currentPage = home.getCurrentPage();

                        // launch activity itself
                        startActivity(launchIntent);
                        
                        // For packages matching this prefix and suffix, a second start is posted
                        // 1000 ms later. It only fires if the launch went pause then resume within
                        // the window (state 3), and the state is reset either way.
                        if (appItem.getPackageName() != null && appItem.getPackageName().startsWith("com.wcities") 
                        		&& appItem.getPackageName().endsWith("seeker")) {
                        	// launch once more if the app was paused and resumed within a second
                        	final Handler handler = new Handler();
                        	handler.postDelayed(new Runnable() { 
                        		@Override
                        		public void run() { 
                        		    if (launchState == 3) {
                        		        currentPage = home.getCurrentPage();
                        				startActivity(launchIntent);
                        			}
                        			launchState = 0;
                        			lastLaunchTime = null;
                        		} 
                        	}, 1000);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
