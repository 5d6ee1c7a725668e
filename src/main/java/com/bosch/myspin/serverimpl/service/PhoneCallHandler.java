/*
 * Turns phone-state broadcasts into two listener calls. It keeps one boolean for whether a call is
 * active, so repeated or intermediate states produce no extra calls.
 */
package com.bosch.myspin.serverimpl.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Watches the phone's call state and tells the listener when a call begins (the phone rings or a
 * call is dialled) and when it ends, so the head unit can be told.
 */
public class PhoneCallHandler {

    /** Told when a phone call begins and ends. */
    public interface PhoneCallListener {
        void onRinging();

        void onIdle();
    }

    private final Context context;
    private final PhoneCallListener listener;
    /**
     * Starts as false, so an IDLE broadcast that arrives before any call reports nothing.
     */
    private boolean inCall;

    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A missing or unrecognised state extra matches neither constant and counts as no
            // call.
            boolean callActive = TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
            // Only a change against inCall is reported. For example, RINGING then OFFHOOK for an
            // answered call sets inCall once and gives one onRinging, and the IDLE that follows
            // gives one onIdle.
            if (callActive != inCall) {
                inCall = callActive;
                if (callActive) {
                    listener.onRinging();
                } else {
                    listener.onIdle();
                }
            }
        }
    };

    /**
     * Starts watching the call state.
     */
    public PhoneCallHandler(Context context, PhoneCallListener listener) {
        this.context = context;
        this.listener = listener;
        // The receiver stays registered on this context until stop. With no handler given,
        // broadcasts, and so the listener calls, run on the main thread.
        context.registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /** Stops watching the call state. */
    public void stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so stop may be called only once.
        context.unregisterReceiver(phoneStateReceiver);
    }
}
