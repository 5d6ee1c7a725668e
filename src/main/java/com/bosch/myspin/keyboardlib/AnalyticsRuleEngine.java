/*
 * Routes each incoming analytics event to the rule registered for its event group, stores every
 * event the rule returns in a shared history and forwards each one to the listener. The history is
 * what the rules see as earlier events: the base rule sorts it in place by creation time on each
 * call. It is emptied after an accepted PROTOCOL_CONNECTION STOP, so the next connection starts
 * from an empty history. Rules must be added with addRules before addEvent is called, because an
 * event whose group has no rule makes addEvent throw.
 */
package com.bosch.myspin.keyboardlib;

import android.os.RemoteException;

import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEvent;
import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEventService;
import com.bosch.myspin.serverimpl.service.analytics.EventAction;
import com.bosch.myspin.serverimpl.service.analytics.EventGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnalyticsRuleEngine {

    private static final DeepHmiLog.LogCategory analyticsLogCategory = DeepHmiLog.LogCategory.AnalyticsData;
    private AnalyticsEventService listener;

    private List<AnalyticsEvent> events;
    private Set<AnalyticsEventRule> rules;

    public AnalyticsRuleEngine(final AnalyticsEventService listener) {
        DeepHmiLog.logDebug(analyticsLogCategory,
                "AnalyticsRuleEngine/init, New engine is being created.");

        this.events = new ArrayList<>();
        this.rules = new HashSet<>();
        this.listener = listener;
    }

    /**
     * Adds an analytics event to the current state of the rule engine's events.
     * After passing it through the rules the result is stored locally and could be sent to the server.
     * @param event the event to process.
     * @return true if the event was processable and was added/sent to analytics
     */
    public synchronized boolean addEvent(final AnalyticsEvent event) throws RemoteException {
        DeepHmiLog.logDebug(analyticsLogCategory,
                "AnalyticsRuleEngine/addAnalyticsEvent, " + String.format("event: %s", event));
        boolean success = false;
        AnalyticsEventRule matchingRule = findRule(event.getEventGroup());
        if (matchingRule != null) {
            // The rule may set the event's group and parent ids and may return synthetic events
            // around it; an empty list means the event was dropped and nothing is stored or sent.
            List<AnalyticsEvent> analyticsEvents = matchingRule.processEvent(event, events);
            for (AnalyticsEvent processedEvent : analyticsEvents) {
                events.add(processedEvent);
                if (listener != null) {
                    DeepHmiLog.logDebug(analyticsLogCategory,
                            "AnalyticsRuleEngine/addAnalyticsEvent, send event: " + processedEvent.getEventGroup()
                                    + "/" + processedEvent.getAction() + " app: " + processedEvent.getAppId() + " to analytics");
                    // If sendEvent throws RemoteException, the rest of this batch is neither
                    // stored nor sent, and the history is not cleared.
                    listener.sendEvent(processedEvent);
                }
            }
            if (!analyticsEvents.isEmpty() && isConnectionStop(event)) {
                events.clear();
            }

            success = !analyticsEvents.isEmpty();
        }
        return success;
    }

    private boolean isConnectionStop(final AnalyticsEvent event) {
        return event.getEventGroup() == EventGroup.PROTOCOL_CONNECTION
                && event.getAction() == EventAction.STOP;
    }

    public void addRules(final AnalyticsEventRule... rulesArray) {
        rules.addAll(Arrays.asList(rulesArray));
    }

    /**
     * Returns the first rule whose group matches. Because rules is a HashSet, it is not defined
     * which rule is returned when two rules share a group.
     */
    private AnalyticsEventRule findRule(EventGroup group) throws IllegalStateException {
        for (AnalyticsEventRule rule : rules) {
            if (rule.getEventGroup().equals(group)) {
                return rule;
            }
        }
        throw new IllegalStateException("Could not find a rule for the given event group: " + group);
    }
}
