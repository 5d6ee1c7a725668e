/*
 * Shows a vertical column of icons for the entries of the sidebar_virtual_apps string array,
 * matched against the launcher's favorite apps. The column is rebuilt on every onStart. Entries
 * with no match are skipped, and each added icon carries weight 1 while the weight sum equals the
 * number added, so the icons share the height evenly. Tapping an icon launches its app through
 * LauncherRegistry once a HomeScreenCallbacks host is attached.
 */
package com.bosch.myspin.homescreen.sidebar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.myspin.homescreen.HomeScreenCallbacks;
import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Fragment for Sidebar to inflate virtual apps
 */
@Keep
public class SidebarVirtualAppsFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Assigned in onAttach when the context implements HomeScreenCallbacks; onClick only checks it
     * for null.
     */
    private HomeScreenCallbacks sidebarHost;

    /**
     * Created in onCreateView and reused by populateApps; the onCreateView parameter has the same
     * name, so this field is reached through this.
     */
    private LinearLayout container;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new LinearLayout(getActivity());
        
        return this.container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeScreenCallbacks) {
            sidebarHost = (HomeScreenCallbacks) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the Context overload has already assigned the host, so this
        // deprecated path only acts on older platforms.
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }

        if (activity instanceof HomeScreenCallbacks) {
            sidebarHost = (HomeScreenCallbacks) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        populateApps();
    }

    private void populateApps() {
        // Clearing first keeps repeated onStart calls from adding duplicate icons.
        container.removeAllViews();
        container.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sidebar_background));
        container.setOrientation(LinearLayout.VERTICAL);
        
        String[] virtualApps = getActivity().getResources()
                .getStringArray(R.array.sidebar_virtual_apps);

        // fetch all virtual apps and save them to a map to easily reference them by their
        // package name
        Map<String, LauncherApp> allInstalledApps = new HashMap<String, LauncherApp>();
        try {
            // Only favorite apps are looked up, keyed by title. If loading throws, the map stays
            // empty, no icon is added and the weight sum becomes 0.
            List<LauncherApp> allAppList = LauncherRegistry.getInstance().getLauncher().getAppManager().getFavoriteApps();
            for (LauncherApp launcherApp : allAppList) {
                allInstalledApps.put(launcherApp.getTitle(), launcherApp);
            }
        } catch (WrappedKeyboardException e) {
            Log.e("MS-UI:SidebarVirtual", "Apps could not be get: " + e.getMessage());
        }
        
        int addedApps = 0;
        
        // The array order sets the top-to-bottom order of the icons.
        for (String appPackage : virtualApps) {

            // An icon is built for every entry but added only when a matching app exists, so
            // unmatched entries leave no gap.
            ImageView icon = createAppIcon();
            LauncherApp app = allInstalledApps.get(appPackage);

            if (null != app) {
                addedApps++;
                icon.setImageDrawable(AppIcons.getDefaultAppIcon(app, getActivity()));
                icon.setTag(app);
                icon.setOnClickListener(this);
                icon.setFocusable(false);
                container.addView(icon);
            }

        }
        
        // Matches the per-icon weight of 1, e.g. 3 added icons give a sum of 3 and each takes a
        // third of the height.
        container.setWeightSum(addedApps);
    }

    private ImageView createAppIcon() {
        ImageView icon = new ImageView(getActivity());
        int padding = (int) getResources().getDimension(R.dimen.sidebar_icon_padding);
        icon.setPadding(padding, padding, padding, padding);
        // Full width and content height, with weight 1 so the leftover height is split equally
        // among the icons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        
        icon.setLayoutParams(layoutParams);
        
        return icon;
    }

    @Override
    public void onClick(View v) {
        if ((v.getTag() instanceof LauncherApp) && sidebarHost != null) {
            // inform the homescreen that the user *wants* to start this app; it will launch it
            // eventually
            LauncherApp app = (LauncherApp) v.getTag();
            LauncherRegistry.getInstance().getLauncher().launchApp(app);
        }
    }
}
