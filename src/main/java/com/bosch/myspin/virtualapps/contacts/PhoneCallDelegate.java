package com.bosch.myspin.virtualapps.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.MySpinServerSdk;

/**
 *  Implement PhoneCall logic.
 */
 public class PhoneCallDelegate extends PhoneStateListener {
    /** The interface to show dialog. */
    public interface DialogHost {
        FocusAwareDialog createDialog(final String label, final DialogFactory.ButtonClickListener listener);

        FocusAwareDialog createChoiceDialog(final String label,
                                            final DialogFactory.ButtonClickListener cancelListener,
                                            final DialogFactory.ButtonClickListener okListener);

        void dismissDialog(final FocusAwareDialog dialog);
    }

    /** The error/ warning dialog shown to the user. */
    private FocusAwareDialog dialog;
    /** Are we ready to use SIM card. */
    private volatile boolean simReady;
    /** An application context to perform the phone call in. */
    private Context context;
    /** A delegate interface for creating a dialog. */
    private DialogHost dialogHost;

    public PhoneCallDelegate(final Context context, final DialogHost dialogHost) {
        this.context = context;
        this.dialogHost = dialogHost;
    }

    /**
     * Listen to phone service state. Should be called only when the parent activity is active.
     */
    public void startListening() {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                                               .getSystemService(Context.TELEPHONY_SERVICE);
        // Start receiving service state events
        tm.listen(this, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    /**
     * Stop listening to phone service state. Should be called when the owner activity is not active anymore.
     */
    public void stopListening() {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                                               .getSystemService(Context.TELEPHONY_SERVICE);
        // Stop receiving service state events
        tm.listen(this, PhoneStateListener.LISTEN_NONE);
        // Only the last dialog stored in the field is dismissed here. A dialog the user already
        // closed has cleared the field.
        if (dialog != null && dialog.isShowing()) {
            dialogHost.dismissDialog(dialog);
            dialog = null;
        }
    }

    @Override
    public void onServiceStateChanged(final ServiceState serviceState) {
        // Get phone service state and SIM state
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                                               .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // Both conditions must hold. A ready SIM without service, or service without a ready SIM,
        // blocks calls.
        if (simState == TelephonyManager.SIM_STATE_READY
                && serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            // SIM ready & in service
            simReady = true;
        } else {
            simReady = false;
        }
    }

    /**
     * Calls the given phone number. Does not perform the phone call, but redirects it to
     * mySPIN or the native Android interface depending on the connection state.
     */
    public void callPhone(final String fullName, final String phoneNumber) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                                               .getSystemService(Context.TELEPHONY_SERVICE);
        // Checks run in order: busy line, then SIM and network, then the mySPIN or direct route.
        // The first failure shows its dialog and stops.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            // There is already a call in progress!
            showErrorDialog(context.getString(R.string.call_in_progress));
            Log.i("MySpin:PhoneCallDeleg.", "Initiate phone call failed due to call already in progress!");
        } else if (!simReady) {
            // Not possible to call on SIM not ready or no mobile network available(e.g. device offline)
            showErrorDialog(context.getString(R.string.no_mobile_network));
            Log.i("MySpin:PhoneCallDeleg.", "Initiate phone call failed due to SIM not ready or no mobile network available!");
        } else {
            try {
                // The mySPIN route is used unless the preference forces a direct call. A refused
                // mySPIN call is only logged, and the user sees no dialog.
                if (!UiPreferences.getInstance(context).isForceDirectPhoneCall()
                        && MySpinServerSdk.getInstance().isConnected()) {
                    // Try to start the phone call on mySPIN
                    if (!MySpinServerSdk.getInstance().initiatePhoneCall(fullName, stripPhoneNumber(phoneNumber))) {
                        // Phone call on mySPIN failed, log a warning
                        Log.w("MySpin:PhoneCallDeleg.", "Initiate phone call failed due to no mySPIN connection!");
                    }
                } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                    Log.w("MySpin:PhoneCallDeleg.", "Initiate phone call failed due to missing phone permission!");
                    showErrorDialog(context.getString(R.string.missing_phone_permission));
                } else {
                    // Direct phone call after the user confirmed it
                    showCallConfirmDialog(phoneNumber);
                }
            } catch (SdkException e) {
                // An SDK failure is only logged, and the user sees no dialog.
                Log.e("MySpin:PhoneCallDeleg.", "Could not initiate phone call on MySpinSdk!", e);
            }
        }
    }

    /**
     * Shows an error dialog in the middle of the screen with the given text.
     * @param error a text to display on the error popup
     */
    private void showErrorDialog(final String error) {
        DialogFactory.ButtonClickListener onClickListener = new DialogFactory.ButtonClickListener() {
            @Override
            public void onClick(final FocusAwareDialog dialog, final int which) {
                dialogHost.dismissDialog(dialog);
                PhoneCallDelegate.this.dialog = null;
            }
        };
        dialog = dialogHost.createDialog(error, onClickListener);
    }

    /**
     * Shows a confirmation call dialog for a direct phone call.
     * @param number a phone number to call
     */
    private void showCallConfirmDialog(final String number) {
        final DialogFactory.ButtonClickListener onCancelListener = new DialogFactory.ButtonClickListener() {
            @Override
            public void onClick(final FocusAwareDialog dialog, final int which) {
                dialogHost.dismissDialog(dialog);
                PhoneCallDelegate.this.dialog = null;
            }
        };

        DialogFactory.ButtonClickListener onOkListener = new DialogFactory.ButtonClickListener() {
            @Override
            public void onClick(final FocusAwareDialog dialog, final int which) {
                // The permission is checked again because it may be revoked while the dialog is
                // open. Without it the dialog just closes and no call is placed.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                                               Uri.parse("tel:" + stripPhoneNumber(number)));
                    context.startActivity(intent);
                }
                dialogHost.dismissDialog(dialog);
                PhoneCallDelegate.this.dialog = null;
            }
        };
        // The dialog shows the number as given, while the tel URI uses the stripped form.
        dialog = dialogHost.createChoiceDialog(number, onCancelListener, onOkListener);
    }

    /**
     * Strip given phone number string from formatting elements. A formatting element may be space,
     * parentheses or dashes.
     * @param phoneNumber a phone number to be stripped
     * @return phone number in correct formatting
     */
    private static String stripPhoneNumber(final String phoneNumber) {
        // For example "+49 (0) 123-45" becomes "+49012345". Other characters such as dots or
        // slashes are kept, and a null number throws.
        return phoneNumber.replace(" ", "")
                          .replace("-", "")
                          .replace("(", "")
                          .replace(")", "");
    }
}
