/*
 * Passes analytics events to a tracker obtained from a live service provider built from the given
 * context. startService asks for the tracker ahead of time and only logs a warning if that fails.
 * sendEvent forwards an event only while the registered launcher's previous availability state is
 * ENABLED.
 */
package com.bosch.myspin.launcherlib.internal.cloud.analytics;

import android.content.Context;
import android.util.Log;

import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.KeyboardLibException;
import com.bosch.myspin.keyboardlib.LiveServiceFactory;
import com.bosch.myspin.keyboardlib.LiveServiceProvider;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherController.AvailabilityState;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsTracker;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;

/**
 * Analytics Cloud Client is responsible for sending events to the analytics cloud service.
 * It is created by the AnalyticsTransmitterService when that service is bound.
 */
public class AnalyticsCloudClient {

    private LiveServiceProvider clientService;

    public AnalyticsCloudClient(Context context){
        clientService = LiveServiceFactory.getInstance(context);
    }

    void startService(){
        try {
            // The returned tracker is discarded; the call only requests it early.
            clientService.getService(AnalyticsTracker.class);
        } catch (KeyboardLibException e) {
            Log.w("MySpin:AnalyticsClient", "Can't start the AnalyticsService.", e);
        }
    }

    public void sendEvent(com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent event){
        // In any other state the event is dropped without a log entry.
        if(LauncherRegistry.getInstance().getLauncher().getPreviousType() == AvailabilityState.ENABLED) {
            try {
                // A null event or null app id skips the version stamping but still reaches track.
                if (event != null && event.getAppId() != null) {
                    if (EventType.PROTOCOL_CONNECTION.equals(event.getEventType()) || event.getAppId().contains("com.bosch.myspin")) {
                        // Replaces any SDK version the caller set with the keyboard service
                        // version.
                        event.setSdkVersion(ControllerAccess.getKeyboardController().getKeyboardInfo().getServiceVersion().toString());
                    }
                }
                // On failure the event is logged and lost; it is not retried.
                clientService.getService(AnalyticsTracker.class).track(event);
            } catch (KeyboardLibException e) {
                Log.e("MySpin:AnalyticsClient", "Can't send the AnalyticsEvent.", e);
            }
        }
    }

}
