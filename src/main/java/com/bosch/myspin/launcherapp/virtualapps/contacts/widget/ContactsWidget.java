/*
 * Declares the contacts launcher widget, offered in 1x1 and 1x2 sizes, and builds its fragment by
 * passing the chosen size, row count and row height to ContactsWidgetFragment in an arguments
 * bundle.
 */
package com.bosch.myspin.launcherapp.virtualapps.contacts.widget;

import android.os.Bundle;

import com.bosch.myspin.common.ui.widget.BaseWidget;
import com.bosch.myspin.common.ui.widget.BaseWidgetFragment;
import com.bosch.myspin.common.ui.widget.WidgetSize;

public class ContactsWidget extends BaseWidget {

    @Override
    protected String getWidgetName() {
        return "ContactsWidget";
    }

    @Override
    public String getAppId() {
        return "com.bosch.myspin.contacts";
    }

    @Override
    public WidgetSize[] getSupportedSizes() {
        // The order of the sizes in this array is the order the widget host receives them in.
        return new WidgetSize[] { new WidgetSize(1, 1), new WidgetSize(1, 2) };
    }

    @Override
    public BaseWidgetFragment createWidgetFragment(final WidgetSize size, final int rows, final float rowHeight) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("WIDGET_BUNDLE_KEY_SIZE", size);
        bundle.putInt("WIDGET_BUNDLE_KEY_ROWS", rows);
        bundle.putFloat("WIDGET_BUNDLE_KEY_ROW_HEIGHT", rowHeight);
        // The fragment is created with no constructor arguments, and its size and row data come
        // only from this bundle.
        ContactsWidgetFragment widgetFragment = new ContactsWidgetFragment();
        widgetFragment.setArguments(bundle);
        return widgetFragment;
    }

}
