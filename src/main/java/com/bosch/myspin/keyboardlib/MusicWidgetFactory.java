/*
 * Registers the music widget with the widget framework. It offers three grid sizes and creates a
 * MusicWidgetFragment whose arguments carry the chosen size, row count and row height.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

/**
 * Widget provider for the Music widget.
 */
public class MusicWidgetFactory extends WidgetProvider {

    @Override
    public WidgetSize[] getSupportedSizes() {
        // These are the only size pairs offered. A 2 by 2 widget gets wider button padding in
        // MusicWidgetFragment.
        return new WidgetSize[]{
                new WidgetSize(1, 1),
                new WidgetSize(1, 2),
                new WidgetSize(2, 2)};
    }

    @Override
    public WidgetFragment createWidget(WidgetSize size, int rowCount, float rowHeight) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("WIDGET_BUNDLE_KEY_SIZE", size);
        // putSerializable boxes the int row count as an Integer, so whoever reads it must read it
        // back as a Serializable.
        bundle.putSerializable("WIDGET_BUNDLE_KEY_ROWS", rowCount);
        bundle.putFloat("WIDGET_BUNDLE_KEY_ROW_HEIGHT", rowHeight);

        MusicWidgetFragment fragment = new MusicWidgetFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getName() {
        return "MusicWidget";
    }

    @Override
    public String getDescription() {
        return "com.bosch.myspin.music";
    }

}
