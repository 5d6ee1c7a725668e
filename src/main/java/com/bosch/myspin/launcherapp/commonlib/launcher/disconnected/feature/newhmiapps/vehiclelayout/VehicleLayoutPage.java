/*
 * Renders one page of the vehicle layout as two rows of columnCount app cells and handles dragging
 * those cells. bindPage fills the cells from the store for a page index, and positionOf maps a
 * cell back to its index in the whole app list. A long click starts a platform drag, records the
 * cell in the fragment's shared DragState and blanks the source cell. A drop on an occupied cell
 * first animates the occupant away while a copy of the dragged app fades in at the target, then
 * commits through DragState.drop. Touches are held back from the cells while the linked list view
 * reports NOT_NORMALIZED.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.vehiclelayout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.AppClickListener;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist.NormalizingListView;

import java.util.List;

import unnamed.AppItem;
import com.bosch.myspin.launcherapp.R;
import unnamed.AppsLayoutStore;
import unnamed.FontManager;
import unnamed.LocalizedStrings;
import unnamed.ResourceUtils;

/**
 * View for a single page in the Vehicle layout screen.
 */
public final class VehicleLayoutPage extends RelativeLayout implements OnDragListener, OnLongClickListener {

    /**
     * Cells per row, read from the columnCount attribute with a default of 1; a page holds twice
     * this many apps.
     */
    private int columnCount;

    /**
     * Set by bindPage; all index arithmetic offsets by pageIndex * 2 * columnCount.
     */
    private int pageIndex;

    private LinearLayout topRow;

    private LinearLayout bottomRow;

    private VehicleLayoutFragment.DragState dragState;

    private NormalizingListView listView;

    /**
     * True in right-to-left layouts, where the page is rotated 180 degrees and the off-page
     * animation directions swap.
     */
    private boolean mirrored;

    /**
     * Cell whose long click started the current drag. It is the target of the same-page animation
     * and is restored when a drop fails.
     */
    private LinearLayout dragSource;

    private Context context;

    public VehicleLayoutPage(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public VehicleLayoutPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public VehicleLayoutPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    public void setListView(NormalizingListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listView != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listView.setNormalizeEnabled(false);
            } else if ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                listView.setNormalizeEnabled(true);
            }
            if (listView.getState().equals(NormalizingListView.State.NOT_NORMALIZED)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes nothing while the list is NOT_NORMALIZED; otherwise it defers to
        // RelativeLayout.
        return !(listView != null && listView.getState().equals(NormalizingListView.State.NOT_NORMALIZED)) && super.onTouchEvent(event);
    }

    private void readAttributes(AttributeSet attrs) {
        // Runs from every constructor, before inflation finishes, so columnCount is known when
        // onFinishInflate adds the cells.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VehicleLayoutPage);
        columnCount = ta.getInt(R.styleable.VehicleLayoutPage_columnCount, 1);
        ta.recycle();

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mirrored = true;
            setRotationY(180);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topRow = (LinearLayout) findViewById(R.id.vehicleLayoutTopRow);
        bottomRow = (LinearLayout) findViewById(R.id.vehicleLayoutBottomRow);
        // Cells are added only after the row views exist. Each cell listens for drag events
        // itself, so a drop lands on a specific cell.
        addCells(topRow);
        addCells(bottomRow);
        requestLayout();
    }

