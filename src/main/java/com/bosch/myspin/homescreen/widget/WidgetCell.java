package com.bosch.myspin.homescreen.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

/**
 * Cell of the widget grid, holding the placement and the index of its widget.
 */
public class WidgetCell extends FrameLayout {
    /**
     * The placement of this cell
     */
    private WidgetPlacement placement;
    /**
     * The index of the widget in the grid
     */
    private int widgetIndex = -1;

    public WidgetCell(final Context context) {
        super(context);
    }

    public void setPlacement(WidgetPlacement placement) {
        this.placement = placement;
    }

    /**
     * getSize, getColumn and getRow fail if called before setPlacement. loadWidgets sets the
     * placement right after creating the cell.
     */
    public WidgetSize getSize() {
        return placement.getSize();
    }

    public int getColumn() {
        return placement.getX();
    }

    public int getRow() {
        return placement.getY();
    }

    /**
     * Stays -1 for cells without a widget.
     */
    int getWidgetIndex() {
        return widgetIndex;
    }

    void setWidgetIndex(int newIndex) {
        widgetIndex = newIndex;
    }
}
