/*
 * Holds one lazily created instance of each SDK component and hands it out through getters, so
 * every caller of a getter shares the same object. Fields marked volatile are filled by
 * double-checked locking on this instance's monitor, which lets several threads ask for them
 * concurrently and still get one object. The remaining fields are filled by a plain null check
 * with no lock. No component is created until its getter is first called.
 */
package com.bosch.myspin.serversdk;

import com.bosch.myspin.keyboardlib.AppOverLockScreenFeature;
import com.bosch.myspin.keyboardlib.AudioController;
import com.bosch.myspin.keyboardlib.TouchController;
import com.bosch.myspin.keyboardlib.SoftwareKeyboardManager;
import com.bosch.myspin.keyboardlib.PushToTalkFeature;
import com.bosch.myspin.keyboardlib.ConnectionStateNotifier;
import com.bosch.myspin.keyboardlib.SettingsManager;
import com.bosch.myspin.keyboardlib.ScreenController;
import com.bosch.myspin.keyboardlib.ConnectionManager;
import com.bosch.myspin.keyboardlib.ActivityTaskFeature;
import com.bosch.myspin.keyboardlib.DisplayController;

/**
 *
 * Internal class to manage SDK components.
 */
@SuppressWarnings("PMD.BooleanGetMethodName")
public class SdkComponents {

  /**
   * The fields without volatile belong to the getters that create them without locking; their
   * getters return whatever instance is stored.
   */
  private SoftwareKeyboardManager softwareKeyboardManager;
  private AppOverLockScreenFeature layoutManager;
  private ConnectionManager connectionManager;
  private LauncherAppStateFeature launcherAppStateFeature;
  /**
   * Volatile is what makes the double-checked getters sound: it guarantees that a thread seeing a
   * non-null reference also sees the fully constructed object behind it.
   */
  private volatile SettingsManager settingsManager;
  private volatile ConnectionStateNotifier navigationInputManager;
  private volatile TouchController touchController;
  private volatile com.bosch.myspin.serversdk.focuscontrol.FocusController focusController;
  private com.bosch.myspin.serversdk.service.client.opengl.OpenGlRenderer openGlRenderer;
  private volatile DisplayController displayController;
  private volatile com.bosch.myspin.serversdk.vehicledata.VehicleDataManager vehicleDataManager;
  private volatile AudioController audioController;

  private volatile PushToTalkFeature capturingManager;
  private ScreenController screenController;

  private ActivityTaskFeature lifecycleManager;

  /**
   * Only instantiable in this package.
   */
  SdkComponents() {
  }

  /**
   * Getter for {@link SettingsManager}.
   * 
   * @return {@link SettingsManager}
   */
  public SettingsManager getSettingsManager() {
    // The volatile field is read once into a local, so the common case (already created) costs one
    // volatile read and returns exactly the reference that was checked.
    SettingsManager settingsManagerLockedCopy = settingsManager;
    if (null == settingsManagerLockedCopy) {
      // The field is read again inside the lock because two threads may both have seen null above;
      // the second to enter finds the instance made by the first and returns it instead of
      // creating another.
      synchronized (this) {
        settingsManagerLockedCopy = settingsManager;
        if (null == settingsManagerLockedCopy) {
          // Field and local are assigned together, so the value returned is the same one published
          // to other threads.
          settingsManager = settingsManagerLockedCopy = new SettingsManager();
        }
      }
    }
    return settingsManagerLockedCopy;
  }

  /**
   * Getter for navigation input manager.
   *
   * @return the navigation input manager.
   */
  public ConnectionStateNotifier getNavigationInputManager() {
    // Same double-checked pattern as the settings getter, keyed on the navigationInputManager
    // field but creating a ConnectionStateNotifier.
    ConnectionStateNotifier manager = navigationInputManager;
    if (null == manager) {
      synchronized (this) {
        manager = navigationInputManager;
        if (null == manager) {
          navigationInputManager = manager = new ConnectionStateNotifier();
        }
      }
    }
    return manager;
  }

