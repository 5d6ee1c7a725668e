package com.bosch.myspin.launcherlib.internal.cloud.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.Utils;
import com.bosch.myspin.launcherlib.internal.RegionImpl;
import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEventService;
import com.bosch.myspin.serverimpl.service.analytics.EventGroup;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Service feeding cloud analytics events into the analytics cloud client.
 * Binding with the action "com.bosch.myspin.INTENT_ACTION_BIND_ANALYTICS_TRANSMITTER_SERVICE" returns a local binder,
 * any other action returns the stub of the analytics event service interface.
 * Before an event is sent, its language and region are set.
 * <p>
 * To support Session-Grouping, the Service:
 * -	gives a START event a new groupId; the matching STOP event gets the START's groupId and parentId.
 * -	sets the groupId of the latest recorded event as parentId of VIEW and USER_ACTION events.
 * -	delays LAUNCHER_VISIBILITY STOP events by 1 second; a START within that delay cancels the STOP.
 * </p>
 */
public class AnalyticsTransmitterService extends Service {
	/** TAG for logging */
	private static final String TAG = "MySpin:AnalyTransmServ";
	/** true while a protocol connection is started */
	public static boolean protocolConnected = false;
	/** executor for the delayed STOP events */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * The most recently scheduled delayed LAUNCHER_VISIBILITY STOP. A START that cancels it while
	 * it is still pending suppresses both events.
	 */
	private ScheduledFuture pendingStopTask;
	/**
	 * Open START events in arrival order. The last entry is the parent of VIEW and USER_ACTION
	 * events. It is copy-on-write because the scheduler thread removes entries while binder
	 * threads read and add.
	 */
	private CopyOnWriteArrayList<com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent> recentEvents = new CopyOnWriteArrayList<com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent>();
	private AnalyticsCloudClient analyticsClient;

	/** Stub receiving events through the analytics event service interface */
	private class AnalyticsEventStub extends AnalyticsEventService.Stub {
        @Override
        public void sendEvent(com.bosch.myspin.serverimpl.service.analytics.AnalyticsEvent event) throws RemoteException {
            if (event == null) {
                Log.e("MySpin:Analy.AEServB", "onAnalyticsEvent: Event is null, can't handle it!");
            } else if (analyticsClient == null) {            
                Log.e("MySpin:Analy.AEServB", "onAnalyticsEvent: AnalyticsClient is null, can't handle event!");
            } else {
                // Events without an app id are attributed to this package and its version. The
                // caller's event is left as it is: in this process it is the rule engine's own
                // copy, which pairs a STOP with its START by app id.
                String appId = event.getAppId();
                String appVersion = event.getAppVersion();
                if (appId == null) {
                    appId = getApplicationContext().getPackageName();
                    appVersion = Utils.getAppVersion(getApplicationContext(), appId);
                }
                com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent cloudEvent = new com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent(
                        appId,
                        appVersion, 
                        toCloudEventType(event.getEventGroup()), 
                        toCloudEventAction(event.getAction()),
                        event.getSdkVersion(), ControllerAccess.getKeyboardController().getKeyboardInfo().getServiceVersion().toString(), 
                        event.getGroupId());
                cloudEvent.setParentGroupId(event.getParentGroupId());
                Calendar cal = Calendar.getInstance();
                cal.setTime(event.getCreated());
                cloudEvent.setTimestamp(cal);
                dispatchEvent(cloudEvent);
            }
        }
        
        /**
         * Groups without a case map to a null type. A null group makes the switch throw
         * NullPointerException.
         */
        private EventType toCloudEventType(EventGroup group) {
        	EventType result = null;
        	switch (group) {
			case PROTOCOL_CONNECTION:
				result = EventType.PROTOCOL_CONNECTION;
				break;
			case APP_REGISTRATION:
				result = EventType.APP_REGISTRATION;
				break;
			case APP_VISIBILITY:
				result = EventType.APP_VISIBILITY;
				break;
        	}
			return result;
        }
        
        /**
         * Actions without a case map to null. A null action makes the switch throw
         * NullPointerException.
         */
        private EventAction toCloudEventAction(com.bosch.myspin.serverimpl.service.analytics.EventAction action) {
        	EventAction result = null;
        	switch (action) {
			case SINGULAR:
				result = EventAction.SINGULAR;
				break;
			case START:
				result = EventAction.START;
				break;
			case STOP:
				result = EventAction.STOP;
				break;
			}
        	return result;
        }
    }

	/**
	 * Local binder through which events are dispatched directly by this service.
	 */
	private class AnalyticsBinder extends Binder implements AnalyticsTransmitterBinder {
		@Override
		public void transmit(com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsEvent event) {
		    dispatchEvent(event);
		}
	}

