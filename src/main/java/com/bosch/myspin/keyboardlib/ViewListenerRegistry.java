package com.bosch.myspin.keyboardlib;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Class for storing and retrieving listeners of views.
 */
public class ViewListenerRegistry {

  /*
   * This implementation uses WeakHashMap to store information about listeners.
   */

  private static ViewListenerRegistry instance;
  /**
   * Weak keys let a registered view be garbage-collected, and its entry then disappears without
   * explicit removal. Listeners are held strongly, so a listener that references its view keeps
   * the entry alive.
   */
  private WeakHashMap<View, View.OnTouchListener> touchListeners;
  private WeakHashMap<View, View.OnFocusChangeListener> focusListeners;
  private WeakHashMap<View, ViewGroup.OnHierarchyChangeListener> hierarchyListeners;

  private ViewListenerRegistry() {
    touchListeners = new WeakHashMap<>();
    focusListeners = new WeakHashMap<>();
    hierarchyListeners = new WeakHashMap<>();
  }

  /**
   * Receiving instance of listener registry.
   *
   * @return singleton instance of the listener registry
   */
  public static synchronized ViewListenerRegistry getInstance() {
    // The synchronized getter ensures only one instance is created across threads. The maps
    // themselves are plain WeakHashMaps without locking.
    if (instance == null) {
      instance = new ViewListenerRegistry();
    }
    return instance;
  }

  /**
   * Give the current stored touch listener associated to the view.
   *
   * @param view the view for which the listener should be extracted
   * @return touch listener associated to the view in the registry, null otherwise
   */
  public View.OnTouchListener getTouchListener(View view) {
    return touchListeners.get(view);
  }

  /**
   * Set the focus listener for a view.
   *
   * @param view a view for which the listener should be added
   * @param listener new focus listener to be assigned to processed view
   */
  public void setFocusListener(View view, View.OnFocusChangeListener listener) {
    // Nulls are rejected because WeakHashMap would accept them, and getFocusListener uses null to
    // mean that no listener is assigned.
    if (view == null) {
      throw new IllegalArgumentException("view must not be null");
    }

    if (listener == null) {
      throw new IllegalArgumentException("listener must not be null");
    }

    focusListeners.put(view, listener);
  }

  /**
   * Receiving current focus listener
   *
   * @param view a view for which the listener should be received
   * @return the current focus listener, null if there is no assigned one
   */
  public View.OnFocusChangeListener getFocusListener(View view) {
    return focusListeners.get(view);
  }

  /**
   * Receiving current hierarchy listener
   *
   * @param view a view for which the listener should be received
   * @return the current hierarchy listener, null if there is no assigned one
   */
  public ViewGroup.OnHierarchyChangeListener getHierarchyListener(View view) {
    return hierarchyListeners.get(view);
  }
}
