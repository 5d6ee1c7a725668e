/*
 * Stores analytics events and their properties, and each public method reaches the database only
 * through a Callable handed to performOnDatabase, which reports the result or exception to a
 * ResultCallback. Events are linked to properties by the eventId column, so each delete of events
 * is followed by a delete of the matching properties. queryEventGroups buckets events by SDK
 * version, app id and app version, then by groupId, deleting groups it judges not sendable and
 * loading properties for the rest. fetchPendingData builds on it to fill an AnalyticsRequest, and
 * createStopEvents closes lone START events so that later grouping can pair them.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.PersistenceService;
import com.bosch.myspin.keyboardlib.PersistenceHandler;
import com.bosch.myspin.keyboardlib.ResultCallback;
import com.bosch.myspin.keyboardlib.AnalyticsRequest;
import com.bosch.myspin.keyboardlib.ClientEvents;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventProperty;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventAction;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implementation of the {@link PersistenceHandler} for {@link
 * AnalyticsDatabaseOpenHelper}.
 *
 */
public class AnalyticsPersistenceHandler extends
        PersistenceHandler<AnalyticsDatabaseOpenHelper> {

    private static final Logger log = LoggerFactory
            .getLogger("AnalyticsPersistenceHandler");

    private Dao<AnalyticsEvent, Long> analyticsDao;
    private Dao<AnalyticsEventProperty, Long> eventPropertiesDao;

    /**
     * Creates a new instance
     *
     * @param userService the service using this handler
     */
    public AnalyticsPersistenceHandler(PersistenceService userService) {
        super(AnalyticsDatabaseOpenHelper.class, userService);
        // Both DAOs come from the helper the base class created; either may be null if the
        // helper's lookup failed.
        this.analyticsDao = ((AnalyticsDatabaseOpenHelper) databaseHelper)
                .getDaoAnalytics();
        this.eventPropertiesDao = ((AnalyticsDatabaseOpenHelper) databaseHelper)
                .getDaoEventProperties();
    }

    /**
     * Saves an Event and its properties.
     *
     * @param event    Event to be saved.
     * @param callback Callback when the event is saved.
     */
    public void saveEvent(final AnalyticsEvent event,
                          final ResultCallback<AnalyticsEvent> callback) {
        performOnDatabase(new Callable<AnalyticsEvent>() {
            @Override
            public AnalyticsEvent call() throws Exception {
                // Inserting the event before its properties lets each property take the event's id
                // as its eventId.
                analyticsDao.create(event);
                for (AnalyticsEventProperty data : event.getProperties()) {
                    data.setEventId(event.getEventId());
                    eventPropertiesDao.create(data);
                }
                return event;
            }
        }, callback);
    }

    public void deleteEvents(final Set<Long> eventIds,
                             final ResultCallback<Set<Long>> callback) {
        performOnDatabase(new Callable<Set<Long>>() {
            @Override
            public Set<Long> call() throws Exception {
                // Copied into a list so it can be sliced; the caller's set itself is returned
                // unchanged.
                List<Long> idsLst = new ArrayList<Long>(eventIds);
                while (true) {
                    // Take the largest chunk of the whole list with the maximum
                    // size of 999 elements.
                    List<Long> chunk = idsLst.subList(0,
                            idsLst.size() > 999 ? 999 : idsLst.size());
                    // Each pass deletes at most 999 ids, keeping every IN list within SQLite's
                    // default limit of 999 bound parameters. For 2500 ids the passes take 999, 999
                    // and 502. An empty input set gives one pass with an empty chunk and then
                    // stops.
                    analyticsDao.deleteIds(chunk);
                    // Skipping the property delete for an empty chunk avoids building an IN clause
                    // with no values.
                    if (!chunk.isEmpty()) {
                        DeleteBuilder<AnalyticsEventProperty, Long> propDelete = eventPropertiesDao
                                .deleteBuilder();
                        propDelete.where().in("eventId", chunk);
                        eventPropertiesDao.delete(propDelete.prepare());
                    }
                    // Delete the chunk that was just deleted
                    // from the original list.
                    idsLst.removeAll(chunk);
                    if (idsLst.isEmpty()) {
                        break;
                    }
                }

                // Returns the ids as passed in, whether or not rows existed for them.
                return eventIds;
            }
        }, callback);
    }

    public void deleteOldEvents(ResultCallback<Boolean> callback) {
        performOnDatabase(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                Calendar maxAge = Calendar.getInstance();
                // The cutoff is 30 calendar days before now; events with a timestamp at or before
                // it are removed.
                maxAge.add(Calendar.DATE, -30);

                PreparedQuery<AnalyticsEvent> query = analyticsDao
                        .queryBuilder().where()
                        .le("timestamp", maxAge.getTimeInMillis()).prepare();
                List<AnalyticsEvent> outdatedEvents = analyticsDao
                        .query(query);
                // Events are deleted first, then their properties, one event at a time, using the
                // ids still held in memory.
                analyticsDao.delete(outdatedEvents);
                for (AnalyticsEvent ev : outdatedEvents) {
                    List<AnalyticsEventProperty> evprops = eventPropertiesDao
                            .queryForEq("eventId", ev.getEventId());
                    eventPropertiesDao.delete(evprops);
                }
                // True only when at least one outdated event was found.
                return outdatedEvents.size() > 0;
            }
        }, callback);
    }

    public void queryEventGroups(
            final ResultCallback<List<EventGroup>> callback) {

        performOnDatabase(new Callable<List<EventGroup>>() {

            @Override
            public List<EventGroup> call() throws Exception {
                List<EventGroup> eventGroups = new ArrayList<EventGroup>();
                // Grouping on the three columns yields one representative row per distinct
                // combination of SDK version, app id and app version; only those three fields of
                // each row are used.
                PreparedQuery<AnalyticsEvent> query = analyticsDao
                        .queryBuilder().groupBy("sdkVersion")
                        .groupBy("appId").groupBy("appVersion").prepare();
                List<AnalyticsEvent> result = analyticsDao.query(query);

                for (AnalyticsEvent group : result) {
                    EventGroup eventGroup = new EventGroup();
                    eventGroup.setSdkVersion(group.getSdkVersion());
                    eventGroup.setAppId(group.getAppId());
                    eventGroup.setAppVersion(group.getAppVersion());

                    // Within one bucket, grouping by groupId gives one row per group, whose
                    // groupId is then used to fetch every event of that group.
                    PreparedQuery<AnalyticsEvent> prepQuery = analyticsDao
                            .queryBuilder().groupBy("groupId").where()
                            .eq("sdkVersion", group.getSdkVersion()).and()
                            .eq("appId", group.getAppId()).and()
                            .eq("appVersion", group.getAppVersion()).prepare();

                    List<AnalyticsEvent> events = analyticsDao
                            .query(prepQuery);

                    for (AnalyticsEvent event : events) {
                        PreparedQuery<AnalyticsEvent> prepQuery2 = analyticsDao
                                .queryBuilder()
                                .where()
                                .eq("sdkVersion",
                                        event.getSdkVersion())
                                .and()
                                .eq("appId", event.getAppId())
                                .and()
                                .eq("appVersion", event.getAppVersion())
                                .and()
                                .eq("groupId",
                                        event.getGroupId()).prepare();
                        List<AnalyticsEvent> groupEvents = analyticsDao
                                .query(prepQuery2);

                        boolean deleteGroupEvents = false;

                        // Decides per group whether to send it or delete it. With no events the
                        // group is skipped. With one event it is kept if that event is SINGULAR,
                        // otherwise it is left in the database, for example a START still waiting
                        // for its STOP. With two events of differing non-SINGULAR actions, such as
                        // START and STOP, the group is kept. Two events with the same action, or
                        // two where either is SINGULAR, are deleted, and three or more are always
                        // deleted.
                        switch (groupEvents.size()) {
                            case 0:
                                continue;

                            case 1:
                                if (groupEvents.get(0).getEventAction()
                                        .equals(EventAction.SINGULAR)) {
                                    deleteGroupEvents = false;
                                } else {
                                    // continue leaves the group in the database and adds nothing
                                    // from it to the result.
                                    continue;
                                }

                                break;

                            case 2:
                                if (groupEvents
                                        .get(0)
                                        .getEventAction()
                                        .equals(groupEvents.get(1)
                                                .getEventAction())) {
                                    deleteGroupEvents = true;
                                } else if (groupEvents
                                        .get(0)
                                        .getEventAction()
                                        .equals(EventAction.SINGULAR)) {
                                    deleteGroupEvents = true;
                                } else if (groupEvents
                                        .get(1)
                                        .getEventAction()
                                        .equals(EventAction.SINGULAR)) {
                                    deleteGroupEvents = true;
                                } else {
                                    deleteGroupEvents = false;
                                }

                                break;

                            default:
                                deleteGroupEvents = true;
                                break;
                        }

                        // When deleting, the events go first and then their properties, looked up
                        // per event by eventId.
                        if (deleteGroupEvents) {
                            // delete events
                            analyticsDao.delete(groupEvents);
                            for (AnalyticsEvent e : groupEvents) {
                                eventPropertiesDao
                                        .delete(eventPropertiesDao
                                                .queryForEq(
                                                        "eventId",
                                                        e.getEventId()));
                            }
                        } else {
                            // Keep the group's events and load their properties
                            for (AnalyticsEvent e : groupEvents) {
                                e.setProperties(eventPropertiesDao
                                        .queryForEq(
                                                "eventId",
                                                e.getEventId()));
                            }
                            // Kept events carry their loaded properties into the group, where the
                            // converter later turns them into key/value maps.
                            eventGroup.getEvents().addAll(groupEvents);
                        }
                    }

                    // A bucket whose groups were all skipped or deleted is left out of the result.
                    if (eventGroup.getEvents() != null
                            && eventGroup.getEvents().size() > 0) {
                        eventGroups.add(eventGroup);
                    }
                }

                return eventGroups;
            }
        }, callback);
    }

    /**
     * Creates artificial STOP events for incomplete events (i.e. the START):
     * <ul>
     * <li>Are queried from the db.</li>
     * <li>An event with the same attributes is created, except the event action
     * (START => STOP)</li>
     * </ul>
     */
    public void createStopEvents(final long sessionEndTimestamp,
                                 final ResultCallback<List<AnalyticsEvent>> callback) {
        performOnDatabase(new Callable<List<AnalyticsEvent>>() {
            @Override
            public List<AnalyticsEvent> call() throws SQLException {
                // The WHERE filter runs before grouping, so count(*) = 1 counts only the
                // non-SINGULAR events of a group. A group with one START plus any number of
                // SINGULAR events still matches.
                List<AnalyticsEvent> unmatchedEvents =
                        analyticsDao.queryBuilder().groupBy("groupId").having("count(*) = 1").where()
                                .not().eq("eventAction", EventAction.SINGULAR).query();

                for (AnalyticsEvent event : unmatchedEvents) {
                    // Only START events get a partner; any other unmatched action is logged and
                    // left as it is.
                    if (event.getEventAction().equals(EventAction.START)) {
                        AnalyticsEvent stopEvent = new AnalyticsEvent(event.getAppId(),
                                event.getAppVersion(), event.getEventType(),
                                EventAction.STOP, event.getSdkVersion(), event.getGroupId());

                        stopEvent.setLauncherId(event.getLauncherId());
                        stopEvent.setLauncherVersion(event.getLauncherVersion());
                        stopEvent.setParentGroupId(event.getParentGroupId());
                        stopEvent.setCloudSdkVersion(event.getCloudSdkVersion());

                        // the stop-event is "created" after the start-event
                        long artificialStopTime = Math.max(sessionEndTimestamp, event.getTimestamp());
                        // Taking the later of the session end and the START time keeps the STOP
                        // from predating its START; for example, a session end of 1000 and a START
                        // at 1500 give a STOP at 1500.
                        Calendar time = Calendar.getInstance();
                        time.setTimeInMillis(artificialStopTime);

                        stopEvent.setTimestamp(time);

                        stopEvent.setLanguage(event.getLanguage());
                        stopEvent.setRegion(event.getRegion());
                        log.debug("Creating artificial {}", stopEvent);
                        // The artificial STOP is inserted without properties.
                        analyticsDao.create(stopEvent);
                    } else {
                        log.warn("Event was not a START event, ignoring {}", event);
                    }
                }
                // The returned list holds the original unmatched events, not the STOP events
                // created from them.
                return unmatchedEvents;
            }
        }, callback);
    }


    /**
     * Collects database entries grouped by event group, adds them as {@link ClientEvents} to the
     * given request and returns the ids of the added events.
     *
     * @param data     Request the client events are added to.
     * @param eventIds Ids of events to leave out.
     * @param callback Callback to be called when the operation is finished.
     */
    public void fetchPendingData(final AnalyticsRequest data, final Set<Long> eventIds,
                                 final ResultCallback<List<Long>> callback) {
        // Wraps the caller's callback so the grouped events can be filtered and converted before
        // ids are reported; errors from the query are passed through unchanged.
        final ResultCallback<List<EventGroup>> dbQueryCallback = new ResultCallback<List<EventGroup>>() {
            @Override
            public void onSuccess(final List<EventGroup> eventGroups) {
                List<Long> ids = new ArrayList<Long>();

                for (EventGroup eventGroup : eventGroups) {
                    // remove events whose ids are in the given set from the eventGroup
                    Iterator<AnalyticsEvent> iterator = eventGroup.getEvents().iterator();
                    while (iterator.hasNext()) {
                        AnalyticsEvent event = iterator.next();
                        // Events whose ids are in the given set are dropped from the group's list
                        // before conversion, so they are neither sent nor reported.
                        if (eventIds.contains(event.getEventId())) {
                            eventGroup.getEventIds().remove(event.getEventId());
                            iterator.remove();
                        }
                    }

                    // Groups left empty are skipped, which also keeps convertEvents from rejecting
                    // an empty list.
                    if (!eventGroup.getEvents().isEmpty()) {
                        final ClientEvents clientEvents = EventConverter.convertEvents(eventGroup.getEvents());
                        data.getClientEvents().add(clientEvents);
                        // The ids are read from the events still in the group after filtering, so
                        // each reported id belongs to an event added to the request.
                        ids.addAll(eventGroup.getEventIds());
                    }
                }

                callback.onSuccess(ids);
            }

            @Override
            public void onError(Exception exception) {
                log.debug("Error loading client events: " + exception.getLocalizedMessage(), exception);
                callback.onError(exception);
            }
        };

        // The query deletes unsendable groups as a side effect, so fetching pending data also
        // prunes the database.
        queryEventGroups(dbQueryCallback);
    }
}
