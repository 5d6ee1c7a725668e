/*
 * Shows the ordered list of launcher apps as swipeable pages of icon grids and lets the user
 * reorder apps by dragging icons between slots and pages. The inner adapter inflates a
 * VehicleLayoutPage per page, which binds its slice of the PackageOrderManager list and shares the
 * one DragState. Through DragState a page adds a spare page when a drag starts, records the source
 * slot, and commits the drop, which moves the package, saves the order and rebuilds every page.
 * Hovering a drag over the left or right drop zone schedules timer tasks that turn the pager, at
 * most MAX_ROTATIONS times each way per drag. AppManager updates, received only while resumed,
 * reload the pages at once, or are deferred through needsRefresh while DragState reports a drag.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist.AppsListController;
import com.bosch.myspin.keyboardlib.PackageOrderManager;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launchershared.indicator.VehicleLayoutPageIndicator;
import com.bosch.myspin.myspinui.WebAppStore;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * The fragment class representing the content for the apps tab,
 * containing all necessary to present, interact or update the list of
 * apps on the Launcher.
 */
public final class VehicleLayoutFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnDragListener, AppManager.UpdateListener {

    /**
     * The left and right drag drop zones.
     */
    private View leftZone, rightZone;
    /**
     * Arrow views shown only during a drag: half transparent by default and fully opaque while the
     * drag hovers over their zone.
     */
    private View leftArrow, rightArrow;

    /**
     * The list top-level component used to lay out the VehicleLayoutPages (icons)
     */
    private ViewPager pager;
    private VehicleLayoutPageAdapter pagerAdapter;
    /**
     * Page count the adapter reports. updatePageCount recomputes it from the number of apps and
     * grid cells, and DragState.addPage raises it by one when a drag starts.
     */
    private int pageCount = 1;
    private VehicleLayoutPageIndicator pageIndicator;
    private Context context;
    private PackageOrderManager packageOrderManager;
    /**
     * Set when an app update arrives while DragState reports a drag, so reloadApps runs later
     * through DragState.refreshApps instead of rebuilding pages mid-drag.
     */
    private boolean needsRefresh;

    /**
     * The controller to enable/disable scrolling from the page component
     */
    private AppsListController appsListController;

    /**
     * The listener to be notified whenever a change has been made to the app icon order
     */
    private VehicleLayoutListener listener;

    /**
     * The current state to know what is being dragged.
     */
    private DragState dragState;
    /**
     * True from ACTION_DRAG_STARTED to ACTION_DRAG_ENDED on a drop zone; onPageSelected updates
     * the arrows only while it is set.
     */
    private boolean dragging;

    /**
     * Timer to track how long we hover over a page drag zone.
     */
    private Timer hoverTimer = new Timer();

    /**
     * To know when a new list slot has been requested.
     */
    private boolean newPageAdded;

    /**
     * Signed integer containing the current number of times it has been scrolled on the current drag.
     * Left is taken as base and positive numbers represent right turns.
     * Negative left turns.
     */
    private int scrollOffset;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating pages and reading the grid size; the code that needs it checks it for
        // null first.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.vehicle_layout_fragment, container, false);

        // Holds the ordered app list that every page binds to and that drops reorder.
        packageOrderManager = new PackageOrderManager(context);

