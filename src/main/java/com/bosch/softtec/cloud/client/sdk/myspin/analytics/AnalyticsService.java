/*
 * Stores analytics events locally and sends them to the cloud in batches, as a live service that
 * is attached and detached. attach() creates the database handler, the uploader and a
 * single-thread scheduler, tracks the configured start event and starts a heartbeat. track() saves
 * events and schedules one delayed flush. A flush reads pending rows into an AnalyticsRequest,
 * marks their ids as in flight and enqueues them. upload() sends a batch, writeToBuffer handles a
 * serialized AnalyticsResponse and writeToStream a ProtocolException, and both release the ids.
 * When the config is disabled, track() stores nothing and no uploads run.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

import android.content.Context;

import com.bosch.myspin.keyboardlib.ThriftSerializer;
import com.bosch.myspin.keyboardlib.ChannelException;
import com.bosch.myspin.keyboardlib.CloudConfigurationException;
import com.bosch.myspin.keyboardlib.ProtocolException;
import com.bosch.myspin.keyboardlib.CloudAuthException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.NamedThreadFactory;
import com.bosch.myspin.keyboardlib.PersistenceService;
import com.bosch.myspin.keyboardlib.ThriftRequest;
import com.bosch.myspin.keyboardlib.ResultCallback;
import com.bosch.myspin.keyboardlib.AbstractLiveService;
import com.bosch.myspin.keyboardlib.CloudService;
import org.apache.thrift.TException;
import com.bosch.myspin.keyboardlib.AnalyticsRequest;
import com.bosch.myspin.keyboardlib.AnalyticsResponse;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal.AnalyticsPersistenceHandler;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal.AnalyticsUploader;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal.EventSink;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal.HeartbeatTask;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal.PendingAnalyticsData;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal.PendingDataWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsService extends AbstractLiveService implements PersistenceService, AnalyticsTracker,
        EventSink {

    private static final Logger log = LoggerFactory.getLogger("AnalyticsService");

    /**
     * Delay in milliseconds before pending events are uploaded after a new event was saved.
     */
    public static long scheduleDelay = 10000;

    /**
     * Ids of events already handed to the uploader that have not yet been answered; fetches skip
     * them so a batch is not sent twice. Backed by ConcurrentHashMap so that callbacks and
     * scheduler tasks can change it without extra locking.
     */
    private final Set<Long> inFlightEventIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    private AnalyticsConfig config;
    private AnalyticsPersistenceHandler eventDatabase;
    private AnalyticsUploader uploader;
    private ScheduledExecutorService scheduler;

    /**
     * The last delayed flush, volatile so the save callback sees the latest future. A new flush is
     * scheduled only when none is pending, so many track() calls within scheduleDelay lead to one
     * upload.
     */
    private volatile Future scheduledFlush;

    public AnalyticsService(AnalyticsConfig config) throws CloudConfigurationException {
        // Fails early when the region is null, so the next line can dereference it.
        config.validate();
        this.config = config;
        requestBuilder.setRegion(this.config.getRegion().getIsoCode());
    }

    @Override
    public void attach(CloudService serviceConfig) {
        super.attach(serviceConfig);

        // The inherited region field that track() copies into events that have none.
        this.region = this.config.getRegion();
        // Clears ids left over from an earlier attach, so events whose upload was cut off can be
        // fetched again.
        this.inFlightEventIds.clear();
        eventDatabase = new AnalyticsPersistenceHandler(this);
        uploader = new AnalyticsUploader(this, serviceConfig.getContext());

        if (config.isEnabled()) {
            this.uploader.start();
            this.scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory
                    ("AnalyticsService:Scheduler"));

            // Order matters: cleanUp() reads config.getEvent() to raise lastBeat, so it has to run
            // before that event is tracked and cleared; track() also needs the scheduler to exist
            // for its save callback.
            cleanUp();
            track(config.getEvent());
            // Clearing the start event keeps a later attach from tracking it again.
            config.setEvent(null);

            // Sends anything left from earlier sessions right away instead of waiting for a new
            // event.
            uploadPendingEvents();

            // The heartbeat first runs after 3 seconds, then with getMaxEvents() seconds between
            // runs (10 by default).
            scheduler.scheduleWithFixedDelay(new HeartbeatTask(serviceConfig), 3, config.getMaxEvents(), TimeUnit
                    .SECONDS);
        }
    }

    @Override
    public void detach() {
        // stop the scheduler and the uploader
        if (config.isEnabled()) {

            // Gives a running flush up to one second to finish, then cancels the rest; the
            // returned list holds queued tasks that never started.
            scheduler.shutdown();
            List<Runnable> remainingThreads = Collections.emptyList();
            try {
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    remainingThreads = scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                remainingThreads = scheduler.shutdownNow();
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }

            if (!remainingThreads.isEmpty()) {
                log.debug("{} remaining threads couldn't be stopped.", remainingThreads.size());
            }

            uploader.stop();
        }

        // close database handler
        eventDatabase.shutdown();
    }

    /**
     * Saves an analytics event to the persistence store.
     *
     * @param event the analytics event
     */
    @Override
    public void track(AnalyticsEvent event) throws IllegalStateException {
        // Runs before the enabled and null checks, so it applies to every call, including calls
        // with tracking disabled.
        ensureActive();

        if (config.isEnabled() && event != null) {
            // Only null fields are filled, so values set by the caller win; launcherId takes the
            // inherited country field and launcherVersion the variant field.
            if (event.getLauncherId() == null) {
                event.setLauncherId(country);
            }

            if (event.getLauncherVersion() == null) {
                event.setLauncherVersion(variant);
            }

            if (event.getCloudSdkVersion() == null) {
                event.setCloudSdkVersion(cloudService.getDeviceId());
            }

            if (event.getLanguage() == null) {
                event.setLanguage(getLanguage());
            }

            if (event.getRegion() == null) {
                event.setRegion(region);
            }

            // Saving is asynchronous, and the flush is scheduled only after the row is stored;
            // onError does nothing, so a failed save is not reported.
            eventDatabase.saveEvent(event, new ResultCallback<AnalyticsEvent>() {

                @Override
                public void onSuccess(AnalyticsEvent result) {
                    // Skips scheduling once detach has shut the scheduler down, or while a flush
                    // is still pending. For example, three events saved 2 s apart all share the
                    // flush set 10 s after the first.
                    if (!scheduler.isShutdown() && (scheduledFlush == null || scheduledFlush.isDone())) {
                        scheduledFlush = scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                uploadPendingEvents();
                            }
                        }, scheduleDelay, TimeUnit.MILLISECONDS);
                    }
                }

                @Override
                public void onError(Exception error) {
                }
            });
        }
    }

    /**
     * Both database calls are asynchronous, and failures are only logged; creating stop events is
     * skipped when cleanup is disabled.
     */
    private void cleanUp() {
        // Delete obsolete events
        eventDatabase.deleteOldEvents(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // do nothing
            }

            @Override
            public void onError(Exception error) {
                log.warn("Couldn't delete obsolete events: " + error.getLocalizedMessage(), error);
            }
        });

        // Close all open events
        if (config.isCleanupEnabled()) {
            Context context = cloudService.getContext();
            // Read from the private preference file named after this class; it is 0 when no
            // heartbeat has been stored.
            long lastBeat = context.getSharedPreferences(
                    "com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsService", Context.MODE_PRIVATE)
                    .getLong("last_heart_beat", 0);
            // Takes the later of the stored heartbeat and the start event's timestamp; for
            // example, a heartbeat of 1000 and a start event at 1500 give 1500, and with neither,
            // 0 is passed.
            lastBeat = Math.max(lastBeat, config.getEvent() != null ? config.getEvent().getTimestamp() : 0);
            eventDatabase.createStopEvents(lastBeat, new ResultCallback<List<AnalyticsEvent>>() {

                @Override
                public void onSuccess(List<AnalyticsEvent> result) {
                    // do nothing
                }

                @Override
                public void onError(Exception error) {
                    log.warn("Couldn't close open events: " + error.getLocalizedMessage(), error);
                }
            });
        }
    }

    /**
     * Builds an empty request, lets the database fill it with pending events whose ids are not in
     * flight, and enqueues it with the returned ids.
     */
    private void uploadPendingEvents() {
        final AnalyticsRequest dump = buildDumpRequest();
        eventDatabase.fetchPendingData(dump, inFlightEventIds, new ResultCallback<List<Long>>() {

            @Override
            public void onSuccess(List<Long> unprocessedEvents) {

                Set<Long> eventIds = new HashSet<>(unprocessedEvents);
                // Filters again in case the in-flight set changed while the fetch ran.
                eventIds.removeAll(inFlightEventIds);

                if (!eventIds.isEmpty()) {
                    // Marked before enqueueing so a concurrent flush cannot pick them up. They are
                    // released in writeToBuffer or writeToStream; if enqueue is interrupted, they
                    // stay marked until the next attach clears the set.
                    inFlightEventIds.addAll(eventIds);

                    try {
                        uploader.enqueue(new PendingAnalyticsData(dump, eventIds));
                    } catch (InterruptedException e) {
                        // restore the interrupted status
                        Thread.currentThread().interrupt();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                log.warn("Failed to get analytics dump: " + error.getLocalizedMessage(), error);
            }
        });
    }

    /**
     * Each dump gets the shared requestBuilder, which holds the region, and a fresh empty event
     * list for fetchPendingData to fill.
     */
    private AnalyticsRequest buildDumpRequest() {
        AnalyticsRequest dump = new AnalyticsRequest();
        dump.setRequestInfo(requestBuilder);
        dump.setClientEvents(new ArrayList<>());
        return dump;
    }

    @Override
    public void upload(PendingAnalyticsData pendingData) {
        try {
            // A batch with null or no ids is logged and skipped, so no empty request is sent.
            if (pendingData.getEventIds() != null && !pendingData.getEventIds().isEmpty()) {
                PendingDataWriter writer = new PendingDataWriter(this, pendingData);
                // The writer builds the payload, which may throw TException, and is passed to
                // sendAsync as the callback for the result.
                ThriftRequest envelope = new ThriftRequest(writer.getPayload(), "analytics");
                cloudService.sendAsync(envelope, writer);
            } else {
                log.warn("Upload was triggered, but there are no events to upload. Skipping.");
            }

        } catch (TException e) {
            // A serialization failure is treated as a channel error. It is not an
            // CloudAuthException, so the events are kept and released for a later upload.
            writeToStream(new ChannelException(e), pendingData.getEventIds());
        }
    }

    @Override
    public void writeToBuffer(ByteBuffer event, Set<Long> eventIds) {

        try {
            // events are deleted unless the server answered with a 5xx code
            AnalyticsResponse response = new AnalyticsResponse();
            // Parses the reply bytes into an AnalyticsResponse; a parse failure goes to the catch
            // below.
            ThriftSerializer.deserialize(event.array(), response);

            int resultCode = response.getResponseInfo().getCode();
            // Only 5xx codes keep the events for a retry: 200 or 400 deletes them, while 503
            // leaves them stored to be fetched again once released.
            if (resultCode < 500 || resultCode >= 600) {
                eventDatabase.deleteEvents(eventIds, new ResultCallback<Set<Long>>() {
                    @Override
                    public void onSuccess(Set<Long> eventIds) {
                        // nothing to do
                    }

                    @Override
                    public void onError(Exception error) {
                        log.error("Couldn't delete client events that have already been sent to the cloud: " +
                                error.getLocalizedMessage(), error);
                    }
                });
            }

        } catch (TException e) {
            log.debug("Could not deserialize server response. I don't know if events were transmitted successfully or " +
                    "not :'(");
            log.debug("Deserialization of server did not work -> Deleting events.");
            // When the reply cannot be parsed, the events are deleted anyway, with no callback.
            eventDatabase.deleteEvents(eventIds, null);
        }

        // Runs on every path, so the ids become fetchable again if their rows remain.
        inFlightEventIds.removeAll(eventIds);
    }

    @Override
    public void writeToStream(ProtocolException errorEvent, Set<Long> eventIds) {
        log.debug("Event data cannot be transmitted [error msg: '" + errorEvent.getMessage() + "']");

        // Only auth failures delete the batch, after cloudService.checkStarted(); any other
        // ProtocolException keeps the rows for a later flush.
        if (errorEvent instanceof CloudAuthException) {
            cloudService.checkStarted();
            eventDatabase.deleteEvents(eventIds, new ResultCallback<Set<Long>>() {
                @Override
                public void onSuccess(Set<Long> eventIds) {
                    // do nothing
                }

                @Override
                public void onError(Exception error) {
                    log.error("Couldn't delete events: " + error.getLocalizedMessage(), error);
                }
            });
        }

        // Releases the ids in both cases.
        inFlightEventIds.removeAll(eventIds);
    }

    @Override
    public Context getContext() {
        return cloudService.getContext();
    }

    @Override
    public String getStoragePath() {
        return "empty";
    }
}
