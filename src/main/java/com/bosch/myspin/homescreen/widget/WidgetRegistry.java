package com.bosch.myspin.homescreen.widget;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetRegistry {
    /**
     * The singleton instance
     */
    private static WidgetRegistry instance = new WidgetRegistry();
    /**
     * Map which contains the widgets for each name
     */
    private Map<String, WidgetProvider> widgetsByName = new HashMap<>();
    /**
     * List of the listeners to this {@link WidgetRegistry}
     */
    private List<WidgetRegistryListener> listeners = new ArrayList<>();

    /**
     * Constructor which instantiates the {@link WidgetRegistry}
     */
    private WidgetRegistry() {
    }

    /**
     * Returns the singleton instance of the {@link WidgetRegistry}
     * @return the instance, never {@code null}
     */
    public static WidgetRegistry getInstance() {
        return instance;
    }

    /**
     * Adds the given listener to the listeners of this {@link WidgetRegistry}
     * @param listener new listener
     */
    synchronized void addListener(WidgetRegistryListener listener) {
        // Duplicates are ignored, so a listener added twice still gets one callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listener from the listeners of this {@link WidgetRegistry}
     * @param listener to remove
     */
    synchronized void removeListener(WidgetRegistryListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the {@link WidgetProvider} for the widget with given name.
     *
     * @param name the name of the {@link WidgetProvider}
     * @return the {@link WidgetProvider} or null
     */
    WidgetProvider findWidget(String name) {
        return widgetsByName.get(name);
    }

    /**
     * Function to register a new widget
     * @param provider The provider to be registered
     * @return true if registration was successful (name not already used), false otherwise.
     */
    public boolean registerWidget(WidgetProvider provider) {
        // Names are first-come. A second provider with the same name is rejected and no listener
        // is notified.
        if (widgetsByName.containsKey(provider.getName())) {
            return false;
        } else {
            widgetsByName.put(provider.getName(), provider);
            // Listeners are called on the registering thread. A resumed WidgetFragment therefore
            // reloads all widgets inside this call.
            for (WidgetRegistryListener listener : listeners) {
                listener.onWidgetRegistered();
            }
            return true;
        }
    }
}