  /**
   * Getter for {@link TouchController}.
   * 
   * @return {@link TouchController}
   */
  public TouchController getTouchController() {
    TouchController controller = touchController;
    if (null == controller) {
      synchronized (this) {
        controller = touchController;
        if (null == controller) {
          touchController = controller = new TouchController();
        }
      }
    }
    return controller;
  }
  /**
   * Getter for {@link com.bosch.myspin.serversdk.focuscontrol.FocusController}.
   * 
   * @return {@link com.bosch.myspin.serversdk.focuscontrol.FocusController}
   */
  public com.bosch.myspin.serversdk.focuscontrol.FocusController getFocusController() {
    // The FocusController and VehicleDataManager types are written fully qualified because they
    // live in other packages and are not imported.
    com.bosch.myspin.serversdk.focuscontrol.FocusController controller = focusController;
    if (null == controller) {
      synchronized (this) {
        controller = focusController;
        if (null == controller) {
          focusController = controller = new com.bosch.myspin.serversdk.focuscontrol.FocusController();
        }
      }
    }
    return controller;
  }

  
  /**
   * Getter for {@link DisplayController}.
   * 
   * @return the manager
   */
  public DisplayController getDisplayController() {
    DisplayController controller = displayController;
    if (null == controller) {
      synchronized (this) {
        controller = displayController;
        if (null == controller) {
          displayController = controller = new DisplayController();
        }
      }
    }
    return controller;
  }

  /**
   * Getter for {@link com.bosch.myspin.serversdk.vehicledata.VehicleDataManager}.
   * 
   * @return the manager
   */
  public com.bosch.myspin.serversdk.vehicledata.VehicleDataManager getVehicleDataManager() {
    com.bosch.myspin.serversdk.vehicledata.VehicleDataManager manager = vehicleDataManager;
    if (null == manager) {
      synchronized (this) {
        manager = vehicleDataManager;
        if (null == manager) {
          vehicleDataManager = manager = new com.bosch.myspin.serversdk.vehicledata.VehicleDataManager();
        }
      }
    }
    return manager;
  }

  /**
   * Getter for {@link AudioController}.
   * 
   * @return the manager
   */
  public AudioController getAudioController() {
    AudioController controller = audioController;
    // Same pattern with the null test written the other way round; the behaviour is identical.
    if (controller == null) {
      synchronized (this) {
        controller = audioController;
        if (controller == null) {
          audioController = controller = new AudioController();
        }
      }
    }
    return controller;
  }

  /**
   * Get the {@link PushToTalkFeature} of the SDK.
   * @return the current capturing manager
   */
  public PushToTalkFeature getCapturingManager() {
    // The capturing manager field holds a PushToTalkFeature; getCapturingManager is the only place
    // in this class that creates it.
    PushToTalkFeature manager = capturingManager;
    if (null == manager) {
      synchronized (this) {
        manager = capturingManager;
        if (null == manager) {
          capturingManager = manager = new PushToTalkFeature();
        }
      }
    }
    return manager;
  }

  /**
   * Creates the ScreenController on the first call without taking the monitor; every later call
   * returns the stored object.
   */
  public ScreenController getScreenController() {
    if (screenController == null) {
      screenController = new ScreenController();
    }
    return screenController;
  }

  /**
   * The launcher state kept by LauncherAppStateFeature is static, so a state set through
   * MySpinLauncherSDK is not tied to this instance and is sent by whichever instance is
   * initialized when onConnected() runs.
   */
  public LauncherAppStateFeature getLauncherAppStateFeature() {
    if (launcherAppStateFeature == null) {
      launcherAppStateFeature = new LauncherAppStateFeature();
    }
    return launcherAppStateFeature;
  }

  /**
   * Lazily created like the other unlocked getters; the first call fixes the instance for the
   * lifetime of this SdkComponents object.
   */
  public ConnectionManager getConnectionManager() {
    if (connectionManager == null) {
      connectionManager = new ConnectionManager();
    }
    return connectionManager;
  }

  /**
   * Returns an AppOverLockScreenFeature under the layoutManager name, created on the first call.
   */
  public AppOverLockScreenFeature getLayoutManager() {
    if (layoutManager == null) {
      layoutManager = new AppOverLockScreenFeature();
    }
    return layoutManager;
  }

  /**
   * The keyboard manager is created on the first call and reused afterwards.
   */
  public SoftwareKeyboardManager getSoftwareKeyboardManager() {
    if (softwareKeyboardManager == null) {
      softwareKeyboardManager = new SoftwareKeyboardManager();
    }
    return softwareKeyboardManager;
  }

  /**
   * The renderer is created on first use, so no OpenGlRenderer exists until this getter is called.
   */
  public com.bosch.myspin.serversdk.service.client.opengl.OpenGlRenderer getOpenGlRenderer() {
    if (openGlRenderer == null) {
      openGlRenderer = new com.bosch.myspin.serversdk.service.client.opengl.OpenGlRenderer();
    }
    return openGlRenderer;
  }

  /**
   * Returns an ActivityTaskFeature under the lifecycleManager name, created on the first call.
   */
  public ActivityTaskFeature getLifecycleManager() {
    if (lifecycleManager == null) {
      lifecycleManager = new ActivityTaskFeature();
    }
    return lifecycleManager;
  }
}
