package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEvent;
import com.bosch.myspin.serverimpl.service.analytics.EventAction;
import com.bosch.myspin.serverimpl.service.analytics.EventGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Base class of a chain of rules, one per EventGroup. It checks that START and STOP alternate,
 * assigns group ids and closes open children with synthetic STOPs.
 */
public abstract class AnalyticsEventRule {

    private static final DeepHmiLog.LogCategory analyticsLogCategory = DeepHmiLog.LogCategory.AnalyticsData;

    /**
     * Verifies the event passed, including the passed previous events and
     * returns the events that could be sent to the analytics server.
     * The previous events are sorted by their creation time.
     * @param currentEvent event to be added
     * @param previousEvents the previous events that are locally stored
     * @return a list of events that should be sent to the server. If the passed event is invalid it can return
     * an empty unmodifiable list.
     */
    public List<AnalyticsEvent> processEvent(AnalyticsEvent currentEvent, final List<AnalyticsEvent> previousEvents) {
        List<AnalyticsEvent> events = new ArrayList<>();
        // Sorts the caller's list in place, so the caller's stored history is reordered too. Every
        // stored event needs a creation time.
        Collections.sort(previousEvents, new EventTimeComparator());

        // Only fresh events are accepted: no group or parent id yet, a supported action and a
        // creation time. Anything else is dropped.
        if (currentEvent.getGroupId() == null && currentEvent.getParentGroupId() == null && getSupportedTypes().contains(currentEvent.getAction())
                && currentEvent.getCreated() != null) {
            // must not have groupId or parent event; must be based on a valid rule
            AnalyticsEvent existingStart = null;
            int openStarts = 0;
            int allStops = 0;

            // find existing events for given action
            AnalyticsEvent existingStop = null;
            // The list is in time order, so existingStart and existingStop end up as the latest
            // START and STOP of this group.
            for (AnalyticsEvent previous : previousEvents) {
                if (previous.isSameEventGroup(currentEvent)) {
                    if (EventAction.START.equals(previous.getAction())) {
                        openStarts++;
                        existingStart = previous;
                    } else if (EventAction.STOP.equals(previous.getAction())) {
                        allStops++;
                        existingStop = previous;
                    }
                }
            }

            if (EventAction.START.equals(currentEvent.getAction())) {
                // Unequal counts mean a START is still open. For example, 2 STARTs and 1 STOP drop
                // a new START.
                if (openStarts != allStops) {
                    // already a START exists, which must not happen
                    DeepHmiLog.logDebug(analyticsLogCategory,
                            String.format("AnalyticsEventRule/execute, event: %s | open START for event already exists, dropping event",
                                    currentEvent));
                    return Collections.emptyList();
                }
                if (existingStop != null && currentEvent.getCreated().before(existingStop.getCreated())) {
                    // is before previous STOP
                    DeepHmiLog.logDebug(analyticsLogCategory,
                            String.format("AnalyticsEventRule/execute, event: %s | before last STOP, dropping event",
                                    currentEvent));
                    return Collections.emptyList();
                }
                // Each START opens a new group with a random id. The matching STOP later inherits
                // it.
                currentEvent.setGroupId(UUID.randomUUID().toString());
            }

            if (EventAction.STOP.equals(currentEvent.getAction())) {
                // A STOP needs more STARTs than STOPs. For example, 1 START and 1 STOP leave
                // nothing to close.
                if (openStarts <= allStops) {
                    DeepHmiLog.logDebug(analyticsLogCategory,
                            String.format("AnalyticsEventRule/execute, event: %s | no open START found, dropping event",
                                    currentEvent));
                    return Collections.emptyList();
                }
                // existingStart is non-null here because openStarts is above 0.
                if (currentEvent.getCreated().before(existingStart.getCreated())) {
                    //is before START
                    DeepHmiLog.logDebug(analyticsLogCategory,
                            String.format("AnalyticsEventRule/execute, event: %s | before last START, dropping event",
                                    currentEvent));
                    return Collections.emptyList();
                }
                // The STOP joins the latest START's group and keeps its parent link.
                currentEvent.setGroupId(existingStart.getGroupId());
                currentEvent.setParentGroupId(existingStart.getParentGroupId());
            }

            // Synthetic child STOPs are placed before the event itself in the result.
            events.addAll(createStopEvents(currentEvent, previousEvents));

            events.add(currentEvent);
        } else {
            DeepHmiLog.logDebug(analyticsLogCategory,
                    String.format("AnalyticsEventRule/execute, event: %s | has invalid parameter, dropping event",
                            currentEvent));
            return Collections.emptyList();
        }

        return events;
    }

