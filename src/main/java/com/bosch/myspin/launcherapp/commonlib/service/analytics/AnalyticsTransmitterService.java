/*
 * Receives analytics events through two binder interfaces, adds locale and group links to them,
 * and uploads them through CloudAnalyticsClient. onBind picks the interface by intent action: one
 * binder takes launcher events in their parcelable form, and the other takes server events and
 * maps them to the cloud SDK type first. Both feed processEvent, which stamps language and region,
 * tracks the connection flag, and links start, stop and singular events into parent and child
 * groups, using pendingEvents as the list of open starts. Launcher-visibility stops are held back
 * one second on a single-thread scheduler, so a quick hide-and-show is dropped rather than
 * uploaded. Uploads use the client that onStartCommand creates.
 */
package com.bosch.myspin.launcherapp.commonlib.service.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bosch.myspin.launcherapp.commonlib.cloud.CloudAnalyticsClient;
import com.bosch.myspin.launcherapp.commonlib.cloud.CloudClient;
import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEventInterface;
import com.bosch.myspin.serverimpl.service.analytics.EventType;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventType;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.PackageInfoUtils;

/**
 * Service component responsible for handling {@link AnalyticsEvent}s received via AIDL and uploading them to the cloud.
 */
public class AnalyticsTransmitterService extends Service {

    /**
     * Set true by a PROTOCOL_CONNECTION START, and false by its STOP or when the service is
     * destroyed. It is static and public, so other code in the process can read it.
     */
    public static boolean connected = false;

    private CloudAnalyticsClient cloudClient;

    /**
     * A single thread runs the delayed visibility-stop uploads, apart from the binder threads that
     * call processEvent.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * The delayed upload of the latest launcher-visibility stop. A start that arrives while it is
     * still waiting can cancel it.
     */
    private ScheduledFuture pendingStop;

    /**
     * Open START events, oldest first; the last entry is the parent of any new view or user-action
     * event. The copy-on-write list lets the scheduler thread and binder threads iterate and
     * remove entries, with each iteration working on a snapshot.
     */
    private CopyOnWriteArrayList<AnalyticsEvent> pendingEvents =
            new CopyOnWriteArrayList<AnalyticsEvent>();

