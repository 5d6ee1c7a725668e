/*
 * Offers the calendar widget in one 1 by 1 size and builds a CalendarWidget fragment for it,
 * passing the size, row count and row height through the fragment's argument bundle under string
 * keys.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

public class CalendarWidgetProvider extends WidgetProvider {
    @Override
    public WidgetSize[] getSupportedSizes() {
        return new WidgetSize[] { new WidgetSize(1, 1) };
    }

    @Override
    public WidgetFragment createWidget(WidgetSize size, int rows, float rowHeight) {
        Bundle args = new Bundle();
        args.putParcelable("WIDGET_BUNDLE_KEY_SIZE", size);
        args.putInt("WIDGET_BUNDLE_KEY_ROWS", rows);
        args.putFloat("WIDGET_BUNDLE_KEY_ROW_HEIGHT", rowHeight);

        CalendarWidget widget = new CalendarWidget();
        // The arguments are attached before the fragment is returned, so they are in place before
        // it is shown.
        widget.setArguments(args);
        return widget;
    }

    @Override
    public String getName() {
        return "CalendarWidget";
    }

    @Override
    public String getDescription() {
        return "com.bosch.myspin.calendar";
    }
}
