/*
 * Handles protocol connection START and STOP events, the top of the rule chain, with only the base
 * rule's checks. A START gets no parent, since getParentRule returns null. A STOP closes the
 * connection group and, through the AppRegistrationRule child, can emit synthetic STOPs for
 * registrations that are still open under it.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serverimpl.service.analytics.AnalyticsEvent;
import com.bosch.myspin.serverimpl.service.analytics.EventAction;
import com.bosch.myspin.serverimpl.service.analytics.EventGroup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rule for protocol connection events. It has no parent rule; its child rule is the {@link AppRegistrationRule}.
 */
public class ProtocolConnectionRule extends AnalyticsEventRule {
    @Override
    public EventGroup getEventGroup() {
        return EventGroup.PROTOCOL_CONNECTION;
    }

    @Override
    public AnalyticsEventRule getParentRule() {
        return null;
    }

    @Override
    public AnalyticsEventRule getChildRule() {
        return new AppRegistrationRule();
    }

    @Override
    public Set<EventAction> getSupportedTypes() {
        return new HashSet<>(Arrays.asList(EventAction.START, EventAction.STOP));
    }

    @Override
    public List<AnalyticsEvent> processEvent(AnalyticsEvent event, List<AnalyticsEvent> previousEvents) {
        return super.processEvent(event, previousEvents);
    }
}