    @Override
    public IBinder onBind(final Intent aIntent) {
        // Only this exact action yields the launcher binder; any other action, including none,
        // yields the server binder.
        if ("com.bosch.myspin.INTENT_ACTION_BIND_ANALYTICS_TRANSMITTER_SERVICE"
                .equals(aIntent.getAction())) {
            return new AnalyticsBinder();
        } else {
            return new ServerAnalyticsBinder();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        connected = false;
        if (null != cloudClient) {
            cloudClient = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent aIntent, final int aFlags, final int aStartId) {
        // Every start command builds and initializes a new client, replacing the previous one.
        cloudClient = new CloudAnalyticsClient(getApplicationContext());
        cloudClient.initialize();

        return Service.START_NOT_STICKY;
    }

    private void processEvent(AnalyticsEvent event) {
        // Language and region overwrite any values the sender set, using the device's default
        // locale and the region CloudClient reports.
        Language language = new Language(Locale.getDefault().getLanguage());
        Region region = new Region(CloudClient.getInstance(this).getRegionCode());
        event.setLanguage((language));
        event.setRegion(region);

        if (event.getEventType() == AnalyticsEventType.PROTOCOL_CONNECTION) {
            if (event.getEventAction() == AnalyticsEventAction.START) {
                connected = true;
            } else if (event.getEventAction() == AnalyticsEventAction.STOP) {
                connected = false;
            }
        }

        // Events that are not visibility, view or user-action events skip this block and are
        // uploaded with only language and region changed.
        if (event.getEventType().equals(AnalyticsEventType.LAUNCHER_VISIBILITY)) {
            if (handleVisibilityEvent(event)) {
                return;
            }
        } else if (event.getEventType().equals(AnalyticsEventType.VIEW) || event.getEventType().equals(AnalyticsEventType.USER_ACTION)) {

            // A view or user-action event needs an open start to sit under; with none, it is
            // logged and dropped.
            if (pendingEvents.isEmpty()) {
                Log.w("MySpin:AnalyTransmServ", "could not find parent for event of type " + event.getEventType());
                return;
            }

            // Example: with pending [launcher START g1, VIEW START g2 under g1], a new VIEW START
            // gets parent g2 and a new id g3, then is appended to the list.
            AnalyticsEvent parent = pendingEvents.get(pendingEvents.size() - 1);

            switch (event.getEventAction()) {
                case START:
                    // mark event as child of last pending event
                    event.setParentGroupId(parent.getGroupId());
                    // assign new group id
                    event.setGroupId(UUID.randomUUID().toString());
                    // mark event as pending
                    pendingEvents.add(event);
                    break;
                case STOP:
                    // provisional parent; replaced below by the parent of the matching start event
                    event.setParentGroupId(parent.getGroupId());
                    // assign group id (take from matching start event)
                    AnalyticsEvent matchingEvent = takeMatchingEvent(event);
                    // takeMatchingEvent picks the oldest open START of the same type. For example,
                    // with pending [g1, VIEW START g2, VIEW START g3], a VIEW STOP takes g2's id
                    // and its parent g1, leaving [g1, g3].
                    if (matchingEvent == null) {
                        Log.w("MySpin:AnalyTransmServ", "could not find start for event of type " + event.getEventType());
                        return;
                    }
                    event.setGroupId(matchingEvent.getGroupId());
                    event.setParentGroupId(matchingEvent.getParentGroupId());
                    break;
                // Singular events are not added to pendingEvents here, so they never become
                // parents.
                case SINGULAR:
                    // mark event as child of last pending event
                    event.setParentGroupId(parent.getGroupId());
                    break;
            }
        }
        // upload event to cloud
        cloudClient.uploadEvent(event);
    }

    /**
     * Returns true if the event must not be uploaded right away.
     */
    private boolean handleVisibilityEvent(final AnalyticsEvent event) {
        switch (event.getEventAction()) {
            case START:
                // A start that arrives within the one-second window of a waiting stop cancels that
                // stop. The earlier start then stays pending with its group id, so the session
                // simply continues. If the cancel fails because the stop has already begun
                // running, this start is treated as a fresh one.
                if (pendingStop != null && !pendingStop.isCancelled() && !pendingStop.isDone()) {
                    // pending stop detected, cancel it
                    if (pendingStop.cancel(false)) {
                        // neither this start nor the cancelled stop is sent
                        return true;
                    }
                }
                // assign group id
                event.setGroupId(UUID.randomUUID().toString());
                // mark event as pending
                pendingEvents.add(event);
                return false;
            // Stops are not uploaded from here. After one second the watchdog, running on the
            // scheduler thread, uploads the stop under the group id of the oldest pending
            // visibility start.
            case STOP:
                // While a stop is already waiting, further stops are dropped, so only one is
                // uploaded.
                if (pendingStop != null && !pendingStop.isCancelled() && !pendingStop.isDone()) {
                    return true; // watchdog already scheduled
                } else {
                    // issue new watchdog
                    pendingStop = scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // assign group id (take from matching start event)
                            AnalyticsEvent pendingEvent = takeMatchingEvent(event);
                            event.setGroupId(pendingEvent.getGroupId());
                            // upload event to cloud
                            Log.d("MySpin:AnalyTransmServ", "Uploading LAUNCHER_VISIBILITY STOP event: " + event);
                            cloudClient.uploadEvent(event);
                        }
                    }, 1, TimeUnit.SECONDS);
                }
                break;
            default:
                // other actions of visibility events are not sent
                break;
        }
        return true;
    }

    /**
     * Finds and removes the oldest pending event with the same type and the opposite action. A
     * SINGULAR event has no opposite and yields null. When nothing matches, the method returns
     * null and pendingEvents is left unchanged.
     */
    private AnalyticsEvent takeMatchingEvent(AnalyticsEvent closingEvent) {
        AnalyticsEventAction matchingStartEventAction;
        switch (closingEvent.getEventAction()) {
            case START:
                matchingStartEventAction = AnalyticsEventAction.STOP;
                break;
            case STOP:
                matchingStartEventAction = AnalyticsEventAction.START;
                break;
            default:
                return null;
        }
        AnalyticsEvent pendingEvent = null;
        for (AnalyticsEvent event : pendingEvents) {
            if (event.getEventAction() == matchingStartEventAction) {
                if (event.getEventType() == closingEvent.getEventType()) {
                    pendingEvent = event;
                    break;
                }
            }
        }
        if (pendingEvent != null) {
            pendingEvents.remove(pendingEvent);
        }
        return pendingEvent;
    }

    /**
     * Starts the service and returns the intent used for it.
     *
     * @param aContext the context in which the intent is created.
     * @return the intent used to start the service.
     */
    public static Intent startTransmitter(final Context aContext) {
        // The returned intent can be passed to stopService to stop this same service.
        final Intent i = new Intent(aContext, AnalyticsTransmitterService.class);
        aContext.startService(i);
        return i;
    }

    /**
     * Receives events already in the cloud SDK form, as the launcher's parcelable subclass, and
     * hands them straight to processEvent.
     */
    private class AnalyticsBinder extends AnalyticsServiceInterface.AnalyticsAidlStub {

        @Override
        public void onAnalyticsEvent(final com.bosch.myspin.launcherapp.commonlib.service.analytics.AnalyticsEvent event) throws RemoteException {
            processEvent(event);
        }
    }

    private class ServerAnalyticsBinder extends AnalyticsEventInterface.Stub {

        @Override
        public void onAnalyticsEvent(com.bosch.myspin.serverimpl.service.analytics.AnalyticsEvent event) throws RemoteException {
            // Events are dropped with an error log when they are null, or when onStartCommand has
            // not yet created a cloud client.
            if (null == event) {
                Log.e("MySpin:Analy.AEServB", "onAnalyticsEvent: Event is null, can't handle it!");
                return;
            }
            if (null == cloudClient) {
                Log.e("MySpin:Analy.AEServB", "onAnalyticsEvent: AnalyticsClient is null, can't handle event!");
                return;
            }
            // An event with no app id is attributed to this package and its installed version.
            if (event.getAppId() == null) {
                // use own package as app id
                String authority = getApplicationContext().getPackageName();
                event.setAppId(authority);
                event.setAppVersion(PackageInfoUtils.getVersion(getApplicationContext(), authority));
            }
            // Only the app id, version, type, action, SDK version, group id, parent group id and
            // timestamp are carried over. processEvent fills in language and region afterwards.
            com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent mappedEvent =
                    new com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent(event.getAppId(),
                            event.getAppVersion(), mapEventType(event.getEventType()), mapEventAction(event.getEventAction()), event.getSdkVersion(), event.getGroupId());
            mappedEvent.setParentGroupId(event.getParentGroupId());
            // The SDK setter takes a Calendar, so the server event's timestamp is wrapped in one
            // created with the default time zone.
            Calendar mTimestamp = Calendar.getInstance();
            mTimestamp.setTime(event.getTimestamp());
            mappedEvent.setTimestamp(mTimestamp);

            processEvent(mappedEvent);
        }

        /**
         * Only these three server types have a cloud counterpart; any other type maps to null.
         */
        private AnalyticsEventType mapEventType(EventType eventType) {
            AnalyticsEventType mappedEventType = null;
            switch (eventType) {
                case PROTOCOL_CONNECTION:
                    mappedEventType = AnalyticsEventType.PROTOCOL_CONNECTION;
                    break;
                case APP_REGISTRATION:
                    mappedEventType = AnalyticsEventType.APP_REGISTRATION;
                    break;
                case APP_VISIBILITY:
                    mappedEventType = AnalyticsEventType.APP_VISIBILITY;
                    break;
            }
            return mappedEventType;
        }

        /**
         * Maps the three server actions one to one; any other value yields null.
         */
        private AnalyticsEventAction mapEventAction(
                com.bosch.myspin.serverimpl.service.analytics.EventAction eventAction) {
            AnalyticsEventAction mappedEventAction = null;
            switch (eventAction) {
                case START:
                    mappedEventAction = AnalyticsEventAction.START;
                    break;
                case STOP:
                    mappedEventAction = AnalyticsEventAction.STOP;
                    break;
                case SINGULAR:
                    mappedEventAction = AnalyticsEventAction.SINGULAR;
                    break;
            }
            return mappedEventAction;
        }
    }
}
