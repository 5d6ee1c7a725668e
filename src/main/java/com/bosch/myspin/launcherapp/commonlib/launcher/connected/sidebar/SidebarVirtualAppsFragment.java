/*
 * Shows the icons of virtual apps in a vertical LinearLayout, in the order given by the
 * VIRTUAL_APP_NAMES string array. On attach the fragment registers with AppsProvider. Each update
 * keeps only items flagged virtual, keyed by name, and rebuilds the column if the view exists;
 * onStart rebuilds it as well. Each icon has weight 1, so the available icons share the height
 * equally. A click passes the AppItem to the activity when that activity implements AppLauncher.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.connected.sidebar;

import com.bosch.myspin.launcherapp.R;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.myspin.launcherapp.commonlib.cloud.AppsProvider;
import com.bosch.myspin.launcherapp.commonlib.launcher.connected.AppLauncher;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import unnamed.AppItem;
import unnamed.AppsChangeListener;
import unnamed.ResourceUtils;

public class SidebarVirtualAppsFragment extends Fragment implements View.OnClickListener, AppsChangeListener {
    /**
     * Keyed by name rather than package; when names repeat, the last item in the provider's
     * iteration order wins.
     */
    private final Map<String, AppItem> appsByName = new HashMap<String, AppItem>();

    private AppLauncher listener;
    private LinearLayout container;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        this.container = new LinearLayout(getActivity());
        return this.container;
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (activity instanceof AppLauncher) {
            listener = (AppLauncher) activity;
        }
        AppsProvider.getInstance(activity).addListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(final android.app.Activity activity) {
        super.onAttach(activity);
        // Below M only this overload runs the attach logic; from M on the Context overload does
        // it, so the listener is registered once.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (activity instanceof AppLauncher) {
                listener = (AppLauncher) activity;
            }
            AppsProvider.getInstance((Context) activity).addListener(this);
        }
    }

    @Override
    public void onDetach() {
        // This removal is paired with the registration in onAttach.
        AppsProvider.getInstance((Context) getActivity()).removeListener(this);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        populate();
    }

    private void populate() {
        container.removeAllViews();
        container.setBackgroundColor(ResourceUtils.getColor(getActivity(), R.color.SIDEBAR_BACKGROUND));
        container.setOrientation(LinearLayout.VERTICAL);
        final String[] virtualAppNames = getActivity().getResources().getStringArray(R.array.VIRTUAL_APP_NAMES);
        int availableCount = 0;
        // A name with no matching virtual app is skipped, and the view created for it is never
        // added.
        for (final String name : virtualAppNames) {
            final ImageView iconView = createIconView();
            final AppItem app = appsByName.get(name);
            if (app != null) {
                ++availableCount;
                iconView.setImageDrawable(app.getIcon(getActivity()));
                iconView.setTag(app);
                iconView.setOnClickListener(this);
                container.addView(iconView);
            }
        }
        // Equals the number of children, each weighted 1, so with 3 icons each one takes a third
        // of the height.
        container.setWeightSum(availableCount);
    }

    @Override
    public void onAppsChanged(final LinkedHashSet<AppItem> apps) {
        appsByName.clear();
        for (final AppItem app : apps) {
            if (app.isVirtual()) {
                appsByName.put(app.getName(), app);
            }
        }
        // container exists only after onCreateView; until then, the next onStart populates
        // instead.
        if (getView() != null) {
            populate();
        }
    }

    private ImageView createIconView() {
        final ImageView iconView = new ImageView(getActivity());
        final int padding = (int) getResources().getDimension(R.dimen.ICON_PADDING);
        iconView.setPadding(padding, padding, padding, padding);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each icon spans the full width.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.weight = 1.0f;
        iconView.setLayoutParams(params);
        return iconView;
    }

    @Override
    public void onClick(final View v) {
        if (v.getTag() instanceof AppItem && listener != null) {
            // open application
            listener.launchApp((AppItem) v.getTag());
        }
    }
}
