/*
 * A fragment that shows the apps list under a main header, a sticky header and a background image,
 * and contains a child vehicle-layout fragment that is given the list. onCreateView builds all of
 * these pieces. While the fragment is resumed it is registered with CloudClient, and each
 * updateApps call feeds the adapter on the main thread and then tells the feature callback that
 * availability may have changed. Header content is refreshed through
 * headerListener.onContentChanged after an update, when scrolling comes to rest, and on reset.
 * isAvailable, reset and updateApps use objects created in onCreateView, so the view must exist
 * before they are called.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bosch.myspin.launcherapp.commonlib.cloud.CloudClient;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.DisconnectedBaseFragment;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.MainPageHeaderView;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist.AppsListAdapter;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist.OverlayListView;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist.StickyHeader;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.vehiclelayout.VehicleLayoutFragment;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.vehiclelayout.VehicleLayoutListener;

import java.util.LinkedHashSet;

import unnamed.AppItem;
import com.bosch.myspin.launcherapp.R;
import unnamed.AppsChangeListener;
import unnamed.FeatureFragment;
import unnamed.HeaderController;
import unnamed.ResourceUtils;

public class AppsFragment extends DisconnectedBaseFragment
        implements OverlayListView.ScrollIdleListener,
        VehicleLayoutListener, AppsChangeListener, FeatureFragment {
    /**
     * Set by setCallback and may be null; updateApps checks it before reporting an availability
     * change.
     */
    private FeatureFragment.Callback callback;
    private AppsListAdapter appsAdapter;
    private HeaderController headerController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.apps_fragment, container, false);
        // The view is inflated above, and this only attaches data binding to it.
        DataBindingUtil.bind(view);

        MainPageHeaderView headerView = (MainPageHeaderView) view.findViewById(R.id.apps_header);
        headerView.setClickListener(headerListener);
        View fullscreenHeaderView = view.findViewById(R.id.fullscreen_header);
        StickyHeader appsStickyHeader = (StickyHeader) view.findViewById(R.id.apps_sticky_header);

        OverlayListView appsListView = (OverlayListView) view.findViewById(R.id.apps_list);
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.apps_background_image);

        // The layout must declare the vehicle layout fragment with this id, because the result is
        // used without a null check on the next line.
        VehicleLayoutFragment vehicleLayoutFragment = (VehicleLayoutFragment)
                getChildFragmentManager().findFragmentById(
                        R.id.vehicle_layout_fragment);
        vehicleLayoutFragment.setVehicleLayoutListener(this);
        vehicleLayoutFragment.setNormalizingListView(appsListView);

        headerController = new HeaderController(fullscreenHeaderView, backgroundImage);

        // Must run before any touch or scroll reaches the list, because OverlayListView's touch
        // and scroll handling read the header, sticky and background views that initHeader stores.
        appsListView.initHeader(R.layout.apps_list_header,
                appsStickyHeader, backgroundImage);
        appsListView.setScrollIdleListener(this);

        appsAdapter = new AppsListAdapter(getActivity(), appsStickyHeader, appsListView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume and unregisters on pause; updateApps may arrive on any thread.
        CloudClient.getInstance(getActivity()).addAppsChangeListener(this);
    }

    @Override
    public void onPause() {
        // Removing the listener stops new updates from being queued after pause, but runnables
        // that updateApps has already posted can still run afterwards.
        CloudClient.getInstance(getActivity()).removeAppsChangeListener(this);
        super.onPause();
    }

    @Override
    public void onScrollIdle() {
        // Runs each time the list comes to rest, so header content is recomputed for the final
        // scroll position.
        headerListener.onContentChanged();
    }

    @Override
    public Fragment getFragment(Context context) {
        return this;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.apps_title);

    }

    @Override
    public void setCallback(FeatureFragment.Callback callback, Context context) {
        this.callback = callback;
    }

    @Override
    public void onTitleChanged(String title) {
        // do nothing
    }

    @Override
    public boolean isAvailable(Context context) {
        // Answers from the adapter, so availability follows the last set passed to updateApps;
        // this needs onCreateView to have run.
        return appsAdapter.hasApps();
    }

    @Override
    public Drawable getIcon(Context context) {
        return ResourceUtils.getDrawable(context, R.drawable.apps_icon);
    }

    @Override
    public void reset() {
        // The header controller is reset before the content-change signal, so the refresh starts
        // from the restored header state.
        headerController.reset();
        headerListener.onContentChanged();
    }

    @Override
    public void updateApps(LinkedHashSet<AppItem> apps) {
        // A new Handler on the main looper is created for each call; the adapter and the callback
        // are only touched inside the posted runnable, never on the calling thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                appsAdapter.setApps(apps);
                if (callback != null) {
                    callback.onAvailabilityChanged();
                }
                // The content-change signal is posted a second time so it runs only after messages
                // that setApps or the callback already queued on the main looper. isAdded skips it
                // if the fragment was detached in between.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            headerListener.onContentChanged();
                        }
                    }
                });

            }
        });
    }
}
