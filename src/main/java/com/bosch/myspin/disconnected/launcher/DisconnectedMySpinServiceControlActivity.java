/*
 * Hosts the main launcher screen and ties together the launcher controller from LauncherRegistry,
 * the WLAN P2P connectivity service and the fragments in one container. onCreate registers this
 * activity as connection listener and requests access. It then installs the main fragment and may
 * start the connection flow, based on stored preferences and intent extras. The lifecycle
 * callbacks forward start, stop, resume, pause, attach and detach to the launcher. Connection
 * state changes either stop the service and reset the fragment, or record the phone's location for
 * the vehicle finder. Error, status and region callbacks build dialogs with DialogCreator, and the
 * resumed flag decides whether a new connection jumps straight to the home intent.
 */
package com.bosch.myspin.disconnected.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.ActivityHelper;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.common.MenuHost;
import com.bosch.myspin.disconnected.launcher.guide.setup.permission.PermissionGroups;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.LocationHelper;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.VehicleUtil;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.notification.VehicleNotifier;
import com.bosch.myspin.disconnected.launcher.notification.ScheduledCloudUpdateService;
import com.bosch.myspin.disconnected.launcher.settings.ModalRegionChangeActivity;
import com.bosch.myspin.keyboardlib.BaseConnectivityFragment;
import com.bosch.myspin.keyboardlib.ChecksumKeys;
import com.bosch.myspin.keyboardlib.ConnectivityFragment;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.DialogCreator;
import com.bosch.myspin.keyboardlib.HelpFragment;
import com.bosch.myspin.keyboardlib.KeyboardException;
import com.bosch.myspin.keyboardlib.MemoryLogger;
import com.bosch.myspin.keyboardlib.PinyinKeyboardRegistrar;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.ConnectionStateListener;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.wlan.WlanP2PConnectivityService;
import com.bosch.myspin.wlan.WlanP2pUtils;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This activity controls the {@link WlanP2PConnectivityService}.
 */
