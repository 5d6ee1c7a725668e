/*
 * Shows a read-only list of version and state values and, when the launcher's primary type is
 * enabled, a clickable top row with the time of the last app list update. onCreateView sets up the
 * header and a ListView backed by InfoAdapter, whose constructor fills every row at once through
 * buildRows, so values are read only when the view is created. Tapping the top row calls onClick,
 * which asks RegionManager for an update; if the request is accepted the row shows a spinner, and
 * the result callback hides it and refreshes the time on the main thread.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherInfo;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherlib.UpdateResult;

import java.util.Locale;

/**
 * Fragment for displaying version information.
 */
public class VersionInfoFragment extends BasePageFragment implements View.OnClickListener {

    /** The list adapter for version information. */
    private InfoAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false; the caller attaches the returned view.
        final View view = inflater.inflate(R.layout.version_info_fragment, container, false);

        // The header title is set here, not taken from the layout.
        final SubPageHeaderView header = (SubPageHeaderView) view.findViewById(R.id.subPageHeader);
        header.setTitle(getResources().getString(R.string.versionInfo));
        header.setListener(listener);

        final ListView listView = (ListView) view.findViewById(R.id.versionInfoList);
        // The adapter builds all rows in its constructor, so creating it here reads every value
        // once per view creation.
        adapter = new InfoAdapter(getActivity(), R.layout.version_info_row);
        listView.setAdapter(adapter);
        // A null divider removes the line between rows.
        listView.setDivider(null);

