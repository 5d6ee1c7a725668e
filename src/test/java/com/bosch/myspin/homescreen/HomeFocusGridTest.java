/*
 * Builds a bare launch-page AppGridLayout with six focusable cells in a 1200x600 layout, links
 * their focus ids, and checks both focus movement and the stored links. Knob input goes through
 * FocusKeyDispatcher as a down and up event pair that acts on the grid inside the activity's
 * window.
 */
package com.bosch.myspin.homescreen;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bosch.myspin.keyboardlib.FocusKeyDispatcher;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Focus movement on the app grid of the car home screen: the launch page's AppGridLayout links
 * its cells, and knob events from the car (MySpinFocusControlEvent) move the focus through
 * FocusKeyDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFocusGridTest {

    private Activity activity;
    private AppGridLayout grid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The grid is inflated without a parent and then set as the content, so the activity's
        // window holds it and can find focus in it.
        grid = (AppGridLayout) LayoutInflater.from(activity).inflate(R.layout.launch_page, null);
        // the launch page holds gridRows x gridColumns cells (2 x 4); fill six of them
        for (int i = 0; i < 6; i++) {
            FrameLayout cell = new FrameLayout(activity);
            // Every cell gets a unique generated id, because the focus links store view ids.
            cell.setId(View.generateViewId());
            cell.setFocusable(true);
            cell.setFocusableInTouchMode(true);
            grid.addView(cell);
        }
        activity.setContentView(grid);
        // Measuring and laying out explicitly gives the cells their positions without waiting for
        // a frame.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1200, 600);
        // Runs after the cells are added and laid out, so the links cover all six cells.
        grid.linkFocusIds();
    }

    private void knob(int keyCode) {
        FocusKeyDispatcher.dispatchFocusEvent(new MySpinFocusControlEvent(KeyEvent.ACTION_DOWN, keyCode),
                grid, activity.getWindow());
        FocusKeyDispatcher.dispatchFocusEvent(new MySpinFocusControlEvent(KeyEvent.ACTION_UP, keyCode),
                grid, activity.getWindow());
    }

    @Test
    public void knobMovesFocusAlongTheGrid() {
        grid.focusChild(0);
        assertTrue(grid.getChildAt(0).isFocused());

        knob(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(grid.getChildAt(1).isFocused());

        knob(KeyEvent.KEYCODE_DPAD_DOWN);
        // With four columns, cell 1 sits at row 0 column 1, and the cell below it is index 5 (row
        // 1, column 1).
        assertTrue(grid.getChildAt(5).isFocused());

        // knob turns (1001 = next) follow the forward chain, row by row
        grid.focusChild(3);
        knob(1001);
        // Cell 3 ends row 0, so the forward chain leads to cell 4, the first cell of row 1.
        assertTrue(grid.getChildAt(4).isFocused());
    }

    @Test
    public void gridLinksWrapAndPositions() {
        View first = grid.getChildAt(0);
        View lastOfRow = grid.getChildAt(3);
        // Cell 2 sits in column 2, and row 1 holds only cells 4 and 5 in columns 0 and 1, so there
        // is nothing directly below cell 2.
        View belowMissing = grid.getChildAt(2);

        // the last cell of a row continues forward in the next row
        assertEquals(grid.getChildAt(4).getId(), lastOfRow.getNextFocusForwardId());
        // a column without a cell below links down to the closest cell of the next row
        assertEquals(grid.getChildAt(5).getId(), belowMissing.getNextFocusDownId());
        // nothing left of the first cell: it links to itself
        assertEquals(first.getId(), first.getNextFocusLeftId());

        // Index 5 maps to row 5 / 4 = 1 and column 5 % 4 = 1.
        assertEquals(5, grid.indexOfView(grid.getChildAt(5)));
        assertEquals(1, grid.getRow(grid.getChildAt(5)));
        assertEquals(1, grid.getColumn(grid.getChildAt(5)));
    }
}