public class DisconnectedMySpinServiceControlActivity
		extends AppCompatActivity
		implements RegionManager.RegionUpdateCallback, MenuHost, ConnectionStateListener,
		LauncherController.ErrorListener
{
	/** The tag used for logging. */
	private final static String TAG = "MySpin:DisconnectedAct.";
	/**
	 * Preferences read throughout for WLAN P2P availability, auto start and setup state; the
	 * vehicle finder callback also writes into them.
	 */
	private AppPreferences settings;
	/**
	 * True from the end of onResume until onPause; onConnectionStateChanged opens the home screen
	 * only while it is set.
	 */
	private boolean resumed;
	/**
	 * Its prompts are suppressed while CONNECTED, and pending ones are cleared in onPause.
	 */
	private UnsupportedCloudNotifier connectionStatusHelper;
	/**
	 * Kept so that a repeated USAGE_EXPIRED status builds no second dialog while one is showing.
	 */
	private DialogCreator usageExpiredDialog;
	/**
	 * Reused while its locale matches the current default locale, rebuilt otherwise.
	 */
	private DialogCreator regionChangeDialog;
	/**
	 * Static, so it outlives this activity instance; onStart creates it the first time the
	 * launcher reports a connection, and nothing here resets it.
	 */
	private static MemoryLogger sessionTracker;
	/**
	 * Receives only onCreate and onDestroy from this activity's lifecycle.
	 */
	private MapView mapView;
	private DialogCreator infoDialog;
	/**
	 * While non-null it also keeps onStart from starting the launcher; only the dialog's OK
	 * handler sets it back to null.
	 */
	private DialogCreator connectionErrorDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalFunctions.startVersionLogTimer(this);
		settings = AppPreferences.getInstance(getBaseContext());
		connectionStatusHelper = new UnsupportedCloudNotifier(this);
		// Registered here and removed only at the end of onDestroy, so state callbacks arrive for
		// the whole life of the activity.
		LauncherRegistry.getInstance().getLauncher().addConnectionListener(this);

		PinyinKeyboardRegistrar.register();

		LauncherRegistry.getInstance().getLauncher().requestAccess(this, this, ChecksumKeys.getChecksumValues());
		// Must come before setContentView below; Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_control);
		setTitle(getResources().getString(R.string.service_control_title));
		ActivityHelper.applyThemeColor(this, R.color.theme_color);

		// After an app upgrade the permissions are requested again; the extra is removed so later
		// reads of the same intent do not repeat this.
		if (getIntent().hasExtra("com.bosch.myspin.INTENT_EXTRA_APP_UPGRADE_HAS_BEEN_PERFORMED")) {
			requestPermissions();

			getIntent().removeExtra("com.bosch.myspin.INTENT_EXTRA_APP_UPGRADE_HAS_BEEN_PERFORMED");
		}

		// Default auto start needs both WLAN P2P availability and provider auto launch; the
		// vehicle-mode extra, when present, overrides both. Example: available true, auto launch
		// false, extra true gives true.
		boolean isAutoStartEnabled = settings.isWlanP2pConnectivityAvailable() && ProviderHolder.getProvider().isAutoLaunchEnabled();

		if (getIntent().hasExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE")) {
			isAutoStartEnabled = getIntent().getBooleanExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", false);

			getIntent().removeExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE");
		}

		// The connection flow starts only if auto start resolved to true and the launcher is not
		// already CONNECTED.
		showMainFragment(isAutoStartEnabled && LauncherRegistry.getInstance().getLauncher().getConnectionState() != ConnectionState.CONNECTED);

		ScheduledCloudUpdateService.scheduleCloudUpdate(this);

		mapView = new MapView(this);
		// The map view is handed the saved state so it can restore itself.
		mapView.onCreate(savedInstanceState);

		if (settings.isWlanP2pConnectivityAvailable()) {
			// The auto-start preference decides both whether the keyboard controller is enabled
			// and whether auto-start detection runs; without WLAN P2P both are switched off.
			boolean isForegroundMode = settings.isWlanP2pAutoStartEnabled();
			ControllerAccess.getKeyboardController().trySetEnabled(isForegroundMode);

			if (isForegroundMode) {
				WlanP2pUtils.enableAutoStartDetection(this);
				// Launcher auto start is armed only while the server SDK reports no connection.
				WlanP2pUtils.activateLauncherAutoStart(this, !MySpinServerSdk.getInstance().isConnected());
			} else {
				WlanP2pUtils.disableAutoStartDetection(this);
			}
		} else {
			ControllerAccess.getKeyboardController().trySetEnabled(false);
			WlanP2pUtils.disableAutoStartDetection(this);
		}
	}

	/**
	 * Collects every permission of each group with more than one entry in which at least one
	 * permission is already granted, and requests them all in one call with request code 0.
	 * Example: group {A, B} with only A granted adds both A and B; the break stops the group from
	 * being added twice. Single-entry groups are skipped, and nothing is requested when the list
	 * stays empty.
	 */
	private void requestPermissions() {
		ArrayList<String> permissions = new ArrayList<>();
		for (String[] permissionGroup: PermissionGroups.allPermissionGroups) {
			if (permissionGroup.length > 1) {
				for (String permission: permissionGroup) {
					int permissionGrantedState = ContextCompat.checkSelfPermission(this, permission);
					if (permissionGrantedState == PackageManager.PERMISSION_GRANTED) {
						permissions.addAll(Arrays.asList(permissionGroup));
						break;
					}
				}
			}
		}

		if (permissions.size() > 0) {
			ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 0);
		}
	}

	/**
	 * CONNECTING and CONNECTED both stop the WLAN service and switch off auto start, but only when
	 * WLAN P2P is available. DISCONNECTED triggers a location fix if the vehicle finder is
	 * enabled.
	 */
	@Override
	public void onConnectionStateChanged(ConnectionState newState) {
		boolean connected = newState == ConnectionState.CONNECTED;

		switch (newState) {
			case CONNECTING:
			case CONNECTED:
				if (settings.isWlanP2pConnectivityAvailable()) {
					resetConnection(true);
				}
				break;
			case DISCONNECTED:
				if (ProviderHolder.getProvider().isVehicleFinderEnabled()) {
					findVehicle();
				}
				break;
			default:
				break;
		}

		if (connectionStatusHelper != null) {
			connectionStatusHelper.setSuppressed(newState == ConnectionState.CONNECTED);
		}

		// The home screen opens only while this activity is in the foreground; if it is not,
		// onResume later checks the SDK connection and launches home then.
		if (connected && resumed) {
			launchHome();
		}
	}

	private void launchHome() {
		Intent intent = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME");
		// The extra is set to true to mark that this start came from the connection state.
		intent.putExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true);
		startActivity(intent);
	}

	/**
	 * Asks for one location. The callback stores latitude and longitude as floats, which keep
	 * roughly seven significant digits, so 48.123456789 is stored as about 48.12346. It also
	 * stores the current time in milliseconds and the address, resets the picture flag and notes,
	 * and then posts a notification.
	 */
	private void findVehicle() {
		// Captured because inside the anonymous callback this refers to the callback, not the
		// activity.
		final Activity activity = this;
		LocationHelper.requestSingleLocation(this, new LocationHelper.LocationCallback() {
			@Override
			public void onLocationFound(Location location) {
				float lastLocationLatitude = (float) location.getLatitude();
				float lastLocationLongitude = (float) location.getLongitude();
				long lastRegisteredDate = Calendar.getInstance().getTime().getTime();
				String unknownAddress = getString(R.string.unknown_address);
				String unhandledAddress = VehicleUtil.getAddressFromLocation(location, activity);
				// A null geocoding result is replaced by the localized unknown-address text.
				String lastLocationAddress = unhandledAddress == null ? unknownAddress : unhandledAddress;

				settings.setVehicleFinderLastLocationLatitude(lastLocationLatitude);
				settings.setVehicleFinderLastLocationLongitude(lastLocationLongitude);
				settings.setVehicleFinderLastLocationAddress(lastLocationAddress);
				settings.setVehicleFinderLastRegisteredTime(lastRegisteredDate);
				settings.setVehicleFinderPositionHasPicture(false);
				settings.setVehicleFinderNotes(null);

				VehicleNotifier.sendNotification(activity, false);
			}
		});
	}

	/**
	 * Gives the fragment in the container the first chance to handle back, and falls through to
	 * the default behavior only if it declines. An empty container or any other fragment type
	 * consumes the press with no action.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment != null && fragment.isAdded()) {
			if (fragment instanceof DisconnectedFragment) {
				if (!((DisconnectedFragment)fragment).handleBack()) {
					super.onBackPressed();
				}
			} else if (fragment instanceof HelpFragment) {
				if (!((HelpFragment) fragment).handleBackPressed()) {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Always installs a fresh DisconnectedFragment; connectivity fragments that setFragment adds
	 * later sit in the same container next to it.
	 */
	private void showMainFragment(boolean createConnectionFlow) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, new DisconnectedFragment())
				.commit();

		if (createConnectionFlow) {
			startConnectionFlow();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The launcher is started only without WLAN P2P and while no connection error dialog
		// exists; that dialog's OK handler finishes the activity.
		if (!settings.isWlanP2pConnectivityAvailable() && connectionErrorDialog == null) {
			LauncherRegistry.getInstance().getLauncher().start(this);
		}

		// Paired with attach in onDestroy.
		LauncherRegistry.getInstance().getLauncher().detach(this);

		if (LauncherRegistry.getInstance().getLauncher().isConnected() && sessionTracker == null) {
			sessionTracker = new MemoryLogger();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LauncherRegistry.getInstance().getLauncher().pause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the WLAN service on exit and reattaches the launcher detached in onStart. The
		// connection listener is removed last, after super.onDestroy.
		if (settings.isWlanP2pConnectivityAvailable()) {
			Intent intent = new Intent(this, WlanP2PConnectivityService.class);
			intent.setAction(WlanP2PConnectivityService.ACTION_STOP);
			startService(intent);
		}

		LauncherRegistry.getInstance().getLauncher().attach(this);
		mapView.onDestroy();
		super.onDestroy();

		LauncherRegistry.getInstance().getLauncher().removeConnectionListener(this);
	}

	@Override
	public void onMessage(String message) {
		// Builds a new error dialog unless one is already showing. Its OK handler dismisses it,
		// clears the field and finishes the activity.
		if (null == connectionErrorDialog || !connectionErrorDialog.isShowing()) {
			int titleId = R.string.connection_error_title;
			int messageId = R.string.connection_error_message;
			connectionErrorDialog = new DialogCreator(this, false, titleId, messageId);

			connectionErrorDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != connectionErrorDialog) {
						connectionErrorDialog.dismiss();
						connectionErrorDialog = null;
					}

					finish();
				}
			});
		}
	}

	@Override
	public void onStatus(LauncherController.ErrorListener.StatusCode statusCode) {
		// A null code is ignored, and only the cloud-compatibility and usage-expired codes trigger
		// any action.
		if (null != statusCode) {
			if (statusCode == LauncherController.ErrorListener.StatusCode.CLOUD_SERVICE_COMPATIBILITY) {
				if (null != connectionStatusHelper) {
					connectionStatusHelper.checkAndPrompt();
				}
			} else if (statusCode == LauncherController.ErrorListener.StatusCode.USAGE_EXPIRED) {
				showUsageExpiredDialog();
			}
		}
	}

	@Override
	public void onResume() {
		// The region callback is registered before super.onResume and cleared first in onPause.
		RegionManager.getInstance().setCallback(this);
		super.onResume();
		LauncherRegistry.getInstance().getLauncher().resume(this);
		// Covers a connection made while this activity was not resumed, which
		// onConnectionStateChanged would not have turned into a home launch.
		if (MySpinServerSdk.getInstance().isConnected()) {
			Log.w(TAG, "onResume(): manual trigger of connected activity - was the phone locked during the connection?");
			launchHome();
		}

		// Without a running WLAN service, any connectivity fragment left in the container is
		// removed.
		if (!isWlanServiceRunning()) {
			setFragment(null);
		}

		resumed = true;
	}

	private void showUsageExpiredDialog() {
		if (this.usageExpiredDialog == null || !this.usageExpiredDialog.isShowing()) {
			int titleId = R.string.usage_expired_title;
			int messageId = R.string.usage_expired_message;
			this.usageExpiredDialog = new DialogCreator(this, true, titleId, messageId);
			this.usageExpiredDialog.showDefault();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LauncherRegistry.getInstance().getLauncher().launchWithIntent(this, intent);

		// Replaces the stored intent so that getIntent below, and any later call, returns the new
		// one.
		setIntent(intent);

		if (getIntent().hasExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE")) {
			boolean isAutoStartEnabled = getIntent().getBooleanExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", false);

			getIntent().removeExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE");

			// Unlike onCreate, this does not check whether the launcher is already CONNECTED
			// before starting the connection flow.
			showMainFragment(isAutoStartEnabled);
		}
	}

	@Override
	protected void onPause() {
		RegionManager.getInstance().clearCallback(this);
		// Mirrors onResume in reverse: the region callback is cleared and the launcher stopped
		// before super.onPause.
		LauncherRegistry.getInstance().getLauncher().stop(this);
		super.onPause();

		if (connectionStatusHelper != null) {
			connectionStatusHelper.clearPending();
		}

		resumed = false;
	}

	@Override
	public void onError(Throwable exception) {
		// WrappedKeyboardException is tested first, so it takes this branch even if it is also a
		// KeyboardException. Throwables of other types are ignored.
		if (exception instanceof WrappedKeyboardException) {
			onCurrentRegionNotSupported();
		} else if (exception instanceof RemoteException) {
			Log.e(TAG, "onConnectionError: ", exception);
		} else if (exception instanceof KeyboardException) {
			Log.w(TAG, "Connection could not be established: " + exception.getMessage());
		}
	}

	@Override
	public void onResult(boolean isActivationSuccessful) {
		// On success the launcher session is destroyed. With auto start enabled, success switches
		// auto start off and sets the stopped-by-user flag, and failure does the reverse.
		if (isActivationSuccessful) {
			LauncherRegistry.getInstance().getLauncher().destroy(this);
		}

		if (settings.isWlanP2pAutoStartEnabled()) {
			WlanP2pUtils.activateLauncherAutoStart(this, !isActivationSuccessful);
			WlanP2pUtils.setStoppedByUser(isActivationSuccessful);
		}
	}

	@Override
	public void onFallbackRequested() {
		// Unlike a state change, the fallback resets the connection but leaves launcher auto start
		// as it was.
		LauncherRegistry.getInstance().getLauncher().destroy(this);
		resetConnection(false);
	}

	/**
	 * Checks if the {@link WlanP2PConnectivityService} is running.
	 * 
	 * @return <code>true</code> if the service is running, <code>false</code>
	 *         otherwise
	 */
	private boolean isWlanServiceRunning() {
		// Returns false when the system service is not an ActivityManager. Otherwise it scans all
		// running services without a limit and compares class names.
		Object systemService = getSystemService(Context.ACTIVITY_SERVICE);
		if (systemService instanceof ActivityManager) {
			ActivityManager manager = (ActivityManager) systemService;
			List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo service : services) {
				if (WlanP2PConnectivityService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stops the {@link WlanP2PConnectivityService}, removes the connectivity
	 * fragment and refreshes the main menu.
	 */
	private void resetConnection(boolean disableAutoConnect) {
		// Reset the connection
		Intent intent = new Intent(this, WlanP2PConnectivityService.class);
		intent.setAction(WlanP2PConnectivityService.ACTION_STOP);
		// Auto start is switched off before the stop command, and only when the caller asks for
		// it.
		if (disableAutoConnect) {
			WlanP2pUtils.activateLauncherAutoStart(this, false);
		}
		startService(intent);

		// Remove fragment and switch to main menu
		setFragment(null);

		// Forces the removal queued by setFragment to run now, so findFragmentById sees the
		// container's current content before the menu is refreshed.
		getSupportFragmentManager().executePendingTransactions();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment != null && fragment.isAdded() && fragment instanceof DisconnectedFragment) {
			((DisconnectedFragment) fragment).refreshMenu();
		}
	}

	@Override
	public void startConnectionFlow() {
		Intent intent = new Intent(this, WlanP2PConnectivityService.class);
		intent.setAction(WlanP2PConnectivityService.ACTION_START);
		// From Android O on, startForegroundService is required to start a service while the app
		// may be in the background.
		if (VERSION.SDK_INT >= VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}

		// Until the connection setup is finished, the setup help fragment is shown instead of the
		// connectivity fragment.
		if (!settings.isConnectionSetupFinished()) {
			showSetupFragment();
		} else {
			showConnectedFragment();
		}
	}

	@Override
	public void showSetupFragment() {
		setFragment(new HelpFragment());
	}

	@Override
	public void showConnectedFragment() {
		setFragment(new ConnectivityFragment());
	}

	@Override
	public void stopWlanService() {
		Intent intent = new Intent(this, WlanP2PConnectivityService.class);
		intent.setAction(WlanP2PConnectivityService.ACTION_STOP);
		// Always switches auto start off, unlike resetConnection, and leaves the fragments
		// untouched.
		WlanP2pUtils.activateLauncherAutoStart(this, false);
		startService(intent);
	}

	@Override
	public void enableWlanAndStart() {
		// Auto start is armed before the start command is sent.
		WlanP2pUtils.activateLauncherAutoStart(this, true);
		Intent intent = new Intent(this, WlanP2PConnectivityService.class);
		intent.setAction(WlanP2PConnectivityService.ACTION_START);
		if (VERSION.SDK_INT >= VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	/**
	 * Removes the current fragment and replaces it with the given.
	 * 
	 * @param fragment
	 *            The new fragment to be placed in this activity or
	 *            <code>null</code> if no fragment should be placed.
	 */
	private void setFragment(BaseConnectivityFragment fragment) {
		// Removes the current fragment only if it is a BaseConnectivityFragment that is added and
		// whose state is not saved, so the DisconnectedFragment stays in place. Removal and
		// addition share one transaction; example: a current ConnectivityFragment with a
		// HelpFragment argument gives one remove-and-add commit. With a null argument and nothing
		// removable, no transaction is created.
		FragmentTransaction transaction = null;
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		if (currentFragment instanceof BaseConnectivityFragment
				&& currentFragment.isAdded()
				&& !currentFragment.isStateSaved()) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(currentFragment);
		}
		if (fragment != null) {
			if (transaction == null) {
				transaction = getSupportFragmentManager().beginTransaction();
			}
			transaction.add(R.id.fragment_container, fragment);
		}
		if (transaction != null) {
			transaction.commit();
		}
	}

	@Override
	public void onCurrentRegionNotSupported() {
		// Posting to the main looper runs the dialog work on the main thread, whatever thread
		// reports the region.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Rebuilt when no dialog exists or when the default locale changed since it was
				// built, so its texts match the current language.
				if (regionChangeDialog == null || !regionChangeDialog.getLocale().equals(Locale.getDefault())) {
					int titleId = R.string.region_not_supported_title;
					int messageId = R.string.region_not_supported_message;
					regionChangeDialog = new DialogCreator(DisconnectedMySpinServiceControlActivity.this, false,
							titleId, messageId);
				}
				// While the dialog is not showing, its OK handler is set to open the region change
				// screen in region mode with the modal enter animation.
				if (!regionChangeDialog.isShowing()) {
					final DialogCreator dialog = regionChangeDialog;
					dialog.setOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									ModalRegionChangeActivity.class);
							intent.putExtra("MODAL_MODE_EXTRA_KEY",
									"MODAL_MODE_EXTRA_REGION");
							startActivity(intent);
							overridePendingTransition(R.anim.modal_enter, 0);
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

	@Override
	public void onError() {
		// Follows the same rebuild-on-locale-change pattern as the region dialog; its OK handler
		// only dismisses it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (infoDialog == null
						|| !infoDialog.getLocale().equals(Locale.getDefault())) {
					int titleId = R.string.info_dialog_title;
					int messageId = R.string.info_dialog_message;
					infoDialog = new DialogCreator(DisconnectedMySpinServiceControlActivity.this, true,
							titleId, messageId);
				}
				if (!infoDialog.isShowing()) {
					final DialogCreator dialog = infoDialog;
					dialog.setOkListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
}
