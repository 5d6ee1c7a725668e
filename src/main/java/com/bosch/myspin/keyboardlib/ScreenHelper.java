package com.bosch.myspin.keyboardlib;

import android.graphics.Point;
import android.util.Log;

import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;

/**
 * Utility class for external screen measurements.
 */
public class ScreenHelper {

    /**
     * Retrieves the screen ratio.
     *
     * @return screen ratio as width/height.
     */
    public static float getScreenRatio() {
        // Ratio returned when the SDK cannot report the physical screen size.
        float retval = 1.5825472f;
        try {
            Point externalScreenSize = MySpinServerSdk.getInstance().getPhysicalScreenSize();
            // Multiplying by 1.0f forces float division; for example, 800 x 480 gives about 1.667.
            float rawRatio = externalScreenSize.x * 1.0f / externalScreenSize.y;
            retval = rawRatio;
        } catch (SdkException cause) {
            Log.e("MS:Ext.ScreenHelper", "Physical external screen size can not be get. Fallback to default " +
                    "screenRatio: " + retval);
        } catch (ArithmeticException e) {
            Log.e("MS:Ext.ScreenHelper", "Physical external screen size can not be get. Fallback to default " +
                    "screenRatio: " + retval);
        }
        return retval;
    }

    /**
     * Get the row height based on the current layout definition and the screen height.
     * @return row height
     */
    public static float getRowHeight() {
        // Row height returned when the SDK throws SdkException.
        int retval = 164;
        try {
            // Every row gets an equal share of the height; with the default 6 rows this is 1/6.
            double percentageRow = 1.0 / getRowCount();
            Point externalScreenSize = MySpinServerSdk.getInstance().getPhysicalScreenSize();
            // scale the physical screen height by the density factor of the SDK
            float screenInDp = MySpinServerSdk.getInstance().getDensityFactor();
            // For example, height 480, density factor 1.5 and 6 rows give (int) (480 * 1.5 / 6) =
            // 120. The fraction is dropped before the value is returned as float.
            retval = (int) (externalScreenSize.y * screenInDp * percentageRow);
        } catch (SdkException cause) {
            Log.e("MS:Ext.ScreenHelper", "Physical external screen size can not be get. Fallback to default " +
                    "rowHeight: " + retval);
        }
        return retval;
    }

    /**
     * The count of rows of the current Layout definition as provided by {@link MySpinServerSdk}
     * @return the count of rows.
     */
    public static int getRowCount() {
        // Row count returned when the SDK throws SdkException.
        int retval = 6;
        try {
            retval = MySpinServerSdk.getInstance().getLayoutRowCount();
        } catch (SdkException cause) {
            Log.e("MS:Ext.ScreenHelper", "Can not retrieve the Layout Row Count. Fallback to default rows: " + retval,
                    cause);
        }
        return retval;
    }
}