        return view;
    }

    /**
     * Null, empty or whitespace-only values become the notAvailable string; other values are
     * returned unchanged and untrimmed. Example: "  " gives notAvailable, " 1.0" stays " 1.0".
     */
    private String orNotAvailable(@Nullable final String value) {
        if (value == null || value.trim().isEmpty()) {
            return getActivity().getString(R.string.notAvailable);
        }
        return value;
    }

    private String stripVersionSuffix(final String versionName) {
        return versionName.replaceFirst("(\\d+\\.\\d+)(\\.[.0]*$)", "$1").replaceFirst("(\\.*$)", "");
    }

    private String getAppVersion() throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo =
                getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        return packageInfo.versionName + "." + packageInfo.versionCode % 10000;
    }

    @Nullable
    private String getRegionName() {
        Region region = LauncherRegistry.getInstance().getLauncher().getRegion();
        // A missing region shows the notAvailable string; otherwise the region name in the
        // device's default locale.
        return region != null ? region.getDisplayName(Locale.getDefault()) : getString(R.string.notAvailable);
    }

    @Override
    public void onClick(final View view) {
        // Returns early when the fragment is detached, since the request needs a context.
        if (getActivity() == null) {
            return;
        }
        // Only the header row has this fragment as click listener, so this runs only when that row
        // exists and headerRow is set.
        if (RegionManager.getInstance().requestUpdate(true, getContext(), new AppManager.StateListener() {
            @Override
            public void onResult(final UpdateResult result) {
                // The callback posts to the main looper so the adapter and list are only changed
                // on the UI thread.
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Hides the spinner and reloads the last update time.
                                adapter.updateHeader(false, true);
                            }
                        });
            }
        })) {
            // Runs only when requestUpdate returns true; the spinner shows and the old time stays
            // until the callback.
            adapter.updateHeader(true, false);
        }
    }

    /**
     * Model class for an info entry.
     */
    private static final class InfoRow {
        final String label;
        /**
         * value and loading are not final so updateHeader can change the header row in place.
         */
        String value;
        boolean loading;
        /**
         * A non-null listener marks the row as clickable in getView.
         */
        View.OnClickListener clickListener;

        @SuppressWarnings("SameParameterValue")
        InfoRow(final String label, final String value) {
            this.label = label;
            this.value = value;
        }

        @SuppressWarnings("SameParameterValue")
        InfoRow(final String label, final String value, final boolean loading,
                        final View.OnClickListener listener) {
            // Delegates label and value, then adds the loading state and click listener.
            this(label, value);
            this.loading = loading;
            clickListener = listener;
        }
    }

    /**
     * Adapter for the version information list.
     */
    private class InfoAdapter extends ArrayAdapter<InfoRow> {
        private final LayoutInflater inflater;
        /**
         * Set only by addHeaderRow, so it stays null when the launcher is not enabled;
         * updateHeader relies on it being set.
         */
        private InfoRow headerRow;

        InfoAdapter(final Context context, final int resource) {
            // Created without a list; buildRows fills it right away, while the constructor runs.
            super(context, resource);
            inflater = LayoutInflater.from(context);
            buildRows();
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View row, final ViewGroup parent) {
            // All rows share one layout, so any recycled row can be reused for any position.
            if (row == null) {
                row = inflater.inflate(R.layout.version_info_row, parent, false);
            }

            final TextView source = (TextView) row.findViewById(R.id.infoRowLabel);
            final TextView value = (TextView) row.findViewById(R.id.infoRowValue);
            final ProgressBar indicator = (ProgressBar) row.findViewById(R.id.progressIndicator);
            // The spinner tint is applied again on every bind.
            indicator.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.disabledText), PorterDuff.Mode.MULTIPLY);
            final View chevron = row.findViewById(R.id.chevron);

            final InfoRow infoRow = getItem(position);
            if (infoRow != null) {
                if (infoRow.clickListener != null) {
                    row.setOnClickListener(infoRow.clickListener);
                    source.setTextColor(ContextCompat.getColor(getContext(), R.color.enabledText));
                    value.setTextColor(ContextCompat.getColor(getContext(), R.color.enabledText));
                    row.setBackgroundResource(R.drawable.clickable_row_background);
                    chevron.setVisibility(View.VISIBLE);
                } else {
                    // Resets every property the clickable branch sets, so a recycled header row
                    // does not keep its listener, background or chevron.
                    row.setClickable(false);
                    row.setOnClickListener(null);
                    row.setBackgroundResource(0);
                    source.setTextColor(ContextCompat.getColor(getContext(), R.color.disabledText));
                    value.setTextColor(ContextCompat.getColor(getContext(), R.color.disabledText));
                    chevron.setVisibility(View.GONE);
                }
                source.setText(infoRow.label);
                value.setText(infoRow.value);
                // The spinner is shown only while the row's loading flag is set.
                if (infoRow.loading) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            }
            return row;
        }

        /**
         * Row order: optional header, region, app version, launcher version, keyboard mode,
         * keyboard version, keyboard layout version, then three launcher rows when enabled or one
         * footer row otherwise, then the Android version. That makes 11 rows when the launcher is
         * enabled and 8 when it is not.
         */
        private void buildRows() {
            // The header row and the three launcher rows depend on this one check.
            final boolean connected = LauncherRegistry.getInstance().getLauncher().getPrimaryType()
                    == LauncherController.AvailabilityState.ENABLED;
            final LauncherInfo productInfo = LauncherRegistry.getInstance().getLauncher().getProductInfo();
            if (connected) {
                // Add header
                addHeaderRow();
            }

            // Add region information
            add(new InfoRow(getString(R.string.region), orNotAvailable(getRegionName())));
            // Add MySPIN version
            try {
                // The version lookup can throw NameNotFoundException, which gives the notAvailable
                // text instead.
                add(new InfoRow(getString(R.string.appVersion), stripVersionSuffix(getAppVersion())));
            } catch (final PackageManager.NameNotFoundException ignore) {
                add(new InfoRow(getString(R.string.appVersion), getString(R.string.notAvailable)));
            }

            // The launcher version comes from the product info header, stripped like the app
            // version.
            add(new InfoRow(getString(R.string.launcherVersion), stripVersionSuffix(productInfo.getHeader().toString())));

            // Add keyboard information
            add(new InfoRow(getString(R.string.keyboardMode),
                    ControllerAccess.getKeyboardController().getKeyboardInfo().getState().getText()));
            add(new InfoRow(getString(R.string.keyboardVersion),
                    orNotAvailable(ControllerAccess.getKeyboardController().getKeyboardInfo().getName())));
            add(new InfoRow(getString(R.string.keyboardLayoutVersion),
                    orNotAvailable(ControllerAccess.getKeyboardController().getKeyboardInfo().getDescription())));

            // Enabled shows footer, subtitle and title; otherwise only the footer under a
            // different label.
            if (connected) {
                // Add launcher information
                add(new InfoRow(getString(R.string.launcherFooterConnected), productInfo.getFooter().toString()));
                add(new InfoRow(getString(R.string.launcherSubtitle), productInfo.getSubtitle()));
                add(new InfoRow(getString(R.string.launcherTitle), productInfo.getTitle()));
            } else {
                // Add default text
                add(new InfoRow(getString(R.string.launcherFooter), productInfo.getFooter().toString()));
            }

            // Add system version
            add(new InfoRow(getString(R.string.androidVersion), Build.VERSION.RELEASE));
        }

        /**
         * Inserted at index 0 and called before any other add, so the header is always the first
         * row; the field keeps a reference for updateHeader.
         */
        private void addHeaderRow() {
            final InfoRow headerRow = new InfoRow(getString(R.string.appListUpdate), formatCacheSize(), false,
                    VersionInfoFragment.this);
            insert(headerRow, 0);
            this.headerRow = headerRow;
        }

        /**
         * Changes the header row in place and redraws the list. Example: onClick calls (true,
         * false) to show the spinner with the old time, and the callback calls (false, true) to
         * hide it and show the new time.
         */
        void updateHeader(final boolean loading, final boolean updateValue) {
            this.headerRow.loading = loading;
            if (updateValue) {
                this.headerRow.value = formatCacheSize();
            }
            notifyDataSetChanged();
        }

        /**
         * A stored timestamp of 0 is shown as the literal "N/A" instead of the notAvailable
         * string; any other value is formatted by GlobalFunctions.formatTimestamp.
         */
        private String formatCacheSize() {
            final long lastAppListUpdate =
                    AppPreferences.getInstance(getActivity()).getLastAppListUpdateTimestamp();
            return lastAppListUpdate != 0 ? GlobalFunctions
                    .formatTimestamp(getContext(), lastAppListUpdate, false)
                    : "N/A";
        }
    }
}
