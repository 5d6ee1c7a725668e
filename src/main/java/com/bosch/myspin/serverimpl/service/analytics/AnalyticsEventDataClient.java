/*
 * Each on* method builds one AnalyticsEvent and passes it to the rule engine. App events also
 * carry the package name and that package's installed version; protocol events carry neither. The
 * engine sends through a local wrapper that reads the service field on every call, so sending
 * works only between onServiceConnected and onServiceDisconnected. bindClientService must be
 * called for binding to start, and only its first successful call binds.
 */
package com.bosch.myspin.serverimpl.service.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bosch.myspin.keyboardlib.AnalyticsRuleEngine;
import com.bosch.myspin.keyboardlib.AppDescriptor;
import com.bosch.myspin.keyboardlib.AppRegistrationRule;
import com.bosch.myspin.keyboardlib.AppVisibilityRule;
import com.bosch.myspin.keyboardlib.DeepHmiLog;
import com.bosch.myspin.keyboardlib.ProtocolConnectionRule;
import com.bosch.myspin.keyboardlib.Utils;

/**
 * Turns the service's session, app registration and app visibility changes into analytics events,
 * groups them with the {@link AnalyticsRuleEngine} and hands the accepted events to the bound
 * analytics event service (the analytics transmitter of this app). Events accepted while the
 * service is not bound are kept in the engine's history but not sent.
 */
public class AnalyticsEventDataClient implements ServiceConnection {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AnalyticsData;
    /**
     * setClassName with the context pins the service to this app's own package, so the transmitter
     * must be declared there.
     */
    private static final String TRANSMITTER_SERVICE =
            "com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsTransmitterService";

    private final Context context;
    private final AnalyticsRuleEngine ruleEngine;
    /**
     * volatile, so the wrapper, which may run on another thread, sees the binder or null written
     * by the connection callbacks without a lock.
     */
    private volatile AnalyticsEventService service;
    /**
     * Guarded by the object's lock in bindClientService; nothing in this class sets it back to
     * false.
     */
    private boolean bound;

    public AnalyticsEventDataClient(Context context) {
        this.context = context;
        this.ruleEngine = new AnalyticsRuleEngine(new AnalyticsEventService() {
            @Override
            public void sendEvent(AnalyticsEvent event) throws RemoteException {
                // Copied to a local so the null check and the call use the same reference, even if
                // a disconnect clears the field in between.
                AnalyticsEventService current = service;
                if (current != null) {
                    current.sendEvent(event);
                }
            }

            @Override
            public IBinder asBinder() {
                // The wrapper is a plain local object with no binder of its own.
                return null;
            }
        });
        // One rule for each EventGroup value: connection, registration and visibility.
        ruleEngine.addRules(new ProtocolConnectionRule(), new AppRegistrationRule(), new AppVisibilityRule());
    }

    /**
     * Binds the analytics event service; does nothing if it is already bound.
     */
    public synchronized void bindClientService() {
        if (!bound) {
            Intent intent = new Intent().setClassName(context, TRANSMITTER_SERVICE);
            // bindService returns false if no matching service is found; bound then stays false
            // and a later call tries again.
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            DeepHmiLog.logDebug(logCategory, "AnalyticsEventDataClient/bindClientService, bound: " + bound);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface returns the stub itself when the transmitter runs in this process, and a
        // proxy otherwise.
        service = AnalyticsEventService.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the transmitter's process dies; with BIND_AUTO_CREATE the binding stays, and
        // onServiceConnected runs again if the service restarts.
        service = null;
    }

    public void onProtocolConnect() {
        // These events have no app id and no SDK version, so isSameEventGroup treats all protocol
        // events as one group.
        addEvent(new AnalyticsEvent(EventGroup.PROTOCOL_CONNECTION, EventAction.START, null));
    }

    public void onProtocolDisconnect() {
        addEvent(new AnalyticsEvent(EventGroup.PROTOCOL_CONNECTION, EventAction.STOP, null));
    }

    public void onAppRegistered(AppDescriptor app, String sdkVersion) {
        addEvent(createAppEvent(EventGroup.APP_REGISTRATION, EventAction.START, app, sdkVersion));
    }

    public void onAppUnregistered(AppDescriptor app, String sdkVersion) {
        addEvent(createAppEvent(EventGroup.APP_REGISTRATION, EventAction.STOP, app, sdkVersion));
    }

    public void onAppVisible(AppDescriptor app, String sdkVersion) {
        addEvent(createAppEvent(EventGroup.APP_VISIBILITY, EventAction.START, app, sdkVersion));
    }

    public void onAppInvisible(AppDescriptor app, String sdkVersion) {
        addEvent(createAppEvent(EventGroup.APP_VISIBILITY, EventAction.STOP, app, sdkVersion));
    }

    private AnalyticsEvent createAppEvent(EventGroup group, EventAction action, AppDescriptor app, String sdkVersion) {
        AnalyticsEvent event = new AnalyticsEvent(group, action, sdkVersion);
        event.setAppId(app.getPackageName());
        event.setAppVersion(Utils.getAppVersion(context, app.getPackageName()));
        return event;
    }

    private void addEvent(AnalyticsEvent event) {
        // A RemoteException from the transmitter stops here and is only logged, so the on* callers
        // never see it.
        try {
            ruleEngine.addEvent(event);
        } catch (RemoteException e) {
            DeepHmiLog.logWarning(logCategory, "AnalyticsEventDataClient/addEvent, event not sent: " + event, e);
        }
    }
}
