/*
 * Validates app visibility START and STOP events. For an accepted START it first closes the last
 * still open visibility with a synthetic STOP. It then attaches the START to an open registration
 * of the same app id, creating a synthetic registration START through the parent rule when none is
 * open. All these calls see the same previousEvents list, and synthetic events only enter the
 * history once the engine stores the returned list.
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
 * Rule for app visibility events. Its parent rule is the {@link AppRegistrationRule}; it has no child rule.
 */
public class AppVisibilityRule extends AnalyticsEventRule {
    private static final DeepHmiLog.LogCategory analyticsLogCategory2 = DeepHmiLog.LogCategory.AnalyticsData;

    @Override
    public EventGroup getEventGroup() {
        return EventGroup.APP_VISIBILITY;
    }

    @Override
    public AnalyticsEventRule getParentRule() {
        return new AppRegistrationRule();
    }

    @Override
    public AnalyticsEventRule getChildRule() {
        return null;
    }

    @Override
    public Set<EventAction> getSupportedTypes() {
        return new HashSet<>(Arrays.asList(EventAction.START, EventAction.STOP));
    }

    @Override
    public List<AnalyticsEvent> processEvent(final AnalyticsEvent event, final List<AnalyticsEvent> previousEvents) {
        List<AnalyticsEvent> result = super.processEvent(event, previousEvents);

        // on stop, there is no parent to apply
        if (!result.isEmpty() && !EventAction.STOP.equals(event.getAction())) {
            // This is the last APP_VISIBILITY START whose group id has no matching STOP; a later
            // START that is already closed resets it to null.
            final AnalyticsEvent lastStart = findOpenStartEvent(previousEvents);
            if (lastStart != null) {
                DeepHmiLog.logDebug(analyticsLogCategory2,
                        "AnalyticsEventAppVisibilityRule/execute, will automatically create STOP event for still open START");

                AnalyticsEvent syntheticStopEvent = new AnalyticsEvent(getEventGroup(), EventAction.STOP,
                        lastStart.getSdkVersion());
                syntheticStopEvent.setAppId(lastStart.getAppId());
                syntheticStopEvent.setAppVersion(lastStart.getAppVersion());
                syntheticStopEvent.setCreated(event.getCreated());

                // For a STOP only the base processing runs, so this recursion goes one level deep.
                // If the synthetic STOP is rejected, the new START is dropped as well.
                final List<AnalyticsEvent> descendentStopEvents = processEvent(syntheticStopEvent, previousEvents);
                if (descendentStopEvents.size() == 0) {
                    DeepHmiLog.logDebug(analyticsLogCategory2,
                            "AnalyticsEventAppVisibilityRule/execute, "
                            + String.format("event: %s | STOP event for the previous visible app could not be created.", event));
                    return Collections.emptyList();
                }

                DeepHmiLog.logDebug(analyticsLogCategory2,
                        "AnalyticsEventAppVisibilityRule/execute, "
                        + String.format("event: %s | previous visible app group was closed (a STOP event was generated).", event));

                // The STOP is inserted at the front so that the previous app's STOP is stored and
                // sent before the new START.
                result.addAll(0, descendentStopEvents);
            }

            // With app id matching, only registrations of this app are counted, and an odd count
            // means that app's registration is still open.
            final String parentGroupId = findParentId(event, previousEvents, true);
            if (parentGroupId == null) {
                // no open parent found, open new parent
                DeepHmiLog.logDebug(analyticsLogCategory2,
                        "AnalyticsEventAppVisibilityRule/execute, "
                        + String.format("event: %s | no parent found for new visible app, generating a new parent).", event));

                final AnalyticsEvent appVisibilityRegisterEvent = new AnalyticsEvent(getParentRule().getEventGroup(), EventAction.START,
                        event.getSdkVersion());
                appVisibilityRegisterEvent.setAppId(event.getAppId());
                appVisibilityRegisterEvent.setCreated(event.getCreated());
                appVisibilityRegisterEvent.setAppVersion(event.getAppVersion());
                // The parent rule needs an open protocol connection. Without one it returns an
                // empty list, and the whole result, including any synthetic STOP, is discarded.
                final List<AnalyticsEvent> appVisibilityEvents = getParentRule().processEvent(appVisibilityRegisterEvent, previousEvents);
                if (appVisibilityEvents.isEmpty()) {
                    return Collections.emptyList();
                }
                result.addAll(appVisibilityEvents);

                // The base rule assigned this group id to the synthetic START while the parent
                // rule processed it.
                event.setParentGroupId(appVisibilityRegisterEvent.getGroupId());
            } else {
                // parent found (the registration), use its ID
                event.setParentGroupId(parentGroupId);
            }
        }

        return result;
    }
}
