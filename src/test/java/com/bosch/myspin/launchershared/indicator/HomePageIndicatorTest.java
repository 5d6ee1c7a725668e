/*
 * Drives VehicleLayoutPageIndicator directly and checks its child views. With a leading page set,
 * setPageState(pages, current) leaves pages + 1 children, the first drawn as
 * RoundedSquaresDrawable and a later one as CircleDrawable. updateIndicators can switch a dot to
 * CrossDrawable.
 */
package com.bosch.myspin.launchershared.indicator;

import android.app.Activity;
import android.widget.ImageView;

import com.bosch.myspin.keyboardlib.CircleDrawable;
import com.bosch.myspin.keyboardlib.CrossDrawable;
import com.bosch.myspin.keyboardlib.RoundedSquaresDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The page indicator under the car home screen's app pages: one dot per page behind the mark of
 * the widgets page, following the number of pages as apps come and go.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageIndicatorTest {

    /**
     * Returns the drawable of the child at index; a child that is not an ImageView makes the cast
     * throw ClassCastException.
     */
    private static Object dot(VehicleLayoutPageIndicator indicator, int index) {
        return ((ImageView) indicator.getChildAt(index)).getDrawable();
    }

    @Test
    public void dotsFollowThePageCountBehindTheWidgetsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VehicleLayoutPageIndicator indicator = new VehicleLayoutPageIndicator(activity);
        indicator.setHasLeadingPage(true);

        // Three pages plus the leading mark make four children; the current page is 1.
        indicator.setPageState(3, 1);
        assertEquals(4, indicator.getChildCount());
        assertTrue(dot(indicator, 0) instanceof RoundedSquaresDrawable);
        assertTrue(dot(indicator, 2) instanceof CircleDrawable);

        // Growing to 5 pages gives 6 children, and shrinking to 2 gives 3, so children are both
        // added and removed.
        indicator.setPageState(5, 4);
        assertEquals(6, indicator.getChildCount());

        indicator.setPageState(2, 0);
        assertEquals(3, indicator.getChildCount());

        // With 2 pages and the last argument true, the child at index 2 becomes a CrossDrawable.
        indicator.updateIndicators(2, 0, true);
        assertTrue(dot(indicator, 2) instanceof CrossDrawable);
    }
}
