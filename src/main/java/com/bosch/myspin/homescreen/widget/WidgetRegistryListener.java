package com.bosch.myspin.homescreen.widget;

/**
 * The interface for classes that want to listen to changes to the WidgetRegistry, such as
 * registation of new widgets.
 */
public interface WidgetRegistryListener {
    /**
     * Called when a widget provider is registered.
     */
    void onWidgetRegistered();
}
