package com.bosch.myspin.disconnected.launcher;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.keyboardlib.DialogCreator;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;

/**
 * A simple state machine to show a dialog informing about unsupported cloud region
 */
class UnsupportedCloudNotifier {

    /**
     * These flags are static, so the pending and suppressed state outlives a single notifier. Each
     * instance still owns its own dialog.
     */
    private static boolean pending;  // shared among all instances
    private static boolean suppressed;  // shared among all instances

    private Context mContext;
    private Dialog mDialog;

    /**
     * Creates and initializes the notifier. Displays the dialog if it is pending and not suppressed.
     * @param context the context
     */
    UnsupportedCloudNotifier(Context context) {
        // A pending state set through another instance is applied right away when this notifier is
        // created.
        mContext = context;
        updateDialog();
    }

    /**
     * Marks the dialog pending when the primary, previous or region type is ENABLED and the last
     * dismissal is more than 86400000 ms ago (24 × 60 × 60 × 1000, one day). This method never
     * clears pending.
     */
    void checkAndPrompt() {
        final boolean cloudEnabled = (LauncherRegistry.getInstance().getLauncher().getPrimaryType()
                == LauncherController.AvailabilityState.ENABLED)
                || (LauncherRegistry.getInstance().getLauncher().getPreviousType()
                == LauncherController.AvailabilityState.ENABLED)
                || (LauncherRegistry.getInstance().getLauncher().getRegionType()
                == LauncherController.AvailabilityState.ENABLED);

        // more than one day since the dialog was last dismissed
        final boolean dialogHiddenForSufficientPeriod = (System.currentTimeMillis() - AppPreferences
                .getInstance(mContext).getUnsupportedCloudDialogLastShownTimestamp()
                > 86400000L);

        if (cloudEnabled && dialogHiddenForSufficientPeriod) {
            setPending(true);
        }
    }

    /**
     * Call to hide and suppress this dialog temporarily
     * @param suppressed if set to true, hides the dialog, and then will not show it
     */
    public void setSuppressed(boolean suppressed) {
        UnsupportedCloudNotifier.suppressed = suppressed;
        updateDialog();
    }

    private void setPending(boolean pending) {
        UnsupportedCloudNotifier.pending = pending;
        updateDialog();
    }

    // hides the dialog and clears the pending state
    void clearPending() {
        setPending(false);
    }

    /**
     * The dialog is kept only while pending and not suppressed. Otherwise it is dismissed and
     * dropped, so the next show builds a fresh one.
     */
    private void updateDialog() {
        if (!suppressed && pending) {
            if (mDialog == null) {
                mDialog = createDialog();
            } else {
                mDialog.show();
            }

        } else {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * Both buttons end here. The stored timestamp restarts the one-day wait, and clearing pending
     * dismisses the dialog through updateDialog.
     */
    private void onDialogDismissed() {
        AppPreferences.getInstance(mContext).setUnsupportedCloudDialogLastShownTimestamp(System.currentTimeMillis());
        setPending(false);
    }

    /**
     * Returns null without a context, which leaves mDialog null so the next updateDialog tries to
     * create it again.
     */
    private Dialog createDialog() {
        final DialogCreator dialog;
        if (mContext == null) {
            Log.e("MySpin:Unsup.Cloud.BrRe",
                    "Failed to create and show dialog since private field mContext is null");
            dialog = null;
        } else {
            dialog = new DialogCreator(mContext, false,
                    mContext.getString(R.string.unsupported_cloud_message,
                            mContext.getString(R.string.unsupported_cloud_message_argument)),
                    mContext.getString(R.string.unsupported_cloud_title));

            View.OnClickListener dismissButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogDismissed();
                }
            };

            View.OnClickListener downloadButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalFunctions.openPlayStore(mContext, mContext.getPackageName());
                    onDialogDismissed();
                }
            };

            // Argument order matters: the download listener comes first and the dismiss listener
            // second.
            dialog.setButtonListeners(downloadButtonClickListener, dismissButtonClickListener);
        }
        return dialog;
    }
}