	/**
	 * Sends the passed AnalyticsEvent to the cloud.
	 * Tries to get some values for properties from the controller.
	 * @param event the event which was passed to the binder.
	 */
	private void dispatchEvent(com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent event) {
		// Language comes from the default locale. When no RegionImpl is available, the event is
		// neither decorated nor sent, and protocolConnected is left unchanged.
		Language language = new Language(Locale.getDefault().getLanguage());
		RegionImpl regionImpl = ControllerAccess.getControllerImpl().getCurrentRegion();
		if(regionImpl != null){
		    event.setLanguage(language);
		    Region region = regionImpl.getRegion();
		    event.setRegion(region);
		    if (event.getEventType() == EventType.PROTOCOL_CONNECTION) {
		        if (event.getEventAction() == EventAction.START) {
		            protocolConnected = true;
	            } else if (event.getEventAction() == EventAction.STOP) {
	                protocolConnected = false;
	            }
		    }
		    // LAUNCHER_VISIBILITY events are sent here only when handleSessionEvent returns false,
		    // which happens only for a START that did not cancel a pending STOP.
		    if (event.getEventType() != EventType.LAUNCHER_VISIBILITY || !handleSessionEvent(event)) {
		        if (event.getEventType() == EventType.VIEW
		            || event.getEventType() == EventType.USER_ACTION) {
		            // With no recorded START there is no parent, so the event is dropped rather
		            // than sent without one.
		            if (recentEvents.isEmpty()) {
		                Log.w(TAG, "could not find parent for event of type " + event.getEventType());
		                return;
		            }
		            // The parent is the latest open START of any type, for example a
		            // LAUNCHER_VISIBILITY or an enclosing VIEW.
		            com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent parent = recentEvents.get(recentEvents.size() - 1);
		            switch (event.getEventAction()) {
		            case START:
		                event.setParentGroupId(parent.getGroupId());
		                event.setGroupId(UUID.randomUUID().toString());
		                recentEvents.add(event);
		                break;
		            case STOP:
		                event.setParentGroupId(parent.getGroupId());
		                // Removing the matching START also stops it from serving as a parent for
		                // later events.
		                com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent counterpart = findAndRemoveCounterpart(event);
		                if (counterpart != null) {
		                    event.setGroupId(counterpart.getGroupId());
		                    event.setParentGroupId(counterpart.getParentGroupId());
		                }
		                break;
		            case SINGULAR:
		                event.setParentGroupId(parent.getGroupId()); 
		                break;
                    default:
                        break;
		            }
		        }
	            if (analyticsClient != null) {
	               analyticsClient.sendEvent(event);
	            } else {
	                Log.w(TAG, "onAnalyticsCloudEvent: Event not sent, because the analytics client is not initialized correctly.");        
	            }
		    }
		}
	}

	/**
	 * Handles events that happen on the session level of an app. These are events with {@link EventType#LAUNCHER_VISIBILITY}.
	 * A {@link EventAction#STOP} event is sent after a delay of 1 second, linked to its counterpart. A {@link EventAction#START}
	 * event within that delay cancels the pending STOP event.
	 * @param event the session event
	 * @return true if the event has been handled, false if it should be dispatched.
	 */
	private boolean handleSessionEvent(final com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent event) {
		
		// A START whose cancel succeeds is swallowed, so the session continues under the earlier
		// START's groupId as if no STOP/START had happened.
		switch (event.getEventAction()) {
		case START:
			// wenn wir innerhalb der stopdelay sind
			if (pendingStopTask != null && !pendingStopTask.isCancelled() && 
					!pendingStopTask.isDone() && pendingStopTask.cancel(false)) {
				return true;
			}
			event.setGroupId(UUID.randomUUID().toString());
			recentEvents.add(event);
			return false;
		case STOP:
			// While a STOP is still pending, further STOPs are dropped.
			if (pendingStopTask != null && !pendingStopTask.isCancelled() && !pendingStopTask.isDone()) {
				// STOP/START sequenz wird übersprungen
				return true;
			}
			// STOP event danach senden, wenn es nicht gecancelt wurde
			pendingStopTask = scheduler.schedule(new Runnable() {

				@Override
				public void run() {
					// The counterpart is looked up when the delay expires, on the scheduler
					// thread, not when the STOP arrived.
					com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent counterpart = findAndRemoveCounterpart(event);
					if (counterpart != null) {
						event.setGroupId(counterpart.getGroupId());
					}
					analyticsClient.sendEvent(event);
				}
			}, 1000, TimeUnit.MILLISECONDS);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Looks up for an existing event with counterpart condition ({@link EventAction#START} for an event with {@link EventAction#STOP}
	 * and vice versa) and {@link EventType} of param and (if found) deletes it from the list.
	 * @param event the event whose counterpart is searched
	 * @return the removed counterpart, or null if none was found
	 */
	private com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent findAndRemoveCounterpart(com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent event) {
		com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent counterpart = null;
		EventAction eventAction = null;
		switch (event.getEventAction()) {
		case START:
			eventAction = EventAction.STOP;
			break;
		case STOP:
			eventAction = EventAction.START;
			break;
		default:
			// singular events do not have a counterpart
			return null;
		}

		// The first match in insertion order wins, so the oldest open START of that type is
		// paired.
		for (com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent item : recentEvents) {
			if (item.getEventAction() == eventAction && item.getEventType() == event.getEventType()) {
				counterpart = item;
				break;
			}
		}

		if (counterpart != null) {
			recentEvents.remove(counterpart);
		}
		return counterpart;
	}

	@Override
	public IBinder onBind(Intent intent) {
	    // Created on the first bind and reused by later binds, whichever binder type they get.
	    if (analyticsClient == null) {
            analyticsClient = new AnalyticsCloudClient(getApplicationContext());
            analyticsClient.startService();
        }
		if ("com.bosch.myspin.INTENT_ACTION_BIND_ANALYTICS_TRANSMITTER_SERVICE".equals(intent.getAction())) {
			return new AnalyticsBinder();
		}
		return new AnalyticsEventStub();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
	    // protocolConnected is static, so it is reset here to stop a stale connected state
	    // outliving the service.
	    protocolConnected = false;
	    if (analyticsClient != null) {
	    	analyticsClient = null;
	    }
		super.onDestroy();
	}
}