        pager = (ViewPager) contentView.findViewById(R.id.vehicle_layout_pager);
        pagerAdapter = new VehicleLayoutPageAdapter();
        pager.setAdapter(pagerAdapter);
        // Keeps up to 20 pages on each side of the current one instantiated instead of letting the
        // pager destroy them.
        pager.setOffscreenPageLimit(20);
        pager.addOnPageChangeListener(this);

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the pager, scrolling of the outer apps list is
                // switched off so it doesn't compete with page swipes. Returning false still lets
                // the pager handle the event. appsListController must be set before the first
                // touch.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    appsListController.setScrollEnabled(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    appsListController.setScrollEnabled(true);
                }
                return false;
            }
        });
        // In right-to-left layouts the pager is mirrored around its vertical axis. Each
        // VehicleLayoutPage mirrors itself again, so icons read normally while the page order runs
        // right to left.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            pager.setRotationY(180);
        }

        pageIndicator = (VehicleLayoutPageIndicator) contentView.findViewById(R.id.vehicle_layout_indicator);

        dragState = new DragState();

        leftZone = contentView.findViewById(R.id.left_drop_zone);
        rightZone = contentView.findViewById(R.id.right_drop_zone);
        leftZone.setOnDragListener(this);
        rightZone.setOnDragListener(this);

        leftArrow = contentView.findViewById(R.id.left_arrow);
        rightArrow = contentView.findViewById(R.id.right_arrow);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registering here and unregistering in onPause limits onChanged callbacks to the
            // resumed state. A WrappedKeyboardException is only logged, and the apps are reloaded
            // anyway.
            LauncherRegistry.getInstance().getLauncher().getAppManager().addUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("MySpin:VehLayFrag", "Region not set, but trying to request apps.", e);
        }
        reloadApps();
    }

    @Override
    public void onPause() {
        try {
            LauncherRegistry.getInstance().getLauncher().getAppManager().removeUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("MySpin:VehLayFrag", "Region not set, but trying to request apps.", e);
        }
        super.onPause();
    }

    public void setAppsListController(AppsListController appsListController) {
        this.appsListController = appsListController;
    }

    /**
     * Calculates the number of needed screens to show the stored apps.
     * It uses the current grid size.
     */
    private void updatePageCount() {
        // icons is a double so the division isn't truncated. Example: 13 apps on an 8-cell grid
        // give ceil(13 / 8.0) = 2 pages. With no apps, pageCount becomes 0.
        if (context != null) {
            // Count the number of needed pages.
            double icons = WebAppStore.getGridSize().getCellCount(context);
            pageCount = (int) Math.ceil(packageOrderManager.getPackageList().size() / icons);
            // Makes the pager re-read getCount and ask getItemPosition about each existing page.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChanged(AppManager.ChangeKind change) {
        if (!dragState.hasDrag()) {
            reloadApps();
        } else {
            needsRefresh = true;
        }
    }

    /**
     * Queries the app manager for the latest list of apps and updates it on the UI as soon as possible.
     */
    private void reloadApps() {
        needsRefresh = false;
        // A null updater leaves the current pages and saved order untouched.
        AppManager appManager = RegionManager.getInstance().getUpdater();
        if (appManager != null) {
            packageOrderManager.setPackages(appManager.getApps());
            packageOrderManager.savePackageOrder();
            // Page rebuilding is posted to the main looper, so the view changes run on the UI
            // thread whichever thread called reloadApps.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    rebuildPages();
                    pageIndicator.updateIndicators(pageCount, pager.getCurrentItem(), false);
                }
            });
        }
    }

    /**
     * Handles drags over the left and right zones that turn the pages.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Returning true for DRAG_STARTED registers the zone for the rest of this drag's events.
        // Returning false for ACTION_DROP reports a drop onto a zone as not handled.
        boolean result = true;
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            rightArrow.setVisibility(View.VISIBLE);
            // The left arrow stays hidden on the first page, where there is no earlier page to
            // turn to.
            if (pager.getCurrentItem() != 0) {
                leftArrow.setVisibility(View.VISIBLE);
            }
            rightArrow.setAlpha(0.5f);
            leftArrow.setAlpha(0.5f);
            dragging = true;
        } else {
            if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                // Entering a zone highlights its arrow and schedules a page turn after 900 ms of
                // hovering. No turn is scheduled once scrollOffset has reached MAX_ROTATIONS in
                // that direction.
                if (v.equals(rightZone) && scrollOffset < DragState.MAX_ROTATIONS) {
                    rightArrow.setAlpha(1f);
                    hoverTimer.schedule(createScrollTask(true), 900L);
                }
                if (v.equals(leftZone) && scrollOffset > -DragState.MAX_ROTATIONS) {
                    leftArrow.setAlpha(1f);
                    hoverTimer.schedule(createScrollTask(false), 900L);
                }
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_EXITED || event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                // Timer.cancel drops every scheduled turn and makes the Timer unusable, so a fresh
                // Timer replaces it for the next hover.
                hoverTimer.cancel();
                hoverTimer = new Timer();
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                rightArrow.setAlpha(0.5f);
                leftArrow.setAlpha(0.5f);
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                dragging = false;
                scrollOffset = 0;
                rightArrow.setVisibility(View.INVISIBLE);
                leftArrow.setVisibility(View.INVISIBLE);
                // Both zones receive ACTION_DRAG_ENDED, but only the left zone's event runs this
                // block, so it runs once per drag. After a failed drop (result false),
                // updatePageCount removes the spare page DragState.addPage added; a successful
                // drop has already rebuilt the pages through DragState.drop.
                if (v.equals(leftZone)) {
                    newPageAdded = false;
                    if (!event.getResult()) {
                        updatePageCount();
                    }
                    pageIndicator.updateIndicators(pageCount, pager.getCurrentItem(), false);
                }
            }
            if (event.getAction() == DragEvent.ACTION_DROP) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds a one-shot task that turns the pager one page forward or back on the UI thread. After
     * each turn it schedules itself again, so while the drag stays in the zone a page turns every
     * 900 ms until the end page or the rotation limit. Example: on page 0 of 3, hovering right
     * turns to 1 at 900 ms and to 2 at 1800 ms. Then next = 3 is clamped to 2, so nothing more is
     * scheduled.
     */
    private TimerTask createScrollTask(final boolean forward) {
        return new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread. The page change is therefore handed
                // to the UI thread, and only if the fragment still has a live activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (forward) {
                                int next = pager.getCurrentItem() + 1;
                                int page = Math.min(next, pageCount - 1);
                                if (page == next) {
                                    scrollOffset++;
                                    pager.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    pager.setCurrentItem(page, true);
                                    if (scrollOffset < DragState.MAX_ROTATIONS) {
                                        hoverTimer.schedule(createScrollTask(true), 900L);
                                    }
                                }
                            } else {
                                int prev = pager.getCurrentItem() - 1;
                                int page = Math.max(prev, 0);
                                if (page == prev) {
                                    scrollOffset--;
                                    pager.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    pager.setCurrentItem(page, true);
                                    if (scrollOffset > -DragState.MAX_ROTATIONS) {
                                        hoverTimer.schedule(createScrollTask(false), 900L);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // don't do anything
    }

    @Override
    public void onPageSelected(int position) {
        // newPageAdded lets the indicator mark the spare page added during a drag.
        pageIndicator.updateIndicators(pageCount, position, newPageAdded);
        if (dragging) {
            // During a drag, an arrow is hidden on the last or first page, or once the turn limit
            // in its direction is reached.
            if (scrollOffset < DragState.MAX_ROTATIONS && pager.getCurrentItem() != pageCount - 1) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.INVISIBLE);
            }
            if (scrollOffset > -DragState.MAX_ROTATIONS && pager.getCurrentItem() != 0) {
                leftArrow.setVisibility(View.VISIBLE);
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The layout listener is told each time the pager settles after scrolling.
        if (listener != null && state == ViewPager.SCROLL_STATE_IDLE) {
            listener.onLayoutChanged();
        }
    }

    /**
     * Recreates the entire PagerAdapter and sets it into the viewpager to fully refresh all pages.
     */
    private void rebuildPages() {
        // A brand-new adapter forces every page to be re-instantiated and rebound to the current
        // order. The current item is read before setAdapter and restored after it, so the user
        // stays on the same page.
        pagerAdapter = new VehicleLayoutPageAdapter();
        int currentPage = pager.getCurrentItem();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);

        updatePageCount();

        // The listener runs in a later main-loop pass, after the new adapter and page count are in
        // place.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLayoutChanged();
                }
            }
        });
    }

    public void setListener(VehicleLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the data of the current drag being executed.
     */
    final class DragState {

        /**
         * Most page turns allowed in one direction during a single drag, compared with
         * scrollOffset.
         */
        private static final int MAX_ROTATIONS = 10;

        /**
         * Used to store the source App Drag index on the packageOrderManager app.
         */
        private int sourceIndex = -1;

        private String dragName;
        private Drawable dragIcon;

        /**
         * Called as a drag starts. It appends an empty trailing page so an icon can be dropped
         * past the last filled page, and flags newPageAdded for the indicator. The page is removed
         * again by updatePageCount after a failed drop, or by the rebuild after a successful one.
         */
        final void addPage() {
            if (context != null) {
                pageCount++;
                pagerAdapter.notifyDataSetChanged();
                newPageAdded = true;
                pageIndicator.updateIndicators(pageCount, pager.getCurrentItem(), newPageAdded);
            }
        }

        final void setSource(int position, Drawable icon, String name) {
            sourceIndex = position;
            dragName = name;
            dragIcon = icon;
        }

        /**
         * Moves the package from the recorded source index to the destination, saves the order,
         * and rebuilds all pages so each rebinds its slice. The indicator then shows the
         * recalculated page count.
         */
        final void drop(int destinationIndex) {
            packageOrderManager.movePackage(sourceIndex, destinationIndex);
            packageOrderManager.savePackageOrder();
            rebuildPages();
            pageIndicator.updateIndicators(pageCount, pager.getCurrentItem(), false);
        }

        /**
         * Runs a reload deferred by onChanged only when an update actually arrived during the
         * drag.
         */
        final void refreshApps() {
            if (needsRefresh) {
                reloadApps();
            }
        }

        /**
         * True when no app update is pending; pages refuse to commit a drop while one is pending.
         */
        final boolean isIdle() {
            return !needsRefresh;
        }

        int getSourceIndex() {
            return sourceIndex;
        }

        Drawable getDragIcon() {
            return dragIcon;
        }

        String getDragName() {
            return dragName;
        }

        /**
         * True once setSource has recorded an icon.
         */
        boolean hasDrag() {
            return dragIcon != null;
        }
    }

    /**
     * Adapter creating the VehicleLayoutPages of the apps.
     */
    private final class VehicleLayoutPageAdapter extends PagerAdapter {

        /**
         * Maps each instantiated page view to its page index, so getItemPosition can tell which
         * pages now lie past the page count.
         */
        private final WeakHashMap<Object, Integer> pageIndices = new WeakHashMap<>();

        @Override
        public int getCount() {
            return pageCount;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pageIndices.remove(position);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages whose index is at or above pageCount get POSITION_NONE, so the pager removes
            // them. Example: when the count drops from 3 to 2, the page at index 2 goes. Other
            // pages keep the default position.
            if (pageIndices.containsKey(object) && pageIndices.get(object) >= pageCount) {
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VehicleLayoutPage vehicleLayoutPage = null;

            // Without a context no page is created, and null is returned as the page object.
            if (context != null) {
                vehicleLayoutPage = (VehicleLayoutPage) LayoutInflater.from(context).inflate(R.layout.vehicle_layout_page, container, false);
                vehicleLayoutPage.setAppsListController(appsListController);
                // Each page binds its own slice of the list and shares the fragment's single
                // DragState.
                vehicleLayoutPage.bindApps(position, packageOrderManager);
                vehicleLayoutPage.setDragState(dragState);
                container.addView(vehicleLayoutPage);
                pageIndices.put(vehicleLayoutPage, position);
            }
            return vehicleLayoutPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
