package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.keyboardlib.DeepHmiLog.LogCategory;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.bosch.myspin.serverimpl.service.MySpinService;

//CHECKSTYLE.OFF: ClassFanOutComplexity
/**
 * This activity class receives the USB_ACCESSORY_ATTACHED intent from android and performs all steps needed to get a connection
 * between mobile device and head unit. The connection will be established with a low level USB connection.
 * If a connection was established this activity starts the launcher activity with a mySPIN intent.<br>
 * It's important that this activity never stays active, so it closes itself when the intent has been processed.<br>
 * To start a mySPIN activity a concrete class must be implemented, reflecting this behavior.
 */
public abstract class AoapProxyBaseActivity extends Activity {

	/**
	 * The tag for class specific logging.
	 */
	private static final LogCategory LOG_COMPONENT = LogCategory.ConnLifecycle;

	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		final Intent intent = getIntent();
		final String action = intent.getAction();
		// An intent relaunched from recent history still carries the old attach action. It is
		// skipped so the accessory is not opened again.
		if (action != null && !isFlagSet(intent)
				&& action.equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)) {
			final int connectionState = MySpinService.getConnectionState();
			// only an idle service accepts a new accessory
			if (connectionState != 0) {
				DeepHmiLog.logWarning(LOG_COMPONENT, "AoapProxyBaseActivity/onResume: mySPIN.Service is not idle, accessory is ignored");
				// Every path ends in finish(), so this proxy activity never stays on screen.
				finish();
				return;
			}

			// The accessory may be null; openAccessory then returns null and nothing is started.
			final UsbAccessory accessory = getIntent().getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
			// Open the USB accessory connection
			final ParcelFileDescriptor fd = AoapAccessoryHelper.openAccessory(
					(UsbManager) getSystemService(USB_SERVICE),
					accessory);
			// And start the activity
			if (fd != null) {
				final ConnectionHolder connectionHolder = ConnectionHolder
						.getInstance();
				// The descriptor and accessory go into the shared holder before the service is
				// started.
				connectionHolder.setFileDescriptor(fd);
				connectionHolder.detectUsbAccessory(accessory);

				final Intent launcherIntent = createLauncherIntent(accessory);

				// The service is started even when no launcher intent could be built (null).
				MySpinServiceController.startMySpinService(getApplicationContext(), "com.bosch.myspin.EXTRA_DETECTED_ACCESSORY",
						launcherIntent, createNotification());
				if (launcherIntent != null) {
					startActivity(launcherIntent);
				}
			}
		}
		// finish this very activity
		finish();
	}

	/**
	 * A method which returns the android os notification that should be shown to the user in the
	 * android os status bar if the mySPIN Service runs in background. <br>
	 *
	 * @return an android os Notification
	 */
	protected abstract Notification createNotification();

	/**
	 * Creates an {@link Intent} to start a mySPIN activity.
	 * @param fdAccessory provides further information about the accessory, that was attached to the mobile device.
	 * @return null if no launcher activity class is available, otherwise an intent
	 */
	protected Intent createLauncherIntent(UsbAccessory fdAccessory) {
		// look for launcher activity
		final Intent launcherIntent;
		DeepHmiLog.logDebug(LOG_COMPONENT, "AoapProxyBaseActivity/startLauncherActivity()");
		final Class<?> mainActivityCls = getLauncherActivityClass();
		if (mainActivityCls != null) {
			// The action and extra set here are what AoapAccessoryHelper.isAccessoryAttachedIntent
			// checks. NEW_TASK starts the launcher in its own task, since this proxy finishes
			// right away.
			launcherIntent = new Intent(this, mainActivityCls);
			launcherIntent.setAction("com.bosch.myspin.ACTION_ACCESSORY_ATTACHED");
			launcherIntent.putExtra("com.bosch.myspin.EXTRA_ATTACHED_ACCESSORY", true);
			launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The subclass hook runs last, so it can add or replace extras on the finished intent.
			configureLauncherIntent(fdAccessory, launcherIntent);
		} else {
			DeepHmiLog.logError(LOG_COMPONENT, "AoapProxyBaseActivity/startLauncherActivity, couldn't find "
					+ "the mySPIN main launcher activity!");
			launcherIntent = null;
		}
		return launcherIntent;
	}

	/**
	 * Provides information about the launcher class.
	 * @return the activity class that represents the mySPIN application
	 */
	public abstract Class<?> getLauncherActivityClass();

	/**
	 * Configure the launcher intent.
	 * The intent extras need to transmit additional information about the accessory.
	 * 
	 * @param fdAccessory parameters from detected accessory.
	 * @param exitIntent intent which will be passed to the activity.
	 */
	public abstract void configureLauncherIntent(UsbAccessory fdAccessory, Intent exitIntent);

	/**
	 * Check whether this intent was launched from history.
	 *
	 * @param intent the intent to check.
	 * @return true if Flag is set, otherwise false.
	 */
	private boolean isFlagSet(Intent intent) {
		// Masking with FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is true only when the system relaunched
		// the activity from recent tasks.
		return intent != null
				&& ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
	}
}
//CHECKSTYLE.ON: ClassFanOutComplexity