    private void addCells(LinearLayout row) {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < columnCount; i++) {
            View cell = inflater.inflate(R.layout.vehicle_layout_cell, row, false);
            android.databinding.e.a(cell);
            TextView label = (TextView) cell.findViewById(R.id.vehicleLayoutCellLabel);
            label.setTypeface(FontManager.getInstance().getTypeface("light"));
            cell.setOnDragListener(this);
            row.addView(cell);
        }
    }

    /**
     * Fills the cells with apps starting at pageIndex * 2 * columnCount. With columnCount 4 and
     * pageIndex 1, i from 0 to 7 maps to apps 8 to 15: i 0 to 3 go to top-row children 0 to 3, and
     * i 4 to 7 to bottom-row children 0 to 3. Cells past the end of the list, or holding a null
     * item, stay empty and get no click or long-click listener, so they cannot start a drag.
     */
    public void bindPage(int pageIndex, AppsLayoutStore appsLayoutStore) {
        this.pageIndex = pageIndex;
        List<AppItem> appItems = appsLayoutStore.getApps();
        for (int i = 0; i < columnCount * 2; i++) {
            int appItemIndex = (this.pageIndex * 2 * columnCount) + i;
            if (appItemIndex < appItems.size()) {
                AppItem appItem = appItems.get(appItemIndex);
                if (appItem == null) {
                    continue;
                }

                Drawable appItemIcon = appItem.getIcon();

                ViewGroup cell;
                if ((i / columnCount) == 0) {
                    cell = (ViewGroup) topRow.getChildAt(i);
                } else {
                    cell = (ViewGroup) bottomRow.getChildAt(i - columnCount);
                }
                cell.setOnLongClickListener(this);
                cell.setOnClickListener(new AppClickListener(context, appItem));
                ((ImageView) cell.findViewById(R.id.vehicleLayoutCellIcon)).setImageDrawable(appItemIcon);
                TextView label = (TextView) cell.findViewById(R.id.vehicleLayoutCellLabel);
                String name = appItem.getName();
                LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
                label.setText(localizedStrings.translate(name));
            }
        }
    }

    public void setDragState(VehicleLayoutFragment.DragState dragState) {
        this.dragState = dragState;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view instanceof LinearLayout && view.getId() == R.id.vehicleLayoutCell) {
            dragSource = (LinearLayout) view;
            ImageView icon = (ImageView) view.findViewById(R.id.vehicleLayoutCellIcon);
            TextView label = (TextView) view.findViewById(R.id.vehicleLayoutCellLabel);
            Drawable iconDrawable = icon.getDrawable();
            String labelText = label.getText().toString();

            // The shadow is drawn 10% larger and held by its centre. A 200 by 100 cell gives a 220
            // by 110 shadow touched at 110, 55, and the canvas is scaled by the same factor before
            // the normal drawing.
            DragShadowBuilder shadowBuilder = new DragShadowBuilder(view) {
                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                    super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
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
            view.startDrag(null, shadowBuilder, view, 0);
            dragState.set(positionOf(view), iconDrawable, labelText);

            icon.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.icon_placeholder));
            label.setText("");
            return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return true;
            case DragEvent.ACTION_DROP:
                // A drop is accepted only when a drag index is recorded and the target is on this
                // page. A target with a non-empty label is animated aside before the move is
                // committed. An empty target, which includes the blanked source cell, commits at
                // once.
                int dropIndex = positionOf(view);
                if (dragState.getDragIndex() >= 0 && dropIndex >= 0) {
                    if (view.findViewById(R.id.vehicleLayoutCellLabel) != null
                            && ((TextView) view.findViewById(R.id.vehicleLayoutCellLabel)).getText().length() != 0) {
                        animateDrop(view, dropIndex);
                    } else {
                        dragState.drop(dropIndex);
                    }
                    return true;
                }
                return false;
            case DragEvent.ACTION_DRAG_ENDED:
                // The end event reaches every cell, so only the source cell restores its icon and
                // translated title, and only when no cell accepted the drop. This case then falls
                // through to the default and returns false.
                if (!dragEvent.getResult() && dragState.getDragDrawable() != null && dragState.getDragTitle() != null && view.equals(dragSource)) {
                    ((ImageView) dragSource.findViewById(R.id.vehicleLayoutCellIcon)).setImageDrawable(dragState.getDragDrawable());
                    String labelText = dragState.getDragTitle();
                    LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
                    labelText = localizedStrings.translate(labelText);
                    ((TextView) dragSource.findViewById(R.id.vehicleLayoutCellLabel)).setText(labelText);
                    dragSource = null;
                }
            default:
                return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void animateDrop(final View view, final int dropIndex) {
        insertPlaceholder(dropIndex);
        getOverlay().add(view);

        int dragPage = dragState.getDragIndex() / (columnCount * 2);

        ObjectAnimator verticalAnimator = createVerticalAnimator(view, dragPage);
        ObjectAnimator horizontalAnimator = createHorizontalAnimator(view, dragPage);

        AnimatorSet animatorSet = new AnimatorSet();
        horizontalAnimator.setDuration(400);
        verticalAnimator.setDuration(400);
        animatorSet.playTogether(verticalAnimator, horizontalAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                getOverlay().remove(view);
                dragState.drop(dropIndex);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                getOverlay().remove(view);
            }
        });

        animatorSet.start();
    }

    private ObjectAnimator createVerticalAnimator(View view, int dragPage) {
        ObjectAnimator animator;
        // On the source page the occupant slides to the source cell's vertical position, adding
        // the bottom row's offset when the source sits in the bottom row. From another page it is
        // translated by topRow height minus its own y and half its height.
        if (dragPage == pageIndex) {
            float deltaY = 0;
            // (index / columnCount) % 2 is 1 for bottom-row indexes on any page: with columnCount
            // 4, index 13 gives 3 % 2 = 1, which is bottom-row slot 1 of page 1.
            if ((positionOf(dragSource) / columnCount) % 2 == 1) {
                deltaY = bottomRow.getY();
            }
            deltaY += dragSource.getY() - view.getY();
            animator = ObjectAnimator.ofFloat(view, "translationY", deltaY);
        } else {
            animator = ObjectAnimator.ofFloat(view, "translationY", topRow.getHeight() - view.getY() - view.getHeight() / 2);
        }
        return animator;
    }

    private ObjectAnimator createHorizontalAnimator(View view, int dragPage) {
        ObjectAnimator animator;
        // On the source page the occupant moves to the source cell's x, after subtracting the top
        // row's left margin from its own x.
        if (dragPage == pageIndex) {
            LayoutParams topRowLayoutParams = (LayoutParams) topRow.getLayoutParams();
            float startPosition = topRowLayoutParams.leftMargin;
            float deltaX = dragSource.getX() - (view.getX() - startPosition);
            animator = ObjectAnimator.ofFloat(view, "translationX", deltaX);
        } else {
            float deltaX;
            // From another page the occupant leaves toward the source page's side: right when that
            // page comes later, left otherwise, with the sides swapped when mirrored. Each delta
            // moves it just past the page edge.
            if ((!mirrored && dragPage > pageIndex) || (mirrored && dragPage < pageIndex)) {
                deltaX = getWidth() - view.getX();
                animator = ObjectAnimator.ofFloat(view, "translationX", deltaX);
            } else {
                deltaX = 0 - (view.getX() + view.getWidth());
                animator = ObjectAnimator.ofFloat(view, "translationX", deltaX);
            }
        }
        return animator;
    }

    private void insertPlaceholder(int index) {
        // Adds a cell at slot index % columnCount in the row chosen by (index / columnCount) % 2,
        // so with columnCount 4, index 6 goes to bottom-row slot 2. The new cell shows the dragged
        // icon and translated title, fades in over 200 ms and listens for drops like the other
        // cells.
        LinearLayout row;
        if (((index / columnCount) % 2) == 1) {
            row = bottomRow;
        } else {
            row = topRow;
        }
        View placeholderCell = LayoutInflater.from(context).inflate(R.layout.vehicle_layout_cell, row, false);
        row.addView(placeholderCell, index % columnCount);
        android.databinding.e.a(placeholderCell);
        placeholderCell.setOnDragListener(this);
        ((ImageView) placeholderCell.findViewById(R.id.vehicleLayoutCellIcon)).setImageDrawable(dragState.getDragDrawable());
        String labelText = dragState.getDragTitle();
        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
        labelText = localizedStrings.translate(labelText);
        ((TextView) placeholderCell.findViewById(R.id.vehicleLayoutCellLabel)).setText(labelText);
        placeholderCell.setAlpha(0f);
        placeholderCell.animate().alpha(1f).setDuration(200).start();
    }

    /**
     * Returns the index of the cell in the whole app list, or a negative value if it is not on this page.
     */
    private int positionOf(View view) {
        // A top-row child i maps to pageIndex * 2 * columnCount + i, and a bottom-row child to
        // that plus columnCount. With columnCount 4 and pageIndex 2, bottom child 1 gives 16 + 4 +
        // 1 = 21.
        int index = topRow.indexOfChild(view);
        if (index >= 0) {
            return index + pageIndex * columnCount * 2;
        } else {
            int index2 = bottomRow.indexOfChild(view);
            if (index2 >= 0) {
                return index2 + pageIndex * columnCount * 2 + columnCount;
            } else {
                return index2;
            }
        }
    }
}
