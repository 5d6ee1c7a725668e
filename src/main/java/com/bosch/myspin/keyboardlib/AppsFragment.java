/*
 * Hosts the apps page: onCreateView wires a page header, a sticky list header, an overlay list
 * view, a floating action button and a child vehicle-layout fragment, then hands the list to an
 * AppsCategoryController that fills it. While resumed, the fragment is registered as an
 * app-manager update listener. Each change and each resume trigger refreshApps, which reloads the
 * controller on the main thread, reports completion to the stored callback and then closes the
 * shared page listener. The FAB starts the host activity's connection flow and is shown only when
 * the preferences report WLAN P2P connectivity and the page is visible.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.disconnected.launcher.common.MenuHost;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist.AppsCategoryController;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist.HostListener;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist.OverlayListView;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist.StickyHeader;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout.VehicleLayoutFragment;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout.VehicleLayoutListener;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherRegistry;

public class AppsFragment extends BasePageFragment implements View.OnClickListener, HostListener,
        OverlayListView.ScrollIdleListener, VehicleLayoutListener, ContentListener, AppManager.UpdateListener {

    private AppsCategoryController appsController;
    private ContentListener.Callback callback;
    private HeaderShadowHelper headerHelper;
    /**
     * Set only when the attached context implements MenuHost; onClick calls it when the FAB is
     * pressed.
     */
    private MenuHost hostListener;
    /**
     * Assigned in onCreateView, and updateFabVisibility relies on it, so the view must exist
     * before onResume or onVisibilityChanged run.
     */
    private FloatingActionButton fab;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Check that the containing activity implements our callback
        if (context instanceof MenuHost) {
            hostListener = (MenuHost) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        MainPageHeaderView mainPageHeader = (MainPageHeaderView) view.findViewById(R.id.main_page_header);
        mainPageHeader.setListener(listener);
        View header = view.findViewById(R.id.apps_header);
        StickyHeader stickyHeader = (StickyHeader) view.findViewById(R.id.sticky_header);
        OverlayListView listView = (OverlayListView) view.findViewById(R.id.apps_list);
        ImageView shadow = (ImageView) view.findViewById(R.id.apps_header_shadow);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        VehicleLayoutFragment vehicleLayout =
                (VehicleLayoutFragment) getChildFragmentManager().findFragmentById(R.id.vehicle_layout);
        vehicleLayout.setListener(this);
        // The vehicle layout receives the same list view, and this fragment as its listener, so
        // layout changes reach onLayoutChanged and close the page listener.
        vehicleLayout.setAppsListController(listView);

        headerHelper = new HeaderShadowHelper(header, shadow);

        listView.setOverlay(R.layout.apps_list_header, stickyHeader, shadow);
        listView.setScrollIdleListener(this);

        // Created after the list view has its overlay and idle listener; hasBadge and refreshApps
        // both read this controller.
        appsController = new AppsCategoryController(this, stickyHeader, listView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume always passes true, so the FAB's visibility then depends only on the WLAN P2P
        // preference.
        updateFabVisibility(true);
        // If the registry throws before the listener is added, refreshApps is skipped as well and
        // only the log entry remains.
        try {
            LauncherRegistry.getInstance().getLauncher().getAppManager().addUpdateListener(this);
            refreshApps();
        } catch (WrappedKeyboardException e) {
            Log.e("MySpin:AppsFragment", "Region not set, but trying to request apps.", e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Removes the listener added in onResume, so change callbacks stop arriving while the
            // page is paused.
            LauncherRegistry.getInstance().getLauncher().getAppManager().removeUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("MySpin:AppsFragment", "Region not set, but trying to request apps.", e);
        }
        super.onPause();
    }

    @Override
    public Fragment createFragment(final Context context) {
        // The fragment serves as its own page, so each call returns this same instance rather than
        // a new one.
        return this;
    }

    @Override
    public Intent createIntent(final Context context) {
        return null;
    }

    @Override
    public int getOrder() {
        return 47806;
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(R.string.apps_title);
    }

    public void setCallback(final Callback callback, final Context context) {
        this.callback = callback;
    }

    public void reset() {

    }


    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean hasBadge(final Context context) {
        // Reads the controller created in onCreateView, so it needs the view to have been created
        // first.
        return appsController.hasNewApps();
    }

    @Override
    public Drawable getIcon(final Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_apps);
    }

    @Override
    public void onScrollIdle() {
        // When scrolling stops, the header shadow is updated before the page listener is closed.
        headerHelper.update();
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onLayoutChanged() {
        listener.onClose();
    }

    @Override
    public void onChanged(final AppManager.ChangeKind kind) {
        refreshApps();
    }

    private void refreshApps() {
        // A handler on the main looper runs the refresh on the UI thread, whichever thread
        // onChanged is called on.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                appsController.refreshApps();
                if (callback != null) {
                    callback.onComplete();
                }
                // The second post runs after the refresh and the callback have finished; isAdded
                // skips onClose if the fragment has left its activity in the meantime.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            listener.onClose();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.fab) {
            hostListener.startConnectionFlow();
        }
    }

    /**
     * Shows the FAB if WLAN P2P connectivity is available and {@code isVisible} is true.
     *
     * @param isVisible whether the FAB may be shown
     */
    private void updateFabVisibility(final boolean isVisible) {
        // Example: preference true and isVisible false gives GONE; only when both are true is the
        // FAB VISIBLE.
        fab.setVisibility(AppPreferences.getInstance(getActivity()).isWlanP2pConnectivityAvailable()
                && isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        updateFabVisibility(isVisible);
    }

}
