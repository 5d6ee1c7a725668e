/*
 * Registers the contacts widget with the widget host. It offers a 1x1 and a 1x2 size, and
 * createWidget packs the chosen size, row count and row height into the arguments of a new
 * ContactsWidget.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

public class ContactsWidgetProvider extends WidgetProvider {

    @Override
    public WidgetSize[] getSupportedSizes() {
        return new WidgetSize[]{new WidgetSize(1, 1), new WidgetSize(1, 2)};
    }

    @Override
    public WidgetFragment createWidget(WidgetSize providedSize, int rows, float rowHeight) {
        // Each call builds a fresh bundle and a fresh fragment, so widget instances share no
        // arguments.
        Bundle args = new Bundle();
        args.putParcelable("WIDGET_BUNDLE_KEY_SIZE", providedSize);
        args.putInt("WIDGET_BUNDLE_KEY_ROWS", rows);
        args.putFloat("WIDGET_BUNDLE_KEY_ROW_HEIGHT", rowHeight);
        WidgetFragment result = new ContactsWidget();
        result.setArguments(args);
        return result;
    }

    @Override
    public String getName() {
        return "ContactsWidget";
    }

    @Override
    public String getDescription() {
        return "com.bosch.myspin.contacts";
    }

}
