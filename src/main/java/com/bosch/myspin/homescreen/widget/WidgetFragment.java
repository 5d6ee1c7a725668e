package com.bosch.myspin.homescreen.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;
import com.bosch.myspin.homescreen.HomeScreenCallbacks;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the widgets
 */
public class WidgetFragment extends Fragment implements View.OnClickListener, WidgetRegistryListener {
    /**
     * The grid which contains the cells.
     */
    private WidgetGridLayout gridLayout;
    /**
     * Integer array to store the IDs of the cell views.
     */
    private int[] cellViewIds = new int[0];
    /**
     * List of the virtual apps names
     */
    private ArrayList<String> virtualAppNames = new ArrayList<>();
    /**
     * Flag indicating the widgets have to be reloaded on the next resume.
     */
    private boolean pendingReload;
    /**
     * The ratio of the device screen.
     */
    private float screenSize;
    /**
     * The cell margin of the device.
     */
    private int cellMargin;
    /**
     * The density of the device.
     */
    private float density;

    /**
     * The 1.8 ratio cut-off must stay the same as in addDefaultWidgets, which picks the music
     * widget's width to fit the layout inflated here.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Must run before loadWidgets, because addDefaultWidgets reads screenSize, cellMargin and
        // density.
        readScreenMetrics();
        if (screenSize <= 1.8F) {
            gridLayout = (WidgetGridLayout) inflater.inflate(R.layout.widget_grid, container, false);
        } else {
            gridLayout = (WidgetGridLayout) inflater.inflate(R.layout.widget_grid_wide, container, false);
        }
        loadWidgets();
        // Removed again in onDestroyView. A registration that arrives while the fragment is not
        // resumed only sets pendingReload.
        WidgetRegistry.getInstance().addListener(this);
        return gridLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WidgetRegistry.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingReload is set by isResumedOrDefer when a widget was registered while the fragment
        // was paused.
        if (pendingReload) {
            loadWidgets();
        }
    }

    /**
     * Loads and places the active widgets
     */
    private void loadWidgets() {
        // Rebuilt on every load so isWidgetAvailable sees the current virtual apps. If the app
        // list cannot be read, the list stays empty and every widget with a description is hidden.
        virtualAppNames = new ArrayList<>();
        try {
            for (LauncherApp app : LauncherRegistry.getInstance().getLauncher().getAppManager().getApps()) {
                if (app.getType() == AppType.VIRTUAL) {
                    virtualAppNames.add(app.getTitle());
                }
            }
        } catch (WrappedKeyboardException e) {
            Log.e("MySpin:WidgetFragment", "Apps could not be get: " + e.getMessage());
        }
        // Grid dimensions come from the inflated layout, so the WidgetGrid has exactly as many
        // cells as the GridLayout.
        int rows = gridLayout.getRowCount();
        int columns = gridLayout.getColumnCount();
        WidgetGrid widgetGrid = new WidgetGrid(columns, rows);
        // The defaults are placed before the cells are iterated. Placements that overlap or don't
        // fit are dropped without notice.
        addDefaultWidgets(widgetGrid);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        List<WidgetProvider> addedWidgetProviders = new ArrayList<>();
        // Widget fragments left from the previous load are found through the cell ids kept from
        // that load.
        for (int existingCellViewId : cellViewIds) {
            Fragment oldWidgetFragment = getChildFragmentManager().findFragmentById(existingCellViewId);
            if (oldWidgetFragment != null) {
                transaction.remove(oldWidgetFragment);
            }
        }
        gridLayout.removeAllViews();
        // Ids are reused while the cell count stays the same, so the lookup above finds the old
        // fragments on the next load. There is one id per grid cell, for example 6 for 3 columns
        // and 2 rows, even though a multi-cell widget uses only one.
        if (cellViewIds.length != widgetGrid.getColumns() * widgetGrid.getRows()) {
            cellViewIds = new int[widgetGrid.getColumns() * widgetGrid.getRows()];
            for (int i = 0; i < cellViewIds.length; i++) {
                cellViewIds[i] = View.generateViewId();
            }
        }
        int cellNumber = 0;
        int cellsUsed = 0;
        // The iterator returns a multi-cell provider once for every cell it covers, and
        // addedWidgetProviders skips the repeats. So cellNumber counts views and cellsUsed counts
        // grid cells. Example: with a 1x2 widget at column 1 in 3 columns, cells 1 and 4 both
        // return it, and after cell 4 cellNumber is one behind cellsUsed.
        for (WidgetProvider provider : widgetGrid) {
            if (!addedWidgetProviders.contains(provider)) {
                WidgetPlacement widgetPlacement = widgetGrid.getPlacement(provider);
                // Empty cells have no stored placement, so a 1x1 placement is derived from the
                // cell index. For example, index 4 in 3 columns gives x 1 and y 1.
                if (widgetPlacement == null) {
                    widgetPlacement = new WidgetPlacement(cellsUsed % widgetGrid.getColumns(), cellsUsed / widgetGrid.getColumns(),
                            new WidgetSize(1, 1));
                }
                WidgetCell childFrame = new WidgetCell(getActivity());
                childFrame.setBackgroundResource(R.drawable.cell_background);
                childFrame.setId(cellViewIds[cellNumber]);
                childFrame.setPlacement(widgetPlacement);
                applyCellPadding(childFrame, widgetPlacement, columns, rows);
                gridLayout.addView(childFrame);
                com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment widgetFragment = provider.createWidget(widgetPlacement.getSize(), widgetPlacement.getOrder(),
                        widgetPlacement.getRotation());
                if (widgetFragment != null) {
                    transaction.replace(cellViewIds[cellNumber], widgetFragment);
                    addedWidgetProviders.add(provider);
                    // The widget index is the grid cell index of the widget's top-left cell, not
                    // the view number. focusWidget and onItemSelected rely on it.
                    childFrame.setWidgetIndex(cellsUsed);
                    childFrame.setOnClickListener(this);
                    childFrame.setFocusable(true);
                } else {
                    // A cell without a widget gets the placeholder view, is not focusable and
                    // keeps widget index -1.
                    LayoutInflater.from(getContext()).inflate(R.layout.empty_cell, childFrame, true);
                    childFrame.setFocusable(false);
                }
                cellNumber++;
            }
            cellsUsed++;
        }
        transaction.commit();
        // Runs later from the grid's message queue. By then the fragment may be detached, which
        // the null context check catches.
        gridLayout.post(new Runnable() {
            @Override public void run() {
                Context context = getContext();
                if (context != null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        View child = gridLayout.getChildAt(i);
                        // Setup gridlayout cells
                        if (child instanceof WidgetCell) {
                            layoutInflater.inflate(R.layout.cell_overlay, (ViewGroup) child, true);
                        }
                    }
                    gridLayout.linkFocusIds();
                }
            }
        });
        // Cleared only here, so any load, whether triggered by resume or by registration,
        // satisfies a deferred reload.
        pendingReload = false;
    }

    /**
     * Forwards the given values to the focus handling of the grid, if it exists.
     */
    public void updateGridMetrics(int cellMargin, int rows, int density) {
        if (gridLayout != null) {
            gridLayout.moveFocus(cellMargin, rows, density);
        }
    }

    /**
     * Applies padding to the sides of a widget cellLayout
     * @param cellLayout The {@link FrameLayout} of the cellLayout
     * @param placement The {@link WidgetPlacement} of the cellLayout
     * @param widthCount The count of cells in theWidth
     * @param heightCount The count of cells in the height
     */
    private void applyCellPadding(FrameLayout cellLayout, WidgetPlacement placement, int widthCount, int heightCount) {
        // Every side first gets half the spacing, so two neighbouring cells are a full spacing
        // apart. Example: spacing 16 px gives 8 px per side, 16 px on the start edge, and 0 on the
        // end, top and bottom edges.
        int margin = (int) (getContext().getResources().getDimension(R.dimen.cellSpacing) / 2.0);
        cellLayout.setPadding(margin, margin, margin, margin);

        int size = (int) getContext().getResources().getDimension(R.dimen.cellSpacing);
        // In right-to-left layouts column 0 sits on the right, so the start and end padding swap
        // sides.
        boolean useRTLPadding = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        if (placement.getX() == 0) {
            if (useRTLPadding) {
                cellLayout.setPadding(cellLayout.getPaddingLeft(), cellLayout.getPaddingTop(), size, cellLayout.getPaddingBottom());
            } else {
                cellLayout.setPadding(size, cellLayout.getPaddingTop(), cellLayout.getPaddingRight(), cellLayout.getPaddingBottom());
            }
        }
        // A cell can touch both side edges. Each check keeps the padding the earlier checks set on
        // the other sides.
        if (placement.getX() + placement.getSize().getWidth() == widthCount) {
            if (useRTLPadding) {
                cellLayout.setPadding(0, cellLayout.getPaddingTop(), cellLayout.getPaddingRight(), cellLayout.getPaddingBottom());
            } else {
                cellLayout.setPadding(cellLayout.getPaddingLeft(), cellLayout.getPaddingTop(), 0, cellLayout.getPaddingBottom());
            }
        }
        if (placement.getY() == 0) {
            cellLayout.setPadding(cellLayout.getPaddingLeft(), 0, cellLayout.getPaddingRight(), cellLayout.getPaddingBottom());
        }
        if (placement.getY() + placement.getSize().getHeight() == heightCount) {
            cellLayout.setPadding(cellLayout.getPaddingLeft(), cellLayout.getPaddingTop(), cellLayout.getPaddingRight(), 0);
        }
    }

    /**
     * Adds default widget to the grid if they are allowed
     * @param widgetGrid The grid which contains the views
     */
    private void addDefaultWidgets(WidgetGrid widgetGrid) {
        // The music widget is placed first from column 1. Calendar and contacts then fill column 0
        // in rows 0 and 1. Each placement succeeds only if the provider supports that size.
        if (screenSize <= 1.8F) {
            placeWidget("MusicWidget", widgetGrid, new WidgetPlacement(1, 0, new WidgetSize(1, 2), cellMargin, density));
        } else {
            placeWidget("MusicWidget", widgetGrid, new WidgetPlacement(1, 0, new WidgetSize(2, 2), cellMargin, density));
        }
        placeWidget("CalendarWidget", widgetGrid, new WidgetPlacement(0, 0, new WidgetSize(1, 1), cellMargin, density));
        placeWidget("ContactsWidget", widgetGrid, new WidgetPlacement(0, 1, new WidgetSize(1, 1), cellMargin, density));
    }

    /**
     * Places a widget in a {@link WidgetGrid} if it is registered and available
     * @param widgetName The name of the widget which should be placed.
     * @param widgetGrid The widget grid which contains the views
     * @param widgetPlacement The placement of the widget
     */
    private void placeWidget(String widgetName, WidgetGrid widgetGrid, WidgetPlacement widgetPlacement) {
        WidgetProvider widgetProvider = WidgetRegistry.getInstance().findWidget(widgetName);
        if (widgetProvider != null) {
            if (isWidgetAvailable(widgetProvider)) {
                widgetGrid.addWidget(widgetProvider, widgetPlacement);
            }
        } else {
            Log.e("MySpin:WidgetFragment", "Widget " + widgetName + " not found in WidgetRegistration !");
        }
    }

    /**
     * Checks whether the widget may be shown.
     * @param widgetProvider The widget which should be checked
     * @return true if the widget is available, false otherwise
     */
    private boolean isWidgetAvailable(WidgetProvider widgetProvider) {
        // A widget with a description is shown only if a virtual app has exactly that title. A
        // widget without a description is always shown.
        if (widgetProvider.getDescription() != null) {
            return virtualAppNames.contains(widgetProvider.getDescription());
        } else {
            return true;
        }
    }

    @Override
    public void onWidgetRegistered() {
        if (isResumedOrDefer()) {
            loadWidgets();
        }
    }

    /**
     *
     * @return Set the reload as pending and return true if the fragment is resumed, returns false otherwise
     */
    private boolean isResumedOrDefer() {
        // Whenever the fragment is not resumed, the reload is deferred to onResume.
        if (!isResumed()) {
            pendingReload = true;
        }
        return isResumed();
    }

    /**
     * Reads the screen ratio and density to specify the layout
     */
    private void readScreenMetrics() {
        screenSize = ScreenHelper.getScreenRatio();
        cellMargin = ScreenHelper.getRowCount();
        density = (int) ScreenHelper.getRowHeight();
    }

    /**
     * Sets focus to a specified widget
     * @param index The index of the widget, or -1 for the first widget cell.
     */
    public void focusWidget(int index) {
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View child = gridLayout.getChildAt(i);
                if ((child instanceof WidgetCell) && (((WidgetCell) child).getWidgetIndex() == index
                        || index == -1)) {
                    child.requestFocus();
                    return;
                }
            }
        }
    }

    public int getChildPosition(View widgetCell) {
        return gridLayout.getRow(widgetCell);
    }

    @Override
    public void onClick(View v) {
        // The selection callback fires only when some view in the cell handled the click.
        if (v instanceof WidgetCell && clickFirstClickable(v)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof HomeScreenCallbacks) {
                ((HomeScreenCallbacks) activity).onItemSelected(((WidgetCell) v).getWidgetIndex());
            }
        }
    }

    /**
     * Tries to perform click on a view or on it's children
     * @param view The view which should perform the click
     * @return true if the click was performed successfully, false otherwise
     */
    private boolean clickFirstClickable(View view) {
        // Children are tried depth-first in order, and the view itself only when none of them
        // handled it and it is not a widget cell, whose own click listener is onClick.
        // performClick reports whether a click listener ran.
        boolean clicked = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clicked = clickFirstClickable(((ViewGroup) view).getChildAt(i));
                if (clicked) {
                    break;
                }
            }
        }
        return clicked || (!(view instanceof WidgetCell) && view.performClick());
    }
}
