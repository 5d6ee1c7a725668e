/*
 * Shows the enabled apps as a horizontally paged grid and lets the user move them by drag and
 * drop. onCreateView wires a ViewPager whose adapter builds one VehicleLayoutPage per page from
 * the shared AppsLayoutStore. Each page gets the single DragState, so a drop on any page moves the
 * app in the store, saves it and rebuilds the pages. Two edge zones take drag events, and while a
 * cell hovers over one, a Timer steps the pager one page every 900 ms, counted in edgeSteps. App
 * updates from the CloudClient are taken between onResume and onPause, then filtered, stored and
 * re-rendered on the main thread.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.vehiclelayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.commonlib.cloud.CloudClient;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist.NormalizingListView;
import com.bosch.myspin.launcherapp.commonlib.utils.indicator.VehicleLayoutPageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import unnamed.AppItem;
import com.bosch.myspin.launcherapp.R;
import unnamed.AppsChangeListener;
import unnamed.AppsLayoutStore;

/**
 * Fragment displaying the vehicle layout screen.
 */
public final class VehicleLayoutFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnDragListener, AppsChangeListener {

    /**
     * Holds the cell that is currently dragged and applies the drop to the layout store.
     */
    final class DragState {

        /**
         * Index of the dragged cell in the whole app list. It is -1 until set is called, and pages
         * treat a negative value as no drag to drop.
         */
        private int dragIndex = -1;
        /**
         * Title and icon of the dragged cell, kept so a placeholder can show the app and so the
         * source cell can be restored when no cell accepts the drop.
         */
        private String dragTitle;
        private Drawable dragDrawable;

        void set(int index, Drawable drawable, String title) {
            dragIndex = index;
            dragTitle = title;
            dragDrawable = drawable;
        }

        /**
         * Commits a move from dragIndex to dropIndex. The store is changed and saved first, then
         * refreshPages rebuilds the pages from the saved order and recomputes pageCount, which
         * removes the extra page that addPage added for the drag. The indicator is then redrawn
         * with pageAdded false.
         */
        void drop(int dropIndex) {
            appsStore.moveApp(dragIndex, dropIndex);
            appsStore.save();
            refreshPages();
            pageIndicator.updateIndicators(pageCount, viewPager.c(), false);
        }

        /**
         * Called as a drag starts, so that one more page than the apps need exists as a drop
         * target. The pager and indicator are given the higher count, and pageAdded stays true
         * until the previous zone handles the drag end. Does nothing while context is null.
         */
        void addPage() {
            if (context != null) {
                pageCount++;
                pagerAdapter.notifyDataSetChanged();
                pageAdded = true;
                pageIndicator.updateIndicators(pageCount, viewPager.c(), pageAdded);
            }
        }

        public int getDragIndex() {
            return dragIndex;
        }

        public Drawable getDragDrawable() {
            return dragDrawable;
        }

        public String getDragTitle() {
            return dragTitle;
        }
    }

    private ViewPager viewPager;

    private VehiclePagerAdapter pagerAdapter;

    private AppsLayoutStore appsStore;

    private NormalizingListView listView;

    /**
     * Number of pages the adapter reports. updatePageCount sets it to the app count divided by
     * cells per page, rounded up, and addPage raises it by one during a drag.
     */
    private int pageCount = 1;

    private VehicleLayoutPageIndicator pageIndicator;

    private DragState dragState;

    /**
     * True from DRAG_STARTED until DRAG_ENDED as seen by an edge zone; only then does
     * onPageSelected change arrow visibility.
     */
    private boolean dragging;

    private View previousZone;

    private View nextZone;

    private View nextArrow;

    private View previousArrow;

    /**
     * Runs the delayed edge-scroll tasks. It is cancelled and replaced on drag exit or end,
     * because a cancelled java.util.Timer accepts no more tasks.
     */
    private Timer timer = new Timer();

    /**
     * Net pages scrolled by edge hovering in the current drag: positive forward, negative back.
     * Auto-scroll stops at 10 in either direction, and the value resets to 0 when the drag ends.
     */
    private int edgeSteps;

    private VehicleLayoutListener listener;

    private boolean pageAdded;

    /**
     * Set in onAttach; the null checks on it guard the methods that can run before the fragment is
     * attached.
     */
    private Context context;

