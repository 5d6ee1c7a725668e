package com.bosch.myspin.keyboardlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

/**
 * The reason of this class is to cover the use-case when the phone call ends and
 * mySPIN does not have any on the phone app connected while this phone call is accepted.
 */
public class EndCallDetector {

  private static final DeepHmiLog.LogCategory logTag = DeepHmiLog.LogCategory.PhoneCall;
  /**
   * Starts as idle only until the constructor reads the real state; stays idle if no
   * TelephonyManager is available.
   */
  private int callState = TelephonyManager.CALL_STATE_IDLE;
  private EndCallListener listener;

  /**
   * Timestamp of the last detected callStateChanged method invocation
   */
  private long callStateTime;

  /**
   * Timestamp of the last app disconnect while mySPIN was connected
   */
  private long appDisconnectTime;
  /**
   * Defaults to true, so an app disconnect is timestamped even before the first setMySpinConnected
   * call.
   */
  private boolean mySpinConnected = true;
  private boolean appConnected;

  /**
   * Helper Flag to avoid registering more then one {@link BroadcastReceiver}
   */
  private boolean receiverRegistered;

  /**
   * This Class detects an end of a phone call. mySPIN has not any app running on the phone
   * @param context shall be not null!!
   * @param listener listener which shall detect the call end
   */
  public EndCallDetector(Context context, EndCallListener listener) {
    // A null listener is allowed; every callback site checks it.
    this.listener = listener;
    if (context == null) {
      throw new IllegalArgumentException("Context is null!");
    }
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      callState = tm.getCallState();
    } else {
      DeepHmiLog.logError(logTag, "EndCallDetector/TelephonyManager is null");
    }
  }

  /**
   * Register the phone call receiver
   * @param context current context
   */
  public void registerPhoneCallReceiver(Context context) {
    DeepHmiLog.logDebug(logTag, "EndCallDetector/registerPhoneCallReceiver, Flag: " + receiverRegistered);
    if (!receiverRegistered) {
      // The flag is set first, so a second call never registers the same receiver twice.
      receiverRegistered = true;
      context.registerReceiver(phoneStateReceiver, new IntentFilter(
        TelephonyManager.ACTION_PHONE_STATE_CHANGED));
      // The receiver stays registered without the permission; the problem is only logged.
      boolean hasPerimission = context.checkCallingOrSelfPermission(
        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
      if (!hasPerimission) {
        DeepHmiLog.logError(logTag, "EndCallDetector/registerPhoneCallReceiver, "
          + "the permission READ_PHONE_STATE is not granted. mySPIN Service will "
          + "be not able to detect start/end of the phone call which may result with "
          + "Retry-Screen during phoneCalls for some devices");
      }
    } else {
      DeepHmiLog.logDebug(logTag, "EndCallDetector/registerPhoneCallReceiver, already registered");
    }
  }

  public void unregisterPhoneCallReceiver(Context context) {
    DeepHmiLog.logDebug(logTag, "EndCallDetector/unregisterPhoneCallReceiver, Flag: " + receiverRegistered);
    if (receiverRegistered) {
      receiverRegistered = false;
      // Guarded by the flag because unregisterReceiver throws IllegalArgumentException for a
      // receiver that is not registered.
      context.unregisterReceiver(phoneStateReceiver);
    }
  }

  /**
   * Report mySPIN connection
   * @param connected true if mySPIN is connected
   */
  public void setMySpinConnected(boolean connected) {
    DeepHmiLog.logDebug(logTag, "EndCallDetector/mySPINConnected " + connected);
    mySpinConnected = connected;
  }

  /**
   * Report mySPIN activation
   * @param connected true if an app is connected
   */
  public void setAppConnected(boolean connected) {
    DeepHmiLog.logDebug(logTag, "EndCallDetector/AppConnected new state: " + connected
      + ", old State: " + appConnected);
    appConnected = connected;
    // Save timestamp when app was disconnected or clear when connected
    if (!appConnected) {
      if (mySpinConnected) {
        // A disconnect is only recorded while mySPIN is connected, so it can pair with a nearby
        // call state change.
        appDisconnectTime = SystemClock.uptimeMillis();
        considerResumingApp();
      }
      else DeepHmiLog.logWarning(logTag, "EndCallDetector/setAppConnected, mySPIN is not Connected while "
        + "the app shows connected!");
    } else {
      DeepHmiLog.logDebug(logTag, "EndCallDetector/ clearing timestamps because an app connected");
      clearTimestamps();
    }
  }

  /**
   * An interface which allows to catch the End Of Phone Call event
   */
  public interface EndCallListener {
    void onPhoneCallEnded();

    void onPhoneCallAccepted();
  }

  /**
   * Broadcast receiver for {@link TelephonyManager#ACTION_PHONE_STATE_CHANGED} event
   */
  private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The values match CALL_STATE_IDLE, CALL_STATE_RINGING and CALL_STATE_OFFHOOK. A null or
        // unknown extra counts as idle.
        int newState = 0;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
          newState = 1;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
          newState = 2;
        }
        // Repeated broadcasts with an unchanged state are dropped, so callStateTime is not
        // refreshed by duplicates.
        if (newState != callState) {
          DeepHmiLog.logDebug(logTag, "EndCallDetector/onReceive, " + stateStr);
          onCallStateChanged(newState);
        }
      }
    }
  };

  private void onCallStateChanged(int newState) {
    DeepHmiLog.logDebug(logTag, "EndCallDetector/onCallStateChanged old state:" + callState + ", new state: " + newState);
    // Remember when callState has been changed
    callStateTime = SystemClock.uptimeMillis();
    // Runs before the switch, so an app disconnect can pair with this change before IDLE clears
    // the timestamps.
    considerResumingApp();
    switch (newState) {
      case TelephonyManager.CALL_STATE_IDLE: // Phone call ended
        // Fires only when the state goes from off-hook to idle. A ringing call that ends without
        // being answered does not report an end.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
          if (listener != null) listener.onPhoneCallEnded();
        }
        DeepHmiLog.logDebug(logTag, "EndCallDetector/ clearing timestamps because call state is IDLE");
        clearTimestamps();
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK: // Whenever is off-hook it is active call
        // Off-hook indicates that the phone call is already active and eventually on hold
        // but not ended
        break;
      case TelephonyManager.CALL_STATE_RINGING: // Incoming call, phone is not active yet
        break;
    }
    // Updated after the switch, because the IDLE case must see the previous state.
    callState = newState;
  }

  private void considerResumingApp() {
    // abs, because either event may arrive first. For example, a disconnect at 10000 and a state
    // change at 12500 give 2500, which is under 5000, so the app is resumed.
    long delta = Math.abs(appDisconnectTime - callStateTime);
    DeepHmiLog.logDebug(logTag, "EndCallDetector/considerResumingApp app: " + appDisconnectTime);
    DeepHmiLog.logDebug(logTag, "EndCallDetector/considerResumingApp phone: " + callStateTime);
    DeepHmiLog.logDebug(logTag, "EndCallDetector/considerResumingApp deltaTime: " + delta);
    // Zero means the event has not happened or was cleared; both events are needed.
    if (appDisconnectTime != 0 && // mySPIN App was disconnected
      callStateTime != 0 && // There was an event call state changed
      mySpinConnected && // mySPIN is connected
      !appConnected && // mySPIN App disconnected
      delta < 5000) // Both events were received almost at the same time
    { // Resume mySPIN App
      DeepHmiLog.logDebug(logTag, "EndCallDetector/considerResumingApp bringing app back to foreground...");
      // Cleared before the callback, so the same pair of events cannot trigger a second resume.
      clearTimestamps();
      if(listener != null) {
        DeepHmiLog.logDebug(logTag, "EndCallDetector/considerResumingApp invoke onPhoneCallAccepted()");
        listener.onPhoneCallAccepted();
      }
    }
  }

  private void clearTimestamps() {
    DeepHmiLog.logDebug(logTag, "EndCallDetector/clearTimestamps()");
    appDisconnectTime = 0;
    callStateTime = 0;
  }
}
