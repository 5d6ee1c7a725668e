package com.bosch.myspin.serversdk;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import com.bosch.myspin.keyboardlib.LauncherCallback;
import com.bosch.myspin.keyboardlib.ScreenCaptureManager;

import java.lang.ref.WeakReference;

/**
 * Simple business logic class for handling app state, launcher capturing and high level commands.
 */
@SuppressWarnings({ "PMD.BooleanGetMethodName", "PMD.ConstructorCallsOverridableMethod",
        "PMD.ExcessiveClassLength" })
public final class MySpinLauncherSDK {

  private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.LauncherSDK;

  /** Contains the singleton instance */
  private static class InstanceHolder {

    /**
     * The JVM initialises INSTANCE once, when InstanceHolder is first accessed, which is the first
     * getInstance() call.
     */
    private static final MySpinLauncherSDK INSTANCE = new MySpinLauncherSDK();
  }
  
  /**
   * Interface to get the correct id of an activity to show and manage.
   */
  public interface HtmlContainerActivity {
    
    /**
     * Getting the id of the current container activity (e.g showing a HTML Page).
     *
     * @return the id of the container activity.
     */
    String getHtmlContainerName();
  }

  // Weak, so holding the callback does not keep it alive. It starts empty, so get() yields null
  // until a callback is set.
  private WeakReference<LauncherCallback> launcherCallback = new WeakReference<LauncherCallback>(null);

  /**
   * @return The singleton instance (lazy initialization). Thread safe.
   */
  public static synchronized MySpinLauncherSDK getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Private constructor for singleton pattern.
   */
  private MySpinLauncherSDK() {
  }

  /**
   * Sets a {@link LauncherCallback}. It will get forwarded all state changing API calls.
   *
   * @param callback the {@link LauncherCallback}
   */
  void setLauncherCallback(LauncherCallback callback) {
    launcherCallback = new WeakReference<LauncherCallback>(callback);
  }

  /**
   * Disables the capturing of all client app views. The client app will stay on the previously
   * captured image.
   */
  public void disableCapturing() {
    DeepHmiLog.log(logComponent, "MySpinLauncherSDK/disableCapturing");
    // Disabling does not notify the launcher callback; only enabling does.
    ScreenCaptureManager.setViewCaptureEnabled(false);
  }

  /**
   * Enables the capturing of all client app views.
   */
  public void enableCapturing() {
    DeepHmiLog.log(logComponent, "MySpinLauncherSDK/enableCapturing");
    // Nothing happens, and no callback fires, if capturing is already enabled.
    if (!ScreenCaptureManager.isViewCaptureEnabled()) {
      ScreenCaptureManager.setViewCaptureEnabled(true);
      if (launcherCallback.get() != null) {
        launcherCallback.get().onCapturingEnabled();
      }
    }
  }

  /**
   * Sets the state of the current Launcher app.
   * 
   * @param state The state to be set
   */
  public void setLauncherAppState(LauncherAppStateFeature.LauncherAppState state) {
    DeepHmiLog.log(logComponent, "MySpinLauncherSDK/setLauncherAppState() called with: state = [" + state + "]");
    // Throws IllegalArgumentException for UNKNOWN before the callback is notified.
    LauncherAppStateFeature.setLauncherState(state);
    if (launcherCallback.get() != null) {
      launcherCallback.get().onLauncherAppStateChanged();
    }
  }

  /**
   * Adds the active {@link HtmlContainerActivity} to allow showing it on Head-Unit for capturing.
   *
   * @param htmlActivity to be activated on Head-Unit
   */
  public void registerHtmlContainerActivity(Class<? extends HtmlContainerActivity> htmlActivity) {
    DeepHmiLog.log(logComponent, "MySpinLauncherSDK/registerHtmlContainerActivity " + htmlActivity);
    LauncherCallback.registerHtmlContainerActivity(htmlActivity);
  }
}
