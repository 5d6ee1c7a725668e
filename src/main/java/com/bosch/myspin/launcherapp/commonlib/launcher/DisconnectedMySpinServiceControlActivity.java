/*
 * Runs the disconnected-state screen: it connects ServiceController to the head unit and opens
 * ConnectedActivity once a connection exists. onCreate attaches the controller and connects it in
 * one of three modes: emulator, no detector, or a detector parsed from XML. onStart and onStop
 * pair up the controller's start and stop with registering and unregistering the IVI version
 * receiver. onResume either forwards at once when already connected or shows a dialog. The resumed
 * flag, set in onResume and cleared in onPause, keeps connection callbacks from starting
 * ConnectedActivity while the screen is not in front.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.bosch.myspin.common.AppConfig;
import com.bosch.myspin.common.ui.UiUtils;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.DisconnectedFragment;
import com.bosch.myspin.launcherapp.commonlib.launcher.notification.ScheduledCloudUpdateService;
import com.bosch.myspin.serverimpl.connection.detector.DetectorConfiguration;

import com.bosch.myspin.launcherapp.R;
import unnamed.ConnectionDialog;
import unnamed.ConnectionState;
import unnamed.DetectorParser;
import unnamed.EmulatorStub;
import unnamed.LaunchHelper;
import unnamed.ServiceController;
import unnamed.SessionController;

/**
 * Activity that handles some of the lower level tasks regarding starting the
 * MySpin system service and finally launching the
 * {@link com.bosch.myspin.launcherapp.commonlib.launcher.connected.ConnectedActivity}.
 */
public class DisconnectedMySpinServiceControlActivity extends MySpinBaseActivity {

    /** Single instance, created on the first start when the emulator flag is set. */
    private static EmulatorStub emulatorStub;

    /** Indicates whether this instance is "in between" {@link #onResume()} and {@link #onPause()}. */
    private boolean resumed;

