/*
 * Declares the calendar's launcher widget with a single 1x1 size and builds its fragment, handing
 * the requested size, row count and row height to CalendarWidgetFragment only through an arguments
 * bundle.
 */
package com.bosch.myspin.launcherapp.virtualapps.calendar.widget;

import android.os.Bundle;

import com.bosch.myspin.common.ui.widget.BaseWidget;
import com.bosch.myspin.common.ui.widget.BaseWidgetFragment;
import com.bosch.myspin.common.ui.widget.WidgetSize;

public class CalendarWidget extends BaseWidget {

    @Override
    protected String getWidgetName() {
        return "CalendarWidget";
    }

    @Override
    public String getAppId() {
        return "com.bosch.myspin.calendar";
    }

    @Override
    public WidgetSize[] getSupportedSizes() {
        return new WidgetSize[] { new WidgetSize(1, 1) };
    }

    @Override
    public BaseWidgetFragment createWidgetFragment(final WidgetSize size, final int rows, final float rowHeight) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("WIDGET_BUNDLE_KEY_SIZE", size);
        bundle.putInt("WIDGET_BUNDLE_KEY_ROWS", rows);
        bundle.putFloat("WIDGET_BUNDLE_KEY_ROW_HEIGHT", rowHeight);
        // The arguments are attached before the fragment is returned, so the widget host never
        // receives a fragment without its size and row data.
        CalendarWidgetFragment widgetFragment = new CalendarWidgetFragment();
        widgetFragment.setArguments(bundle);
        return widgetFragment;
    }

}
