/*
 * Shows one permission row per feature and lets the user grant missing runtime permissions.
 * onCreateView first collects favorite-app icons keyed by title, then uses that map both for the
 * header's request action and to decide which rows appear. Rows that stay visible go into rows;
 * onResume attaches this fragment to each of them, and onRequestPermissionsResult forwards every
 * result to all of them.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.disconnected.launcher.guide.setup.permission.PermissionRequester;
import com.bosch.myspin.disconnected.launcher.guide.setup.permission.PermissionRequestView;
import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment to manage app permissions.
 */

public final class PermissionsFragment extends BasePageFragment {

    /**
     * Only visible rows are stored, so hidden rows never get the fragment attached and never see
     * permission results.
     */
    private final List<PermissionRequestView> rows = new ArrayList<>();

    /**
     * Keyed by app title; filled by loadIcons and read by bindPermissionRows and by the header
     * click handler.
     */
    private final HashMap<String, Drawable> icons = new HashMap<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View subPage = inflater.inflate(R.layout.fragment_permissions, container, false);
        final SubPageHeaderView header = subPage.findViewById(R.id.sub_page_header);
        header.setListener(listener);
        // Must run before bindHeader and bindPermissionRows, which both read icons.
        loadIcons();
        bindHeader(subPage.findViewById(R.id.permission_hint));
        bindPermissionRows(subPage);
        return subPage;
    }

    /**
     * Rebuilds the icon map from the updater's favorite apps and skips those with an empty title.
     * With no updater the map stays empty, so only location, storage and, where supported, phone
     * remain visible.
     */
    private void loadIcons() {
        icons.clear();
        final AppManager updater = RegionManager.getInstance().getUpdater();
        if (updater == null) {
            return;
        }
        for (final LauncherApp launcherApp : updater.getFavoriteApps()) {
            if (launcherApp.getTitle().isEmpty()) {
                continue;
            }
            Drawable icon = AppIcons.getAppIcon(launcherApp, requireContext());
            icons.put(launcherApp.getTitle(), icon);
        }
    }

    private void bindHeader(final TextView textView) {
        // The hint is the permission_hint format filled in with the app name.
        final String activationHint = String.format(getString(R.string.permission_hint),
                getString(R.string.app_name));
        textView.setText(activationHint);

        // The tap action is attached only when the launcher enables permission requests; otherwise
        // the hint is plain text. The handler passes the icons map as it is at tap time.
        if (LauncherRegistry.getInstance().getLauncher().isPermissionRequestEnabled()) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PermissionRequester.requestMissingPermissions(PermissionsFragment.this, icons);
                }
            });
        }
    }

    /**
     * Calendar, contacts and music rows appear only when the matching app is among the favorites,
     * and they use that app's icon. Location is always shown and falls back to a bundled maps
     * icon, phone depends on provider phone support, and storage is always shown with its detail
     * view hidden.
     */
    private void bindPermissionRows(final View subPage) {
        rows.clear();
        final PermissionRequestView calendar = subPage.findViewById(R.id.permission_calendar);
        if (icons.containsKey("com.bosch.myspin.calendar")) {
            calendar.setPermissionIcon(icons.get("com.bosch.myspin.calendar"));
            rows.add(calendar);
        } else {
            calendar.setVisibility(View.GONE);
        }

        final PermissionRequestView contacts = subPage.findViewById(R.id.permission_contacts);
        if (icons.containsKey("com.bosch.myspin.contacts")) {
            contacts.setPermissionIcon(icons.get("com.bosch.myspin.contacts"));
            rows.add(contacts);
        } else {
            contacts.setVisibility(View.GONE);
        }

        final PermissionRequestView location = subPage.findViewById(R.id.permission_location);
        if (icons.containsKey("com.bosch.myspin.maps")) {
            location.setPermissionIcon(icons.get("com.bosch.myspin.maps"));
        } else {
            location.setPermissionIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_maps));
        }
        rows.add(location);

        final PermissionRequestView music = subPage.findViewById(R.id.permission_music);
        if (icons.containsKey("com.bosch.myspin.music")) {
            music.setPermissionIcon(icons.get("com.bosch.myspin.music"));
            rows.add(music);
        } else {
            music.setVisibility(View.GONE);
        }

        final PermissionRequestView phone = subPage.findViewById(R.id.permission_phone);
        if (ProviderHolder.getProvider().isPhoneSupported()) {
            phone.setPermissionIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_phone));
            rows.add(phone);
        } else {
            phone.setVisibility(View.GONE);
        }

        final PermissionRequestView storage = subPage.findViewById(R.id.permission_storage);
        storage.setPermissionIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_storage));
        rows.add(storage);
        (storage.findViewById(R.id.permission_detail)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching on every resume lets each row work through the current fragment instance.
        for (final PermissionRequestView item : rows) {
            item.attachFragment(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every kept row is passed every result along with its request code and decides for itself
        // whether the result applies to it.
        for (final PermissionRequestView row : rows) {
            row.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }
}