    /** Dialog indicating to the user that no connection is present. */
    private ConnectionDialog noConnectionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSaveInstanceState always stores this flag, so after any restore the start Intent is
        // replaced by accessoryIntent(). onStart then passes that replacement to controller.start
        // instead of the original Intent.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("DO_NOT__REUSE_ACCESSORY_INTENT_KEY", false)) {
            // do not reuse the accessory intent after a restore
            setIntent(accessoryIntent());
        }

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disconnected);
        setTitle(getResources().getString(R.string.APP_TITLE));

        final int headerColor = UiUtils.getColor(this, R.color.HEADER_COLOR);
        final View headerView = findViewById(R.id.HEADER);
        headerView.setBackgroundColor(headerColor);

        // The controller is used only when the SDK is present and LaunchHelper is enabled. In
        // every other case onResume shows a dialog instead.
        if (sdkAvailable) {
            if (LaunchHelper.isEnabled()) {
                final ServiceController controller = ServiceController.getInstance();
                controller.attach(this, accessoryIntent());

                final int port = AppConfig.getInstance((Context) this).getPort();
                // Boolean.valueOf is true only for "true" in any letter case, so any other
                // resource text, empty text included, takes the detector path.
                if (Boolean.valueOf(getString(R.string.IS_EMULATOR_FLAG))) {
                    // In emulator mode the controller connects on the configured port with a null
                    // detector.
                    controller.connect(true, port, null);
                } else {
                    final XmlResourceParser xml = getResources().getXml(R.xml.detector_xml);
                    final DetectorConfiguration detector =
                            DetectorParser.parseDetector(xml);
                    // An empty detector configuration connects with false and no port. Otherwise
                    // the port and the parsed detector are passed on.
                    if (detector.isEmpty()) {
                        controller.connect(false);
                    } else {
                        controller.connect(true, port, detector);
                    }
                }
            }
        }

        showHomeFragment();

        // This runs on every onCreate, which includes recreation after a restore.
        ScheduledCloudUpdateService.scheduleCloudUpdates(this);
    }

    /**
     * Client callback listening to connect and disconnect events.
     *
     * @param isConnected current connection state
     */
    @Override
    protected void onConnectionChanged(final boolean isConnected) {
        // While paused this does nothing, and the next onResume checks ConnectionState itself.
        if (isConnected && resumed) {
            launchConnectedActivity();
        }
    }

    /**
     * Creates an {@link android.content.Intent} which launches the
     * {@link com.bosch.myspin.launcherapp.commonlib.launcher.connected.ConnectedActivity}.
     */
    private void launchConnectedActivity() {
        // marks the start as triggered by the runtime state instead of the user
        final Intent connectedActivityIntent = accessoryIntent();
        connectedActivityIntent.putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true);
        // This activity is not finished, so it stays below ConnectedActivity.
        startActivity(connectedActivityIntent);
        Log.i("MySpin:DisconnectedAct.", "Manually triggered ConnectedActivity.");
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().a(R.id.FRAGMENT_CONTAINER);
        // Back is passed on only to an added DisconnectedFragment that does not block it. If there
        // is no fragment, another type, or a blocked one, the press is swallowed.
        if (fragment != null && fragment.isAdded()
                && fragment instanceof DisconnectedFragment
                && !((DisconnectedFragment) fragment).isBackBlocked()) {
            super.onBackPressed();
        }
    }

    /**
     * This broadcast provides the version information of the IVI system.
     */
    private final BroadcastReceiver iviVersionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only this action forwards its extras to appStore. A null Intent or any other action
            // only logs a warning.
            if (intent != null && "com.bosch.myspin.ACTION_IVI_VERSIONS_INFO".equals(intent.getAction())) {
                final Bundle extras = intent.getExtras();
                appStore.updateIviVersions(extras);
            } else {
                Log.w("MySpin:DisconnectedAct.", "Received IVI version info Broadcast with non-valid intent.");
            }
        }
    };

    protected void showHomeFragment() {
        final Fragment sdkFragment = new DisconnectedFragment();
        getSupportFragmentManager().a().b(R.id.FRAGMENT_CONTAINER, sdkFragment).b();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so version broadcasts arrive only while the
        // activity is started.
        registerReceiver(iviVersionsReceiver, new IntentFilter("com.bosch.myspin.ACTION_IVI_VERSIONS_INFO"));

        if (sdkAvailable) {
            if (LaunchHelper.isEnabled()) {

                final ServiceController controller = ServiceController.getInstance();
                // The current Intent goes to the controller first. If it carries an accessory
                // extra it is then swapped for accessoryIntent(), so a later onStart passes the
                // replacement.
                controller.start(getApplication(), getIntent());

                if (ServiceController.hasAccessoryExtra(getIntent())) {
                    setIntent(accessoryIntent());
                }
            }
        }
        // emulatorStub is static, so it is created once and survives recreation of this activity.
        if (Boolean.valueOf(getString(R.string.IS_EMULATOR_FLAG))) {
            if (emulatorStub == null) {
                emulatorStub = new EmulatorStub();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(iviVersionsReceiver);

        if (sdkAvailable) {
            if (LaunchHelper.isEnabled()) {
                final ServiceController controller = ServiceController.getInstance();
                // Stopped under the same two checks that guarded start in onStart.
                controller.stop(getApplication());
            }
        }
    }

    @Override
    public void onResume() {
        // The session is prepared before super.onResume on every resume, whatever the connection
        // state.
        SessionController.getInstance().prepare();

        super.onResume();

        // When already connected, ConnectedActivity starts at once and resumed stays false, so
        // onConnectionChanged will not start it a second time.
        if (ConnectionState.getInstance().isConnected()) {
            launchConnectedActivity();
        } else {
            if (sdkAvailable) {
                if (!LaunchHelper.isEnabled()) {
                    // A new no-connection dialog is built only if there is none yet or the last
                    // one is no longer showing, which avoids stacking duplicates.
                    if (noConnectionDialog == null || !noConnectionDialog.isShowing()) {
                        noConnectionDialog = new ConnectionDialog(this, true,
                                R.string.NO_CONNECTION_TITLE,
                                R.string.NO_CONNECTION_MESSAGE
                        );
                        noConnectionDialog.display();
                    }
                }
            } else {
                // The SDK-missing dialog is built on each resume, and pressing OK finishes this
                // activity.
                final ConnectionDialog dialog = new ConnectionDialog(this, false,
                        R.string.SDK_MISSING_TITLE,
                        R.string.SDK_MISSING_MESSAGE
                );
                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        finish();
                    }
                });
                dialog.display();
            }
            // Set only on the not-connected path, so a later connection event may start
            // ConnectedActivity.
            resumed = true;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (sdkAvailable) {
            if (LaunchHelper.isEnabled()) {
                final ServiceController controller = ServiceController.getInstance();
                // The controller sees the new Intent before super. getIntent() still returns the
                // earlier one, because setIntent is not called here.
                controller.handleNewIntent(getApplication(), intent);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this flag to swap in accessoryIntent() after a restore.
        outState.putBoolean("DO_NOT__REUSE_ACCESSORY_INTENT_KEY", true);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a connection event arriving during the pause does not
        // start ConnectedActivity.
        resumed = false;
        super.onPause();
    }
}
