/*
 * Validates app registration START and STOP events and attaches each accepted START to the
 * protocol connection that is still open. The base rule assigns group ids and closes any still
 * open visibility children through the child rule. This rule then drops a START when no open
 * connection can be found.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEvent;
import com.bosch.myspin.serverimpl.service.analytics.EventAction;
import com.bosch.myspin.serverimpl.service.analytics.EventGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rule for app registration events. Its parent rule is the {@link ProtocolConnectionRule},
 * its child rule the {@link AppVisibilityRule}.
 */
public class AppRegistrationRule extends AnalyticsEventRule {
    @Override
    public EventGroup getEventGroup() {
        return EventGroup.APP_REGISTRATION;
    }

    @Override
    public AnalyticsEventRule getParentRule() {
        return new ProtocolConnectionRule();
    }

    @Override
    public AnalyticsEventRule getChildRule() {
        return new AppVisibilityRule();
    }

    @Override
    public Set<EventAction> getSupportedTypes() {
        return new HashSet<>(Arrays.asList(EventAction.START, EventAction.STOP));
    }

    @Override
    public List<AnalyticsEvent> processEvent(final AnalyticsEvent event, final List<AnalyticsEvent> previousEvents) {
        List<AnalyticsEvent> eventsToSend = super.processEvent(event, previousEvents);

        // on stop, there is no parent to apply
        if (!eventsToSend.isEmpty() && !EventAction.STOP.equals(event.getAction())) {
            // Counts all earlier PROTOCOL_CONNECTION events, of any app. An odd count is taken as
            // an open connection, and the last one's group id is used: START(g1) alone gives 1 and
            // parent g1, while START then STOP gives 2 and no parent.
            final String parentGroupId = findParentId(event, previousEvents, false);
            event.setParentGroupId(parentGroupId);

            if (parentGroupId == null) {
                DeepHmiLog.logDebug(DeepHmiLog.LogCategory.AnalyticsData,
                        "AnalyticsEventAppRegistrationRule/execute, "
                        + String.format("event: %s | parent could not be found, dropping event.", event));
                eventsToSend = Collections.emptyList();
            }
        }
        return eventsToSend;
    }
}