    /**
     * Creates synthetic STOP events for the still open child groups of the given event and passes them
     * through the child rule.
     * @param closingEvent the event to be closed
     * @param previousEvents the previous events
     * @return the events produced by the child rule for the synthetic STOP events
     */
    public List<AnalyticsEvent> createStopEvents(AnalyticsEvent closingEvent, List<AnalyticsEvent> previousEvents) {
        // Previous events are walked in time order. Each child START is collected, and a later
        // child STOP with the same group id removes it. What remains is still open.
        List<AnalyticsEvent> result = new ArrayList<>();

        List<AnalyticsEvent> synthicticEvents = new ArrayList<>();
        // look for open START children, close them
        for (AnalyticsEvent startEvent : previousEvents) {
            if (startEvent.isChildOf(closingEvent)) {
                if (EventAction.START.equals(startEvent.getAction())) {
                    synthicticEvents.add(startEvent);
                }
                if (EventAction.STOP.equals(startEvent.getAction())) {
                    List<AnalyticsEvent> eventsToRemove = new ArrayList<>();
                    for (AnalyticsEvent synthicticEvent : synthicticEvents) {
                        if (synthicticEvent.getGroupId().equals(startEvent.getGroupId())) {
                            eventsToRemove.add(synthicticEvent);
                        }
                    }
                    synthicticEvents.removeAll(eventsToRemove);
                }
            }
        }

        for (AnalyticsEvent start : synthicticEvents) {
            final AnalyticsEvent syntheticStopEvent = new AnalyticsEvent(start.getEventGroup(), EventAction.STOP,
                    start.getSdkVersion());
            syntheticStopEvent.setAppId(start.getAppId());
            syntheticStopEvent.setAppVersion(start.getAppVersion());
            // Synthetic STOPs take the closing event's time.
            syntheticStopEvent.setCreated(closingEvent.getCreated());

            // create STOP for the child events
            AnalyticsEventRule childRule = getChildRule();
            if (childRule != null) {
                // The child rule may reject the STOP and return nothing. Its own createStopEvents
                // closes the next level down.
                result.addAll(childRule.processEvent(syntheticStopEvent, previousEvents));
            }
        }

        return result;
    }

    public abstract EventGroup getEventGroup();

    public abstract AnalyticsEventRule getParentRule();

    public abstract Set<EventAction> getSupportedTypes();

    public abstract AnalyticsEventRule getChildRule();

    /**
     * Each START of this group resets the answer, so only the last START decides. A START with a
     * null group id never matches a STOP, so it counts as open.
     */
    public AnalyticsEvent findOpenStartEvent(final List<AnalyticsEvent> events) {
        // the last START of this rule's group decides: it is returned if no STOP closes it
        boolean stopFound = false;
        AnalyticsEvent openStart = null;

        for (final AnalyticsEvent event : events) {
            if (event.getEventGroup() == this.getEventGroup() && event.getAction() == EventAction.START) {
                stopFound = false;

                for (final AnalyticsEvent eventCandidate : events) {
                    if (eventCandidate.getAction() == EventAction.STOP
                            && eventCandidate.getGroupId() != null && event.getGroupId() != null
                            && eventCandidate.getGroupId().equals(event.getGroupId())) {
                        stopFound = true;
                        break;
                    }
                }

                if (stopFound == false) {
                    openStart = event;
                } else {
                    openStart = null;
                }
            }
        }
        return openStart;
    }

    /**
     * Tries to find the parent to add to the event.
     * @param event the event that is about to be added
     * @param previousEvents the previous events
     * @param matchAppId true if AppID matcher should be used to find the parent
     * @return the ID if one can be found that is not closed. Null if all are closed or
     * other parent constellation
     */
    protected String findParentId(final AnalyticsEvent event, final List<AnalyticsEvent> previousEvents,
                                  boolean matchAppId) {
        // A STOP never gets a parent id here, and neither does an event whose rule has no parent
        // rule.
        String id = null;
        if (event.getAction() != EventAction.STOP) {

            int nrOfOpenIds = 0;
            for (final AnalyticsEvent candidate : previousEvents) {
                if (this.getParentRule() != null && candidate.getEventGroup() == this.getParentRule().getEventGroup()) {

                    if (matchAppId) {
                        if (candidate.getAppId().equals(event.getAppId())) {
                            nrOfOpenIds++;
                            id = candidate.getGroupId();
                        }
                    } else {
                        nrOfOpenIds++;
                        id = candidate.getGroupId();
                    }
                }
            }
            // Parent STARTs and STOPs are counted together, so an odd count means the last parent
            // START is unclosed. For example, START, STOP, START gives 3 and returns the third's
            // group id.
            if (nrOfOpenIds % 2 == 0) {
                id = null;
            }
        }

        return id;
    }

    /**
     * Orders events by creation time, oldest first.
     */
    private static class EventTimeComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return compareTimestamps((AnalyticsEvent) obj1, (AnalyticsEvent) obj2);
        }

        public int compareTimestamps(AnalyticsEvent event1, AnalyticsEvent event2) {
            return event1.getCreated().compareTo(event2.getCreated());
        }
    }
}
