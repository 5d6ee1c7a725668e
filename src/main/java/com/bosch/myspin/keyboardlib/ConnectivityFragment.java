/*
 * Drives the "Connecting" screen from connectivity states. updateConnectivityState sets the status
 * text, the spinner, the detail text and an action button. For recoverable states it stores the
 * current state in the button's tag. onClick reads that tag back to choose a recovery step: enable
 * WLAN, enable Bluetooth, show setup, or release the service to retry. Swiping the handle down, or
 * losing the service, asks the MenuHost for the fallback (phone) mode.
 */
package com.bosch.myspin.keyboardlib;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.wlan.ConnectivityState;

/**
 * A fragment containing the UI for the "Connecting" page of the disconnected launcher app.
 */
public class ConnectivityFragment extends BaseConnectivityFragment implements View.OnClickListener, SwipeDismissListener.DismissCallback {
    private TextView statusText;
    private TextView detailText;
    private TextView actionButton;
    private View spinnerView;
    private TextView hintText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_connectivity, container, false);

        statusText = (TextView)view.findViewById(R.id.connectivity_status);
        detailText = (TextView)view.findViewById(R.id.connectivity_status_detail);
        spinnerView = view.findViewById(R.id.connectivity_spinner);
        hintText = (TextView)view.findViewById(R.id.connectivity_hint);
        actionButton = (TextView)view.findViewById(R.id.connectivity_action);
        actionButton.setOnClickListener(this);
        TextView swipeHint = (TextView)view.findViewById(R.id.swipe_hint);
        // The swipe hint is formatted with the app name.
        swipeHint.setText(getString(R.string.swipe_hint_text, getString(R.string.app_name)));

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        View background = view.findViewById(R.id.swipe_background);
        View draggableView = view.findViewById(R.id.swipe_handle);
        // The swipe listener gets the screen height in pixels and calls onDismiss on this fragment
        // when the swipe completes.
        draggableView.setOnTouchListener(new SwipeDismissListener(getActivity(), draggableView, background, this, displayMetrics.heightPixels));

        return view;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The base class unregisters and drops the service first. Losing the service then sends
        // the user to the fallback mode, if a host is attached.
        super.onServiceDisconnected(name);

        if (callback != null) {
            callback.onFallbackRequested();
        }
    }

    // ============================================================================
    // ================================= UI =======================================
    // ============================================================================
    @Override
    public void onClick(View v) {
        // Only states that updateConnectivityState stored in the tag lead to an action. When no
        // button text is set the button is INVISIBLE, so an old tag is not clickable.
        if (v.getId() == R.id.connectivity_action && v.getTag() instanceof ConnectivityState) {
            final Context context = getActivity().getApplicationContext();
            final ConnectivityState error = (ConnectivityState)v.getTag();
            switch (error) {
                case WLAN_DISABLED:
                    // getSystemService can return null, for example when the device has no WLAN.
                    // In that case nothing happens.
                    final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        wifiManager.setWifiEnabled(true);
                    }
                    break;
                case BT_DISABLED:
                    // try to turn on bluetooth ...
                    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // getDefaultAdapter returns null on devices without Bluetooth.
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.enable();
                    }
                    break;
                case BT_NOT_PAIRED:
                    // display instructions for pairing to the user.
                    callback.showSetupFragment();
                    break;
                case ERROR:
                case TIMEOUT:
                    if (connectivityService != null) {
                        try {
                            // Per the log text, releasing the service connection is what triggers
                            // a retry after an ERROR or TIMEOUT.
                            connectivityService.release();
                        } catch (RemoteException e) {
                            Log.w(TAG, "onClick - Retry connection can't be triggered: " + e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void updateConnectivityState(ConnectivityState currentState) {
        // Defaults describe an in-progress state: spinner and hint shown, no detail, no button and
        // no icon. Each case below overrides only what differs.
        boolean showSpinner = true;
        boolean showStatusDetail = false;
        String buttonText = null;
        Drawable icon = null;

        switch (currentState) {
            case ERROR:
            case TIMEOUT:
                if (debugEnabled) {
                    Log.d(TAG, "Connection failed (reason: " + currentState.toString() + ")");
                }
                statusText.setText(getString(R.string.status_connection_failed));
                // Failures show a centered "retry" button plus the state's description in the
                // detail text.
                actionButton.setGravity(Gravity.CENTER);
                actionButton.setTag(currentState);
                detailText.setText(currentState.getDescription(getResources()));
                showStatusDetail = true;
                buttonText = getString(R.string.retry_connection);
                showSpinner = false;
                break;
            case BT_NOT_PAIRED:
            case BT_DISABLED:
            case WLAN_DISABLED:
                if (debugEnabled) {
                    Log.d(TAG, "Can't connect to WLAN peer-to-peer (reason: " + currentState.toString() + ")");
                }
                statusText.setText(getString(R.string.status_cannot_connect));
                // Disabled or unpaired states use the state's description as the button label. The
                // label is start-aligned next to a WLAN or Bluetooth icon.
                actionButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                actionButton.setTag(currentState);
                buttonText = currentState.getDescription(getResources());
                showSpinner = false;
                if (currentState == ConnectivityState.WLAN_DISABLED) {
                    icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_wlan);
                } else {
                    icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_bluetooth);
                    if (currentState == ConnectivityState.BT_NOT_PAIRED) {
                        // Losing the pairing clears the "setup finished" preference.
                        // ConnectivityPageFragment reads that preference to choose its header, and
                        // HelpFragment sets it back to true.
                        AppPreferences.getInstance(getActivity()).setConnectionSetupFinished(false);
                    }
                }
                break;
            case CONNECTED:
                if (debugEnabled) {
                    Log.d(TAG, "WLAN peer-to-peer connected => enableDetection");
                }
                statusText.setText(getString(R.string.status_connected, getString(R.string.app_name)));
                if (getActivity() != null) {
                    // CONNECTED keeps the spinner visible and turns on launcher detection.
                    // getActivity is checked because the fragment may already be detached.
                    LauncherRegistry.getInstance().getLauncher().enableDetection(getActivity());
                }
                break;
            default:
                // updates the status text to show the current connection state
                if (debugEnabled) {
                    Log.d(TAG, "Update current status: " + currentState.toString());
                }
                // Any other state only updates the status line with its own description, keeping
                // the spinner.
                statusText.setText(currentState.getDescription(getResources()));
                break;
        }
        detailText.setVisibility(showStatusDetail ? View.VISIBLE : View.INVISIBLE);
        spinnerView.setVisibility(showSpinner ? View.VISIBLE : View.INVISIBLE);
        hintText.setVisibility(showSpinner ? View.VISIBLE : View.INVISIBLE);
        // buttonText is non-null only in the failure and disabled/unpaired cases, so the button is
        // hidden for the progress states and CONNECTED.
        actionButton.setVisibility(buttonText != null ? View.VISIBLE : View.INVISIBLE);
        actionButton.setText(buttonText);

        // The icon goes on the reading-start side. In LTR it is drawn on the left; in RTL it is
        // passed as the right drawable. A null icon clears any icon from a previous state.
        boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (rtl) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        } else {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    @Override
    public void onDismiss() {
        if (debugEnabled) Log.d(TAG, "onSwipeToUnlock - Enter phone mode");
        // Called by SwipeDismissListener after a completed swipe. It switches the host to phone
        // mode.
        callback.onFallbackRequested();
    }
}
