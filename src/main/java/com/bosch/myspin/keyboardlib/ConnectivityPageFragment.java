/*
 * Menu page that shows the connection help sections inside the launcher menu. It uses the same
 * help layout as HelpFragment. When the "setup finished" preference is true, the sub-page header
 * and exit button are hidden and the main header is shown, wired to the stored listener. The first
 * and second sections each expand one detail section and collapse the other. The settings and
 * retry buttons both open the system Bluetooth settings.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;

/**
 * A fragment containing the help info for the Help page of the phone launcher app.
 */
public class ConnectivityPageFragment extends BasePageFragment implements View.OnClickListener, MenuEntry {
    private View firstSection;
    private View secondSection;
    private View thirdSection;
    private View fourthSection;
    private ImageView firstArrow;
    private ImageView secondArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connectivity_help, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {

        // This preference is cleared when the device is not paired and set when HelpFragment
        // proceeds. It decides whether this page appears as a main page or as a setup sub-page.
        if (AppPreferences.getInstance(getActivity()).isConnectionSetupFinished()) {
            // Hide the sub page header
            SubPageHeaderView subPageHeaderView = (SubPageHeaderView)rootView.findViewById(R.id.sub_page_header);
            subPageHeaderView.setVisibility(View.INVISIBLE);

            // Hide exit button
            View exit = rootView.findViewById(R.id.exit_button);
            exit.setVisibility(View.INVISIBLE);

            MainPageHeaderView headerView = (MainPageHeaderView)rootView.findViewById(R.id.main_page_header);
            headerView.setVisibility(View.VISIBLE);
            // listener is whatever setListener stored. It must be set before onCreateView runs, or
            // the header receives null.
            headerView.setListener(listener);
        }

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
        // The fourth section's buttons reuse the same view IDs as the third's. onClick therefore
        // matches them by ID, not by section.
        btnDeviceSettings = fourthSection.findViewById(R.id.device_settings_button);
        btnDeviceSettings.setOnClickListener(this);
        btnRetry = fourthSection.findViewById(R.id.retry_button);
        btnRetry.setOnClickListener(this);

        TextView help = (TextView)rootView.findViewById(R.id.help_footer);
        help.setText(getString(R.string.help_footer_text, getString(R.string.app_name)));
    }

    @Override
    public void onClick(View view) {
        // The retry button opens the Bluetooth settings, exactly like the device settings button.
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen as a separate task.
        if (view.getId() == R.id.device_settings_button || view.getId() == R.id.retry_button) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } else if (view.equals(firstSection)) {
            // Tapping the first section toggles the third section and always collapses the fourth.
            // The second section does the reverse.
            toggleSection(fourthSection, thirdSection, firstArrow, secondArrow);

        } else if (view.equals(secondSection)) {
            toggleSection(thirdSection, fourthSection, secondArrow, firstArrow);
        }
    }

    /**
     * Trace for a tap on the first section while the third section is hidden: the fourth section
     * becomes GONE and the third becomes VISIBLE. firstArrow then rotates to 180 and secondArrow
     * to 0. isShown also needs every ancestor to be visible and the view to be attached, so the
     * arrows follow what is actually on screen.
     */
    private void toggleSection(View hide, View show, ImageView hideArrow, ImageView showArrow) {
        hide.setVisibility(View.GONE);
        show.setVisibility(show.isShown() ? View.GONE : View.VISIBLE);
        hideArrow.setRotation(show.isShown() ? 180 : 0);
        showArrow.setRotation(hide.isShown() ? 180 : 0);
    }

    // ============================================================================
    // ================================= MENU =====================================
    // ============================================================================
    @Override
    public Fragment createFragment(Context targetContext) {
        // Returns this same instance whatever context is passed, so the menu always reuses one
        // fragment object.
        return this;
    }

    @Override
    public Intent createIntent(Context targetContext) {
        // This entry supplies no intent, only the fragment above.
        return null;
    }

    @Override
    public int getOrder() {
        return 47806;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.connectivity_help_title);
    }

    @Override
    public boolean hasBadge(Context context) {
        return false;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_connectivity_help);
    }

    // ============================================================================
    // ================================= PAGE =====================================
    // ============================================================================
    @Override
    public void setListener(PageHeaderListener listener){
        // Stored for initViews, which hands it to the main page header when setup is finished.
        this.listener = listener;
    }
}