    private CloudClient cloudClient;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cloudClient = CloudClient.getInstance(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_vehicle_layout, container, false);
        android.databinding.e.a(v);

        // A new store is built each time the view is created, using context, so onAttach must have
        // run first.
        appsStore = new AppsLayoutStore(context);

        viewPager = (ViewPager) v.findViewById(R.id.vehicleLayoutViewPager);
        pagerAdapter = new VehiclePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.c(20);
        viewPager.a(this);
        // While a finger is down on the pager, the linked list view's normalizing is switched off,
        // and it is switched back on at up or cancel. Returning false lets the pager still handle
        // the swipe. setListView must have been called before the first touch, since listView is
        // not null-checked here.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listView.setNormalizeEnabled(false);
                } else if ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                    listView.setNormalizeEnabled(true);
                }
                return false;
            }
        });

        // In right-to-left layouts the pager is rotated 180 degrees about Y; each page rotates
        // itself the same way, so the two rotations cancel for the cell content while page order
        // runs right to left.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            viewPager.setRotationY(180);
        }

        pageIndicator = (VehicleLayoutPageIndicator) v.findViewById(R.id.vehicleLayoutPageIndicator);

        dragState = new DragState();
        previousZone = v.findViewById(R.id.vehicleLayoutPreviousDragZone);
        nextZone = v.findViewById(R.id.vehicleLayoutNextDragZone);
        // The two edge zones are the only views this fragment listens to for drag events.
        previousZone.setOnDragListener(this);
        nextZone.setOnDragListener(this);

        previousArrow = v.findViewById(R.id.vehicleLayoutPreviousArrow);
        nextArrow = v.findViewById(R.id.vehicleLayoutNextArrow);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // App changes are listened for only between onResume and onPause.
        cloudClient.addAppsChangeListener(this);
    }

    @Override
    public void onPause() {
        cloudClient.removeAppsChangeListener(this);
        super.onPause();
    }

    public void setListView(NormalizingListView listView) {
        this.listView = listView;
    }

    /**
     * Cells per page are the vehicle_layout_cells_in_column_count integer times two. With 4 and 17
     * apps, pageCount is ceil(17 / 8.0) = 3; with no apps it is 0. Skipped while context is null.
     */
    private void updatePageCount() {
        if (context != null) {
            int countOfVehicleLayoutCells = context.getResources().getInteger(R.integer.vehicle_layout_cells_in_column_count) * 2;
            pageCount = (int) Math.ceil(appsStore.getApps().size() / (double) countOfVehicleLayoutCells);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAppsChanged(LinkedHashSet<AppItem> apps) {
        ArrayList<AppItem> filteredApps = new ArrayList<>();
        for (AppItem app : apps) {
            if (app.isEnabled()) {
                filteredApps.add(app);
            }
        }

        appsStore.setApps(filteredApps);
        appsStore.save();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                refreshPages();
                pageIndicator.updateIndicators(pageCount, viewPager.c(), false);
            }
        });
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        boolean result = true;
        // At the start of a drag both arrows are shown half transparent. The previous arrow is
        // shown only when viewPager.c() is not 0.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            nextArrow.setVisibility(View.VISIBLE);
            if (viewPager.c() != 0) {
                previousArrow.setVisibility(View.VISIBLE);
            }
            nextArrow.setAlpha(0.5f);
            previousArrow.setAlpha(0.5f);
            dragging = true;
        } else {
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                // Entering a zone lights its arrow and arms a 900 ms scroll task, unless edgeSteps
                // has already reached the 10-step limit in that direction.
                if (view.equals(nextZone) && edgeSteps < 10) {
                    nextArrow.setAlpha(1);
                    timer.schedule(createScrollTask(true), 900);
                }
                if (view.equals(previousZone) && edgeSteps > -10) {
                    previousArrow.setAlpha(1);
                    timer.schedule(createScrollTask(false), 900);
                }
            }
            // Leaving a zone or ending the drag drops any pending scroll, by cancelling the timer
            // and installing a fresh one for the next entry.
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED || dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                timer.cancel();
                timer = new Timer();
            }
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                nextArrow.setAlpha(0.5f);
                previousArrow.setAlpha(0.5f);
            }
            // The end event reaches both zones. Only the previous zone's copy resets pageAdded and
            // the indicator, so this runs once. If no view accepted the drop, the count is
            // recomputed here, which undoes addPage; an accepted drop has already refreshed the
            // pages through DragState.drop.
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                dragging = false;
                edgeSteps = 0;
                nextArrow.setVisibility(View.INVISIBLE);
                previousArrow.setVisibility(View.INVISIBLE);
                if (view.equals(previousZone)) {
                    pageAdded = false;
                    if (!dragEvent.getResult()) {
                        updatePageCount();
                    }
                    pageIndicator.updateIndicators(pageCount, viewPager.c(), false);
                }
            }
            if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Task that moves the pager one page while a cell is held over an edge zone and reschedules itself.
     */
    private TimerTask createScrollTask(final boolean forward) {
        // Runs on the Timer thread, so the pager is touched only through runOnUiThread, and the
        // task is skipped once the activity is gone or finishing.
        return new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            if (forward) {
                                // Forward scrolling stops at the last page. If viewPager.c() gives
                                // 2 and pageCount is 3, the requested 3 is clamped to 2. The two
                                // values then differ, so nothing moves or reschedules, and the
                                // chain ends.
                                int requestedPage = viewPager.c() + 1;
                                int newPage = Math.min(requestedPage, pageCount - 1);
                                if (newPage == requestedPage) {
                                    // Each step counts toward the limit and schedules the next
                                    // step 900 ms later on the current timer.
                                    edgeSteps++;
                                    viewPager.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    viewPager.setCurrentItem(newPage, true);
                                    if (edgeSteps < 10) {
                                        timer.schedule(createScrollTask(true), 900);
                                    }
                                }
                            } else {
                                // Backward steps mirror the forward case: they clamp at page 0 and
                                // count edgeSteps down to -10.
                                int requestedPage = viewPager.c() - 1;
                                int newPage = Math.max(requestedPage, 0);
                                if (newPage == requestedPage) {
                                    edgeSteps--;
                                    viewPager.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    viewPager.setCurrentItem(newPage, true);
                                    if (edgeSteps > -10) {
                                        timer.schedule(createScrollTask(false), 900);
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
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int newIndex) {
        pageIndicator.updateIndicators(pageCount, newIndex, pageAdded);
        if (dragging) {
            if (edgeSteps >= 10 || viewPager.c() == pageCount - 1) {
                nextArrow.setVisibility(View.INVISIBLE);
            } else {
                nextArrow.setVisibility(View.VISIBLE);
            }
            if (edgeSteps <= -10 || viewPager.c() == 0) {
                previousArrow.setVisibility(View.INVISIBLE);
            } else {
                previousArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null && state == ViewPager.SCROLL_STATE_IDLE) {
            listener.onPagesChanged();
        }
    }

    private final class VehiclePagerAdapter extends PagerAdapter {

        /**
         * Maps each page view to the position it was built for; weak keys let discarded pages be
         * garbage collected.
         */
        private WeakHashMap<Object, Integer> pageIndexes = new WeakHashMap<>();

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pageIndexes.remove(position);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object o) {
            return pageIndexes.containsKey(o) && pageIndexes.get(o) >= pageCount ? POSITION_NONE : super.getItemPosition(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VehicleLayoutPage page = null;
            if (context != null) {
                page = (VehicleLayoutPage) LayoutInflater.from(context).inflate(R.layout.fragment_vehicle_layout_page, container, false);
                android.databinding.e.a(page);

                page.setListView(listView);
                page.bindPage(position, appsStore);
                page.setDragState(dragState);
                container.addView(page);
                pageIndexes.put(page, position);
            }

            return page;
        }
    }

    /**
     * Setting a fresh adapter makes the pager build every page again from the store. The value of
     * viewPager.c() is read before setAdapter and passed to viewPager.b afterwards. The count is
     * then recomputed, and the listener is told on a later turn of the main thread.
     */
    private void refreshPages() {
        pagerAdapter = new VehiclePagerAdapter();
        int currentIndex = viewPager.c();
        viewPager.setAdapter(pagerAdapter);
        viewPager.b(currentIndex);
        updatePageCount();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPagesChanged();
                }
            }
        });
    }

    public void setVehicleLayoutListener(VehicleLayoutListener vehicleLayoutListener) {
        this.listener = vehicleLayoutListener;
    }
}
