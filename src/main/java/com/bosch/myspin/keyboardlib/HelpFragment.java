/*
 * Help screen shown while the connection is being set up. It is bound to the connectivity service
 * through the base class. While resumed, any state other than the Bluetooth-related ones marks
 * setup as finished and stops listening. It then asks the host to show the connected fragment. The
 * header's information icon opens a child list page on the child back stack and stops the WLAN
 * service. Popping the last child page starts the WLAN service again. The export icon shares
 * generated content through a chooser. The exit button, or losing the service while no child page
 * is open, requests the fallback mode.
 */
package com.bosch.myspin.keyboardlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.wlan.ConnectivityState;

import java.util.Objects;

/**
 * A fragment containing the help info for the "Connecting" page of the disconnected launcher app.
 */
public class HelpFragment extends BaseConnectivityFragment implements View.OnClickListener, PageHeaderListener {
    private View firstSection;
    private View secondSection;
    private View thirdSection;
    private View fourthSection;
    private ImageView firstArrow;
    private ImageView secondArrow;
    /**
     * True from opening an information child page until its back stack empties. While true, a
     * service disconnect does not trigger the fallback.
     */
    private boolean childPageOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connectivity_help, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        TextView titleText = (TextView)rootView.findViewById(R.id.header_title);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(getString(R.string.connectivity_help_title));
        SubPageHeaderView subPageHeaderView = (SubPageHeaderView)rootView.findViewById(R.id.sub_page_header);
        subPageHeaderView.setListener(this);
        View btnBack = rootView.findViewById(R.id.header_back);
        // This is the top page of its own stack, so the header's back arrow is hidden. Back
        // presses go through handleBackPressed instead.
        btnBack.setVisibility(View.INVISIBLE);

        firstSection = rootView.findViewById(R.id.help_first_section);
        firstSection.setOnClickListener(this);
        TextView firstDescription = (TextView)firstSection.findViewById(R.id.section_description);
        firstDescription.setText(getString(R.string.help_first_section_text, getString(R.string.device_name)));
        firstArrow = (ImageView)firstSection.findViewById(R.id.section_arrow);

        thirdSection = rootView.findViewById(R.id.help_third_section);
        TextView thirdDescription = (TextView)thirdSection.findViewById(R.id.section_description);
        thirdDescription.setText(getString(R.string.help_third_section_text, getString(R.string.device_name)));
        View btnDeviceSettings = thirdSection.findViewById(R.id.device_settings_button);
        btnDeviceSettings.setOnClickListener(this);
        View btnRetry = thirdSection.findViewById(R.id.retry_button);
        btnRetry.setOnClickListener(this);

        secondSection = rootView.findViewById(R.id.help_second_section);
        secondSection.setOnClickListener(this);
        TextView secondDescription = (TextView)secondSection.findViewById(R.id.section_description);
        secondDescription.setText(getString(R.string.help_second_section_text));
        secondArrow = (ImageView)secondSection.findViewById(R.id.section_arrow);

        fourthSection = rootView.findViewById(R.id.help_fourth_section);
        TextView fourthDescription = (TextView)fourthSection.findViewById(R.id.section_description);
        fourthDescription.setText(getString(R.string.help_fourth_section_text, getString(R.string.head_unit_name), getString(R.string.app_name)));
        btnDeviceSettings = fourthSection.findViewById(R.id.device_settings_button);
        btnDeviceSettings.setOnClickListener(this);
        btnRetry = fourthSection.findViewById(R.id.retry_button);
        btnRetry.setOnClickListener(this);

        TextView help = (TextView)rootView.findViewById(R.id.help_footer);
        help.setText(getString(R.string.help_footer_text, getString(R.string.app_name)));

