package com.bosch.myspin.connectedcommon.widgetbase;

/**
 * The class to implement in any App that wants to provide a Widget to
 * the Launcher App.
 */
public abstract class WidgetProvider {

    /**
     * This method provides the list of widget sizes that this widget
     * supports.
     *
     * @return The list of supported widget sizes
     */
    public abstract WidgetSize[] getSupportedSizes();

    /**
     * Name of the widget for UI representation.
     * @return the name of the widget
     */
    public abstract String getName();

    /**
     * The description of the widgets provided features.
     *
     * @return simple description of an available widget.
     */
    public abstract String getDescription();


    /**
     * Request to create a new widget instance which the content will be displayed to the user.
     *
     * @param widgetSize The dimension of the requested widget. Must be one of those returned by {@link #getSupportedSizes()}.
     * @param rows the number of rows the Widget can have
     * @param rowHeight the height of one row within the Widget
     * @return The {@link WidgetFragment} to show to the user.
     */
    public abstract WidgetFragment createWidget(WidgetSize widgetSize, int rows, float rowHeight);

}
