/*
 * Fills one grid page with app views for the page index carried in its arguments, pads empty cells
 * with unfocusable blank views, and on a click reports the cell index to the host and launches the
 * app through the launcher registry. Focus and highlight requests passed down by the pager adapter
 * go to the AppGridLayout.
 */
package com.bosch.myspin.homescreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.List;

/**
 * Holds a page of the ViewPager as a grid of applications.
 */
public class LaunchPageFragment extends Fragment implements View.OnClickListener {

    private boolean connected;

    private HomeScreenCallbacks callbacks;
    private AppGridLayout gridLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.launch_page, container, false);
        gridLayout = (AppGridLayout) layout.findViewById(R.id.appGrid);
        connected = UiPreferences.getInstance(getActivity()).isDisclaimerDismissed();

        // The arguments carry the index of the page to show
        if (getArguments() != null) {
            // Without arguments the grid stays empty.
            populateGrid();
        }

        return layout;
    }

    /**
     * Inflates apps on the page managed by this fragment.
     */
    private void populateGrid() {
        if (gridLayout != null) {
            // Cleared first so filling the grid again does not append a second set of cells.
            gridLayout.removeAllViews();

            // Cells per page come from the grid itself, e.g. 4 columns by 2 rows give 8 cells, so
            // page 1 holds apps 8 to 15.
            int size = gridLayout.getColumnCount() * gridLayout.getRowCount();
            int pageNumber = getArguments().getInt("page_index");
            // Pagination pads the result with null up to the page size, so get(i) stays in range
            // for every cell.
            List<LauncherApp> pageItems = AppItemViewFactory.paginate(
                    UiPreferences.getInstance(getActivity()).getOrderedApps(), pageNumber, size);

            for (int i = 0; i < size; i++) {
                LauncherApp app = pageItems.get(i);
                View child;
                if (app != null) {
                    child = AppItemViewFactory.createAppView(getActivity(), app, getContext());
                    child.setOnClickListener(this);
                    // The tag carries the app so onClick can launch it.
                    child.setTag(app);
                    child.setFocusable(true);
                } else {
                    // A blank cell keeps later cells in their grid positions, and being
                    // unfocusable it is skipped by focus moves.
                    child = new View(getContext());
                    child.setFocusable(false);
                }
                gridLayout.addView(child);
            }

            // Deferred until the added views are attached
            gridLayout.post(new Runnable() {
                @Override
                public void run() {
                    gridLayout.linkFocusIds();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeScreenCallbacks) {
            // Stays null when the host does not implement the interface; onClick then calls it
            // without a check.
            callbacks = (HomeScreenCallbacks) context;
        } else {
            Log.e("MySpin:LaunchPageFrag", "The parent activity is not a LauncherBaseActivityConnectedCallback. This could crash the app!");
        }
    }

    // When an application is clicked, inform the launcher about this
    @Override
    public void onClick(View view) {
        // Only cells tagged with an app launch anything.
        if (view.getTag() instanceof LauncherApp) {
            LauncherApp app = (LauncherApp) view.getTag();
            // The host learns the cell index before the app is launched.
            callbacks.onItemSelected(gridLayout.indexOfView(view));
            LauncherRegistry.getInstance().getLauncher().launchApp(app);
        }
    }

    public void selectItem(int position) {
        // -1 means no specific cell, so focus falls back to the same 2, 2, -1 highlight the home
        // screen's goBack uses.
        if (position != -1) {
            gridLayout.focusChild(position);
        } else {
            highlightItem(2, 2, -1);
        }
    }

    public int indexOf(View view) {
        return gridLayout.indexOfView(view);
    }

    public void highlightItem(int shortEdgeIndex, int longEdgeIndex, int longEdgeShortEdgeIndex) {
        // Guarded because the grid exists only after onCreateView.
        if (gridLayout != null) {
            gridLayout.moveFocus(shortEdgeIndex, longEdgeIndex, longEdgeShortEdgeIndex);
        }
    }
}
