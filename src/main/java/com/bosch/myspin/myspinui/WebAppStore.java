package com.bosch.myspin.myspinui;

import android.content.Context;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherlib.LauncherApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives static access to launcher UI settings kept in UiPreferences: the ordered app list, the
 * sort order stored as a given-name flag, and grid dimensions read from resources. appName is held
 * only in a static field.
 */
public final class WebAppStore {
    public static List<LauncherApp> getApps(Context context) {
        // A new list is returned, so adding or removing entries does not change the collection
        // UiPreferences returned.
        List<LauncherApp> apps = new ArrayList<LauncherApp>();
        apps.addAll(UiPreferences.getInstance(context).getOrderedApps());
        return apps;
    }

    public static void setApps(List<LauncherApp> apps, Context context) {
        UiPreferences.getInstance(context).setOrderedApps(apps);
    }

    public static GridSize getGridSize() {
        return new GridSize();
    }


    public static SortOrder getSortOrder(Context context) {
        SortOrder sortOrder = SortOrder.FIRSTNAME_LASTNAME;
        // Sorting by given name maps to FIRSTNAME_LASTNAME and anything else to
        // LASTNAME_FIRSTNAME; setSortOrder stores the same flag the other way round.
        if (!UiPreferences.getInstance(context).isSortingByGivenName()) {
            sortOrder = SortOrder.LASTNAME_FIRSTNAME;
        }
        return sortOrder;
    }

    public static void setSortOrder(SortOrder sortOrder, Context context) {
        UiPreferences.getInstance(context).setSortingByGivenName(sortOrder.equals(SortOrder.FIRSTNAME_LASTNAME));
    }

    /**
     * Held only in memory for the process; null until setAppName is called.
     */
    private static String appName = null;

    public static void setAppName(String appName) {
        WebAppStore.appName = appName;
    }

    public static String getAppName() {
        return WebAppStore.appName;
    }

    public static final class GridSize {
        public int getColumns(Context context) {
            return context.getResources().getInteger(R.integer.gridColumns);
        }

        public int getRows(Context context) {
            return context.getResources().getInteger(R.integer.gridRows);
        }

        public int getCellCount(Context context) {
            // Example: 4 columns and 2 rows give 8 cells.
            return getColumns(context) * getRows(context);
        }
    }

    public enum SortOrder {
        FIRSTNAME_LASTNAME, LASTNAME_FIRSTNAME;
    }
}
