/*
 * Renders one page of the app grid as one or two rows of icon slots and handles dragging icons
 * within and between pages. Empty slots are inflated once when the layout finishes inflating,
 * sized by the grid's columns and rows; bindApps then fills them from this page's slice of the
 * PackageOrderManager list. A long click blanks the slot, asks the shared DragState for a spare
 * page and records the source. A drop on an empty slot hands over to DragState at once; on an
 * occupied slot it first animates the occupant toward the source while a placeholder of the
 * dragged app fades in. Touch handling works with AppsListController so the outer list doesn't
 * scroll while the page is touched.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.vehiclelayout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist.AppsListController;
import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.keyboardlib.AppItemClickListener;
import android.support.v4.text.BidiFormatter;
import android.support.v4.content.res.ResourcesCompat;
import com.bosch.myspin.keyboardlib.LocaleTagUtil;
import com.bosch.myspin.keyboardlib.PackageOrderManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.myspinui.WebAppStore;

import java.util.List;

/**
 * A single page of app icons within the Apps list, laid out in one or two rows.
 */
public final class VehicleLayoutPage extends RelativeLayout implements View.OnDragListener, View.OnLongClickListener {
    /**
     * A controller containing the state of the list of apps, used to prevent conflict between the
     * page's click listener and the list's scroll listener at this level.
     */
    private AppsListController appsListController;

    /**
     * The Linear layout containing the first-row icons
     */
    private LinearLayout firstRow;

    /**
     * The app item on this page that is currently being dragged.
     */
    private LinearLayout draggedItem;

    /**
     * Shared with the fragment and every page. It must be set before a long click or drop, because
     * onLongClick and onDrag use it without a null check.
     */
    private VehicleLayoutFragment.DragState dragState;

    /**
     * The index of this page, and the number of rows and columns of icons on it.
     */
    private int pageIndex, rowCount, columnCount = 1;

    /**
     * Set in init for right-to-left layouts, where the whole page is mirrored. createXAnimator
     * uses it to pick the edge a view flies off toward another page.
     */
    private boolean rtl;

    /**
     * The Linear layout containing the second-row icons
     */
    private LinearLayout secondRow;

    /**
     * Instantiates a new apps page, providing the context
     * it is contained in.
     *
     * @param context - the host Activity context
     */
    public VehicleLayoutPage(Context context) {
        super(context);
        init(context);
    }