        View exit = rootView.findViewById(R.id.exit_button);
        // The exit button goes straight to the fallback mode through onClick.
        exit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exit_button) {
            callback.onFallbackRequested();
        } else if (view.getId() == R.id.device_settings_button || view.getId() == R.id.retry_button) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } else if (view.equals(firstSection)) {
            toggleSection(fourthSection, thirdSection, firstArrow, secondArrow);

        } else if (view.equals(secondSection)) {
            toggleSection(thirdSection, fourthSection, secondArrow, firstArrow);
        }
    }

    /**
     * Same toggle as the menu page. The section being hidden goes GONE. The other section flips
     * between GONE and VISIBLE. The arrows are rotated afterwards from the new isShown values.
     */
    private void toggleSection(View hide, View show, ImageView hideArrow, ImageView showArrow) {
        hide.setVisibility(View.GONE);
        show.setVisibility(show.isShown() ? View.GONE : View.VISIBLE);
        hideArrow.setRotation(show.isShown() ? 180 : 0);
        showArrow.setRotation(hide.isShown() ? 180 : 0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);

        // Suppressed while a child page is open, because pauseAutoReturn stops the WLAN service on
        // purpose.
        if (!childPageOpen && callback != null) {
            callback.onFallbackRequested();
        }
    }

    @Override
    protected void updateConnectivityState(ConnectivityState currentState) {
        // Updates posted from the binder callback can still arrive after onPause has unregistered.
        // This guard ignores them unless the fragment is resumed.
        if (isResumed()) {
            switch (currentState) {
                case BT_DISABLED:
                case BT_NOT_PAIRED:
                    if (debugEnabled) Log.d(TAG, "Don't proceed -> " + currentState.toString());
                    // Don't react on bluetooth related errors
                    break;
                default:
                    if (debugEnabled) Log.d(TAG, "Proceed -> " + currentState.toString());
                    // Proceed with the app on all other cases.
                    AppPreferences.getInstance(getActivity()).setConnectionSetupFinished(true);
                    try {
                        if (connectivityService != null) {
                            // Unregistering first means later states cannot call
                            // showConnectedFragment a second time.
                            connectivityService.unregisterListener(connectivityListener.asBinder());
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "handleConnectivityState() - Can't remove listener: " + e);
                    }
                    callback.showConnectedFragment();
            }
        }
    }

    private void pauseAutoReturn() {
        // The flag is set before the service is stopped, so any resulting onServiceDisconnected
        // skips the fallback.
        childPageOpen = true;
        callback.stopWlanService();
    }

    private void resumeAutoReturn() {
        childPageOpen = false;
        callback.enableWlanAndStart();
    }

    /**
     * Returns true only when a child page was on the back stack and has now been popped. With an
     * empty stack the caller handles back itself.
     */
    public boolean handleBackPressed() {
        boolean fragmentResult = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            onBackClicked();
            fragmentResult = true;
        }
        return fragmentResult;
    }

    // ============================================================================
    // ================================= PAGES ====================================
    // ============================================================================
    @Override
    public void showFragment(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackstack) {
            // Back-stack transitions slide in the reading direction: from the right in LTR and
            // from the left in RTL. The pop animations mirror the enter animations.
            boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (rtl) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        transaction.add(R.id.child_fragment_container, fragment);
        // Every child page is put on the back stack under one shared name. onBackClicked counts
        // these entries to know when the last page has closed.
        transaction.addToBackStack("BACKSTACK");
        transaction.commit();
    }

    @Override
    public void onBackClicked() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // The immediate pop updates the entry count synchronously. The count check below therefore
        // sees the stack after this pop, and auto-return resumes only when the last child page
        // closes.
        fragmentManager.popBackStackImmediate();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            resumeAutoReturn();
        }
    }

    @Override
    public void onNavigateUp() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onMenuClicked() {
    }

    @Override
    public void showPage(PageHeaderListener.HeaderIconType type) {
        switch (type) {
            case INFORMATION:
                // The WLAN service is stopped and the flag is set before the child page is added,
                // so a resulting disconnect does not leave this screen.
                pauseAutoReturn();
                SubInfoListFragment fragment = new SubInfoListFragment();
                fragment.setListener(this);
                showFragment(fragment, true);
                break;
            case EXPORT:
                // requireNonNull throws if the fragment is no longer attached when the export icon
                // is handled.
                Context context = Objects.requireNonNull(getContext());
                Intent intent = ContentGenUtil.createShareIntent(context,
                        context.getApplicationContext().getPackageName());
                if (intent != null) {
                    // Checking resolveActivity first avoids an ActivityNotFoundException when no
                    // installed app can handle the share intent.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, ""));
                    } else {
                        Log.w(TAG, "Could not export pdf. No compatible app installed.");
                    }
                }
                break;
            default:
                break;
        }
    }
}
