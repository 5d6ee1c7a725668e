package com.bosch.myspin.homescreen;

import android.support.v4.text.BidiFormatter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.LocaleNames;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.launcherlib.LauncherApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class holds static utility methods for working with grid views.
 */
class AppItemViewFactory {

    /**
     * Inflates a view for the passed in application.
     * @param callingActivity the activity used to inflate the view
     * @param application the application to create the view for
     * @param context the context used to load the icon
     * @return the inflated view or null if either activity or application is null
     */
    public static View createAppView(Activity callingActivity, LauncherApp application, Context context) {
        // Stays null, and is returned as null, when the activity or the application is missing, so
        // callers must check the result before using it.
        View view = null;
        if (callingActivity != null && application != null) {
            float rowHeight = ScreenHelper.getRowHeight();
            view = View.inflate(callingActivity, R.layout.app_item, null);
            // Every item is inflated from the same layout, so each one gets its own generated id.
            view.setId(View.generateViewId());
            ImageView appIcon = (ImageView) view.findViewById(R.id.appIcon);
            Drawable icon = AppIcons.getAppIcon(application, context);

            // The icon is a square 1.5 times the row height, truncated to whole pixels: a row
            // height of 45 gives a 67 by 67 icon.
            appIcon.getLayoutParams().width = (int) (rowHeight * 1.5);
            appIcon.getLayoutParams().height = (int) (rowHeight * 1.5);
            appIcon.setImageDrawable(icon);

            ((TextView) view.findViewById(R.id.appLabel)).setText(BidiFormatter.getInstance()
                    .unicodeWrap(getLocalizedLabel(application)));
        }
        return view;
    }

    private static String getLocalizedLabel(LauncherApp application) {
        // This method uses LocaleList when it's available and Locale otherwise.
        // LocaleList is available starting from API 24, and Locale only supports one locale at a time.
        List<Locale> locales = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            for (int i = 0; i < localeList.size(); i++) {
                locales.add(localeList.get(i));
            }
        } else {
            locales.add(Locale.getDefault());
        }
        Map<String, String> languages = application.getExtras();
        // Locales are tried in the user's preference order, and the first tag with a name wins.
        for (Locale locale : locales) {
            String bcp47tag = LocaleNames.toLanguageTag(locale);
            // containsKey alone is not enough because the map may hold a null value for a tag;
            // such an entry falls through to the next locale.
            if (languages.containsKey(bcp47tag) && languages.get(bcp47tag) != null) {
                return languages.get(bcp47tag);
            }
        }
        // Used when no locale matched, including when the locale list is empty.
        return application.getPackageName();
    }

    /**
     * Returns a list of nullable {@link LauncherApp}s representing the given page containing that many items.
     * Empty items will be {@code null},
     * @param items the {@link LauncherApp}s to split.
     * @param page the page number starting with 0.
     * @param itemsPerPage the number of apps per page.
     * @return {@link LauncherApp}s contained on that page, maximum of {@code itemsPerPage} large.
     */
    static ArrayList<LauncherApp> paginate(List<LauncherApp> items, int page, int itemsPerPage) {
        // A null list gives a null result, not an empty one.
        ArrayList<LauncherApp> result = null;
        if (items != null) {
            result = new ArrayList<>();
            int startIndex = page * itemsPerPage;

            // The result always holds exactly itemsPerPage entries, and slots past the end are
            // padded with null so the grid keeps its shape. Example: 30 items at 12 per page, page
            // 2 gives items 24 to 29 followed by six nulls.
            for (int i = 0; i < itemsPerPage; i++) {
                int index = startIndex + i;
                if (index < items.size()) {
                    result.add(items.get(index));
                } else {
                    result.add(null);
                }
            }
        }

        return result;
    }

}