    /**
     * Overrides the constructor to inject the context into the framework.
     *
     * @param context - The Launcher Activity Context
     * @param attrs   - AttributeSet passed to the super constructor
     */
    public VehicleLayoutPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Overrides the constructor to inject the context into the framework.
     *
     * @param context  - The Launcher Activity Context
     * @param attrs    - AttributeSet passed to the super constructor
     * @param defStyle - int passed to the super constructor
     */
    public VehicleLayoutPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets the apps list controller
     *
     * @param appsListController the apps list controller
     */
    public void setAppsListController(AppsListController appsListController) {
        this.appsListController = appsListController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (appsListController != null) {
            // A finger down disables scrolling of the outer list, and up or cancel re-enables it.
            // While the list is NOT_NORMALIZED the page intercepts every event and onTouchEvent
            // then declines it, so neither the slots nor the page consume the gesture.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                appsListController.setScrollEnabled(false);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                appsListController.setScrollEnabled(true);
            }
            if (appsListController.getScrollState().equals(AppsListController.ScrollState.NOT_NORMALIZED)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (appsListController != null && appsListController.getScrollState().equals(AppsListController.ScrollState.NOT_NORMALIZED)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private void init(Context context) {
        // The column count is read at construction because addItems needs it in onFinishInflate,
        // which runs afterwards.
        columnCount = WebAppStore.getGridSize().getColumns(context);

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rtl = true;
            setRotationY(180);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Rows are read here; with more than one row the second row is filled too.
        rowCount = WebAppStore.getGridSize().getRows(getContext());

        firstRow = (LinearLayout) findViewById(R.id.first_row);
        addItems(firstRow);

        // With a single row, secondRow stays null. The other code reaches it only when rowCount >
        // 1, since in bindApps j / columnCount stays 0.
        if (rowCount >= 2) {
            secondRow = (LinearLayout) findViewById(R.id.second_row);
            addItems(secondRow);
        }
        requestLayout();
    }

    /**
     * Every slot gets the drag listener so it can be a drop target. Click and long-click listeners
     * are added later in bindApps, and only to slots holding an app.
     */
    private void addItems(LinearLayout row) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < columnCount; i++) {
            View icon = inflater.inflate(R.layout.vehicle_layout_item, row, false);
            ((TextView) icon.findViewById(R.id.app_label)).setTypeface(ResourcesCompat.getFont(getContext(), R.font.app_font));
            icon.setOnDragListener(this);
            row.addView(icon);
        }
    }

    /**
     * Load the current sublist of apps and draw them onto the icons.
     *
     * @param index              value for the index of this screen slot within the list of apps.
     * @param packageOrderManager the source of the ordered list of apps
     */
    public void bindApps(int index, PackageOrderManager packageOrderManager) {
        pageIndex = index;
        int absoluteId;

        List<LauncherApp> apps = packageOrderManager.getPackageList();

        // The page covers absolute indices pageIndex*rows*cols up to one less than the next page's
        // start. Example with 2 rows of 4: page 1 has j = 0..7 mapped to indices 8..15, and j = 5
        // lands in second-row slot 1. Slots past the end of the list, or holding a null app, keep
        // their inflated empty look.
        for (int j = 0; j < rowCount * columnCount; j++) {
            absoluteId = pageIndex * rowCount * columnCount + j;

            if (absoluteId < apps.size()) {

                LauncherApp app = apps.get(absoluteId);
                if (app != null) {
                    Drawable appIcon = AppIcons.getAppIcon(app, getContext());

                    ViewGroup appLayout;
                    // Get the slot the icon is rendered into
                    if (j / columnCount == 0){
                        appLayout = (ViewGroup) firstRow.getChildAt(j);
                    } else {
                        appLayout = (ViewGroup) secondRow.getChildAt(j - columnCount);
                    }

                    appLayout.setOnLongClickListener(this);
                    appLayout.setOnClickListener(new AppItemClickListener(getContext(), app));

                    // Render it
                    ImageView appIconView = (ImageView) appLayout.findViewById(R.id.app_icon);
                    appIconView.setImageDrawable(appIcon);
                    TextView label = ((TextView) appLayout.findViewById(R.id.app_label));
                    // LocaleTagUtil resolves the label from the app's extras and package name. It
                    // is bidi-wrapped so mixed-direction text keeps its order.
                    String localizedAppLabel = LocaleTagUtil.getLocalizedValue(app.getExtras(), app.getPackageName());
                    label.setText(BidiFormatter.getInstance().unicodeWrap(localizedAppLabel));
                }
            }
        }
    }

    /**
     * Set the DragState provided by the parent fragment.
     *
     * @param dragState The current drag information.
     */
    public void setDragState(VehicleLayoutFragment.DragState dragState) {
        this.dragState = dragState;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only app item slots start a drag. addPage runs before startDrag, which passes the slot
        // view as local state. setSource then records the slot's absolute index and its original
        // icon and label, and the slot shows the empty-slot drawable until the drag ends or the
        // pages rebuild.
        boolean resolved = false;
        if (v instanceof LinearLayout && v.getId() == R.id.app_item) {
            draggedItem = (LinearLayout) v;
            ImageView iconView = (ImageView) v.findViewById(R.id.app_icon);
            TextView labelView = (TextView) v.findViewById(R.id.app_label);
            Drawable icon = iconView.getDrawable();
            String name = labelView.getText().toString();
            View.DragShadowBuilder builder = new View.DragShadowBuilder(v) {

                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                    super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);

                    // The shadow is 10% larger, with the touch point at its centre. Example:
                    // 100x80 becomes 110x88, touched at (55, 44). onDrawShadow scales the canvas
                    // by the same factor so the drawing fills it.
                    outShadowSize.x = (int) (outShadowSize.x * 1.1f);
                    outShadowSize.y = (int) (outShadowSize.y * 1.1f);
                    outShadowTouchPoint.x = (int) (outShadowSize.x / 2f);
                    outShadowTouchPoint.y = (int) (outShadowSize.y / 2f);
                }

                @Override
                public void onDrawShadow(Canvas canvas) {
                    canvas.scale(1.1f, 1.1f);
                    super.onDrawShadow(canvas);
                }
            };
            dragState.addPage();
            v.startDrag(null, builder, v, 0);
            dragState.setSource(getAbsoluteIndex(v), icon, name);
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.empty_app_slot));
            labelView.setText("");
            resolved = true;
        }
        return resolved;
    }

    @Override
    public boolean onDrag(View v, DragEvent e) {
        boolean resolution = false;
        switch(e.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Accepting DRAG_STARTED makes every slot a drop target for this drag.
                resolution = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                int destinationIndex = getAbsoluteIndex(v);
                int sourceIndex = dragState.getSourceIndex();
                // A drop is committed only when a source is recorded, the target is a slot on this
                // page (index at least 0) and no app update is pending; otherwise a deferred
                // reload runs. An occupied target, one with a label, is animated first. An empty
                // one, including the blanked source slot, is committed at once.
                if (sourceIndex >= 0 && destinationIndex >= 0 && dragState.isIdle()) {
                    if (v.findViewById(R.id.app_label) != null && ((TextView) v.findViewById(R.id.app_label)).getText().length() != 0) {
                        animateDrop(v, destinationIndex);
                    } else {
                        dragState.drop(destinationIndex);
                    }
                    resolution = true;
                }
                else
                {
                /*
                 * Reload the app list if an update arrived during the drag.
                 */
                    dragState.refreshApps();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Every slot receives DRAG_ENDED, but only the slot that started the drag restores
                // its icon and label. It does so only if the drop failed or an update is pending;
                // after a successful drop the rebuilt pages bind fresh slots.
                if (!e.getResult() || !dragState.isIdle()) {
                    if (dragState.getDragIcon() != null && dragState.getDragName() != null
                            && v.equals(draggedItem)) {
                        ((ImageView) draggedItem.findViewById(R.id.app_icon)).setImageDrawable(dragState.getDragIcon());
                        String label = BidiFormatter.getInstance().unicodeWrap(dragState.getDragName());
                        ((TextView) draggedItem.findViewById(R.id.app_label)).setText(label);
                        draggedItem = null;
                    }
                }
                break;
            default:
                break;
        }
        return resolution;
    }

    private void animateDrop(View source, final int destinationIndex) {
        // The target slot's current view is lifted into the overlay and animated for 400 ms toward
        // the vacated source slot, or off the page toward the source page. Meanwhile a placeholder
        // of the dragged app appears at the target. The move is committed only when the animation
        // ends; a cancel just removes the overlay view.
        insertPlaceholder(destinationIndex);
        getOverlay().add(source);
        // Example: with 8 cells per page, source index 11 lies on page 1.
        int page = dragState.getSourceIndex() / (columnCount * rowCount);
        final View finalSource = source;
        ObjectAnimator yAnimator = createYAnimator(source, page);
        ObjectAnimator xAnimator = createXAnimator(source, page);

        AnimatorSet animatorSet = new AnimatorSet();
        xAnimator.setDuration(400L);
        yAnimator.setDuration(400L);

        animatorSet.playTogether(yAnimator, xAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                getOverlay().remove(finalSource);
                dragState.drop(destinationIndex);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                getOverlay().remove(finalSource);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.start();
    }

    private ObjectAnimator createYAnimator(View source, int page) {
        ObjectAnimator yAnimator;
        if (page == pageIndex) {
            if (rowCount > 1) {
                float translation;
                // Checks whether the source slot sits in the second row, then adds that row's y
                // position. Example with 4 columns and 2 rows: index 13 gives 13 / 4 = 3, and 3 %
                // 2 = 1, so the second row.
                if (getAbsoluteIndex(draggedItem) / columnCount %rowCount == 1) {
                    translation = secondRow.getY();
                } else {
                    translation = 0;
                }
                yAnimator = ObjectAnimator.ofFloat(source, "translationY",
                        translation + (draggedItem.getY() - source.getY()));
            } else {
                yAnimator = ObjectAnimator.ofFloat(source, "translationY", 0);
            }
        } else {
            // For a source on another page, the view moves vertically by the first row's height
            // minus its own y and half its own height.
            yAnimator = ObjectAnimator.ofFloat(source, "translationY",
                    firstRow.getHeight() - source.getY() - source.getHeight() / 2);
        }
        return yAnimator;
    }

    private ObjectAnimator createXAnimator(View source, int page) {
        ObjectAnimator xAnimator;
        if (page == pageIndex) {
            // On the same page the view slides horizontally to the dragged slot's x, corrected by
            // the first row's left margin.
            float startX = ((LayoutParams) firstRow.getLayoutParams()).leftMargin;
            xAnimator = ObjectAnimator.ofFloat(source, "translationX",
                    draggedItem.getX() - (source.getX() - startX));
        } else {
            // A source page after this one lies to the right, or to the left when mirrored for
            // right-to-left. The view then moves to the right edge, or entirely past the left
            // edge.
            if ((!rtl && page > pageIndex) || (rtl && page < pageIndex)) {
                xAnimator = ObjectAnimator.ofFloat(source, "translationX",
                        getWidth() - source.getX());
            } else {
                xAnimator = ObjectAnimator.ofFloat(source, "translationX",
                        0 - (source.getX() + source.getWidth()));
            }
        }
        return xAnimator;
    }

    private void insertPlaceholder(int destinationIndex) {
        LinearLayout targetRow;
        // Example with 4 columns and 2 rows: destination 13 picks the second row (13 / 4 % 2 = 1)
        // and child position 13 % 4 = 1.
        if (destinationIndex / columnCount % rowCount == 1) {
            targetRow = secondRow;
        } else {
            targetRow = firstRow;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View replacement = inflater.inflate(R.layout.vehicle_layout_item, targetRow, false);
        targetRow.addView(replacement, destinationIndex % columnCount);

        ((ImageView) replacement.findViewById(R.id.app_icon)).setImageDrawable(dragState.getDragIcon());

        String label = BidiFormatter.getInstance().unicodeWrap(dragState.getDragName());
        ((TextView) replacement.findViewById(R.id.app_label)).setText(label);

        // The placeholder starts fully transparent and fades in over 200 ms.
        replacement.setAlpha(0);
        replacement.animate().alpha(1).setDuration(200L).start();
    }

    /**
     * Returns -1 for views in neither row. Example with 4 columns and 2 rows on page 1: first-row
     * child 2 gives 2 + 8 = 10, and second-row child 1 gives 1 + 1*4*2 + 4 = 13.
     */
    private int getAbsoluteIndex(View source) {
        int index = firstRow.indexOfChild(source);
        if (index >= 0) {
            index = index + pageIndex * columnCount * rowCount;
        } else if (rowCount > 1) {
            index = secondRow.indexOfChild(source);
            if (index >= 0) {
                index = index + pageIndex * columnCount * 2 + columnCount;
            }
        }
        return index;
    }
}
