/*
 * Runs one news fetch at a time against an attached cloud service and keeps the results in a
 * database through a NewsPersistenceHandler. startFetch purges expired messages, schedules a
 * timeout, requests stored resources again and sends the news request; onResponse removes stale
 * messages, saves new ones and requests their resource files. Each outgoing request is tracked in
 * resourceStates as RUNNING until a response or error updates it. Once none is RUNNING, or the
 * timeout fires, finish reports a single NewsStatus to the callback and resets the fetch state.
 * The first status set during a fetch wins, and the running flag blocks overlapping fetches.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.Context;
import android.content.SharedPreferences;

import com.bosch.softtec.cloud.client.sdk.myspin.news.internal.InternalNewsMessage;
import com.bosch.softtec.cloud.client.sdk.myspin.news.internal.NewsPersistenceHandler;
import com.bosch.softtec.cloud.client.sdk.myspin.news.internal.NewsResource;
import com.bosch.softtec.cloud.client.sdk.myspin.news.internal.ResourceResponseListener;
import com.bosch.softtec.cloud.client.sdk.myspin.news.internal.ResponseStatus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The implementation of the CloudService News feature. Has to be attached to a CloudService object to run.
 * In order to start a server request, call the
 * {@link #startFetch(NewsCallback callback, RequestParameters requestParameters)} method. The information, where the downloaded
 * data will be stored, has to be provided with the {@link NewsSettings}.
 *
 */
public class NewsService extends AbstractLiveService implements ResponseCallback<ByteBuffer>,
        NewsFetcher, PersistenceService {

    /**
     * Delay in seconds before the scheduled timeout force-finishes a fetch; it is read each time a
     * fetch schedules its timeout, so a change affects only later fetches.
     */
    public static long refreshIntervalSeconds = 30L;
    private static final Logger logger = LoggerFactory.getLogger("NewsService");

    private static final String NEWS_PREFS_NAME =
            "com.bosch.softtec.cloud.client.sdk.myspin.news.NewsService";

    /**
     * Created on attach; within a fetch it carries only that fetch's timeout task.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture timeoutFuture;
    /**
     * True from a successful startFetch until finish; compareAndSet on it turns a second
     * concurrent fetch into ALREADY_RUNNING.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    private NewsSettings settings;
    private NewsCallback callback;
    /**
     * Result of the current fetch; null means no outcome yet. See setStatus for the first-wins
     * rule.
     */
    private NewsStatus status;
    /**
     * Keys are the service itself for the news request and one ResourceResponseListener per
     * requested file; cleared at the start of each fetch.
     */
    private Map<ResponseCallback<ByteBuffer>, ResponseStatus> resourceStates =
            new ConcurrentHashMap<ResponseCallback<ByteBuffer>, ResponseStatus>();
    private NewsPersistenceHandler newsDatabase;

    /**
     * Creates a new service with the provided settings. One of them is the storage path, where the news content is stored to.
     *
     * @param settings Settings for this service.
     * @throws CloudConfigurationException If the given settings are invalid.
     */
    public NewsService(final NewsSettings settings) throws CloudConfigurationException {
        super();
        // Validation runs before anything is stored, so invalid settings throw here and the region
        // is known to be non-null for the getIsoCode call below.
        settings.validate();
        this.settings = settings;
        requestBuilder.setRegion(settings.getRegion().getIsoCode());
    }

  
    @Override
    public synchronized void attach(final CloudService cloudService) {
        super.attach(cloudService);
        region = settings.getRegion();
        // A fresh handler and executor are made on every attach; detach shuts both down.
        newsDatabase = new NewsPersistenceHandler(this);
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public synchronized void detach() {
        // The scheduler stops accepting tasks first, then the database worker thread is stopped,
        // before the base class detaches.
        executor.shutdown();
        newsDatabase.shutdown();
        super.detach();
    }

    /**
     * Ends a fetch that has not completed within refreshIntervalSeconds; the running check makes
     * it a no-op if finish already ran.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (running.get()) {
                finish();
            }
        }
    };

  
    @Override
    public synchronized void startFetch(final NewsCallback callback,
                                        final RequestParameters requestParameters) throws IllegalStateException {
        ensureActive();
        // Both rejections report to the callback right away and leave the state of any ongoing
        // fetch untouched.
        if (requestParameters == null) {
            callback.onFinished(NewsStatus.WRONG_PARAMETERS);
        } else if (!running.compareAndSet(false, true)) {
            callback.onFinished(NewsStatus.ALREADY_RUNNING);
        } else {
            // Clearing before any request is sent means finishIfIdle only sees requests of this
            // fetch.
            resourceStates.clear();
            this.callback = callback;

            // Runs on the persistence thread and may complete after the requests below start; a
            // true result marks the fetch as CHANGES, and on error the whole database is wiped.
            this.newsDatabase.purgeExpiredMessages(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean purged) {
                    if (purged) {
                        setStatus(NewsStatus.CHANGES);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    logger.warn("Could not remove expired news from database {}", exception.getLocalizedMessage());
                    newsDatabase.deleteAll(null);
                }
            });

            // Without a connection the fetch ends at once, reporting CLIENT_CONNECTION_ERROR
            // unless the purge callback has already set a status.
            if (!cloudService.releaseConnection()) {
                setStatus(NewsStatus.CLIENT_CONNECTION_ERROR);
                finish();
            } else {
                // Scheduled before any request, so a fetch whose requests never answer still
                // finishes.
                timeoutFuture =
                        executor.schedule(timeoutTask, refreshIntervalSeconds, TimeUnit.SECONDS);

                // Each resource returned by the database is requested again; this runs
                // asynchronously, so these file requests may be registered after the news request.
                this.newsDatabase.loadResources(new ResultCallback<List<NewsResource>>() {
                    @Override
                    public void onSuccess(List<NewsResource> resources) {
                        for (NewsResource resource : resources) {
                            requestFile(resource.getUri());
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        logger.warn("Could not get missing resources from database {}", exception.getLocalizedMessage());
                    }
                });

                requestNews(requestParameters);
            }
        }
    }

    @Override
    public List<NewsMessage> fetchMessages() throws IllegalStateException {
        ensureActive();
        List<NewsMessage> newsList = new ArrayList<NewsMessage>();
        try {
            // On a query error the empty list created above is returned instead of throwing.
            newsList = newsDatabase.loadCompleteMessages();
        } catch (SQLException e) {
            logger.warn("Could not query complete news messages: {}", e.getLocalizedMessage());
        }
        return newsList;
    }

    @Override
    public synchronized void onResponse(final ByteBuffer response) {
        NewsResponse newsResponse = new NewsResponse();
        try {
            final byte[] payload = response.array();
            // A payload that cannot be parsed counts as a failed news request; the fetch may then
            // finish if nothing else is running.
            ThriftSerializer.deserialize(payload, newsResponse);
        } catch (TException e) {
            logger.warn("Could not deserialize TNewsResponse: {}", e.getLocalizedMessage());
            updateState(this, ResponseStatus.CLIENT_ERROR);
            return;
        }

        // Code 0 is treated as success; any other code marks the news request as CLIENT_ERROR
        // without touching stored data.
        if (newsResponse.getResponseInfo().getCode() == 0) {
            // Store the last update time to shared preferences.
            if (cloudService != null) {
                // The server's last-updated time is saved so the next request for the same region
                // passes it as lastUpdated.
                SharedPreferences.Editor editor =
                        cloudService.getContext().getSharedPreferences(NEWS_PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putLong("lutime", newsResponse.getLastUpdated());
                editor.apply();
            }

            // Remove messages that are no longer available from the database.
            if (newsResponse.isSetAvailableNewsMessages()) {
                try {
                    Set<Long> unavailableIds =
                            newsDatabase.removeStaleMessages(newsResponse.getAvailableNewsMessages());
                    // Any removed message counts as a change in the fetch result.
                    if (unavailableIds.size() > 0) {
                        setStatus(NewsStatus.CHANGES);
                    }
                    logger.debug("{} news messages are not available anymore and were removed.",
                            unavailableIds.size());
                } catch (SQLException | IOException e) {
                    logger.warn("Could not remove unavailable news: {}", e.getLocalizedMessage());
                }
            }

            // Save new messages to database.
            final Set<InternalNewsMessage> messages =
                    new HashSet<InternalNewsMessage>();
            if (newsResponse.isSetNewNewsMessages()) {
                for (NewsMessageData msg : newsResponse.getNewNewsMessages()) {
                    messages.add(new InternalNewsMessage(msg));
                }
            }
            // Saving runs asynchronously; the news request stays RUNNING until this callback
            // updates it, which keeps the fetch open meanwhile.
            newsDatabase.saveMessages(messages,
                    new ResultCallback<Set<InternalNewsMessage>>() {
                        @Override
                        public void onSuccess(Set<InternalNewsMessage> storedMessages) {
                            for (InternalNewsMessage msg : messages) {
                                // A message without resources counts as a change right away.
                                if (msg.getAssociatedResourceUris().isEmpty()) {
                                    setStatus(NewsStatus.CHANGES);
                                }
                                // Request resources if available.
                                for (NewsResource resource : msg.getAssociatedResourceUris()) {
                                    requestFile(resource.getUri());
                                }
                            }
                            // Comes after the file requests above were registered as RUNNING; in
                            // the reverse order finishIfIdle could end the fetch before the
                            // downloads.
                            updateState(NewsService.this, ResponseStatus.OK);
                        }

                        @Override
                        public void onError(Exception exception) {
                            logger.warn("Could not store news: {}", exception.getLocalizedMessage());
                            updateState(NewsService.this, ResponseStatus.CLIENT_ERROR);
                        }
                    });
        } else {
            updateState(this, ResponseStatus.CLIENT_ERROR);
        }
    }

    @Override
    public synchronized void onError(final ProtocolException exception) {
        updateState(this, ResponseStatus.CLIENT_ERROR);
        // An unsupported protocol version additionally calls checkStarted on the cloud service.
        if (exception instanceof UnsupportedVersionException) {
            cloudService.checkStarted();
        }
    }

    private synchronized void requestFile(final String uri) {
        try {
            FileRequest request = new FileRequest();
            request.setUri(uri);
            request.setRequestInfo(requestBuilder);

            ResponseCallback<ByteBuffer> callback =
                    new ResourceResponseListener(uri, newsDatabase, this);
            // Registered as RUNNING before sending, so a quick response cannot find the map idle
            // and end the fetch early.
            updateState(callback, ResponseStatus.RUNNING);
            cloudService.sendAsync(buildRequest(request, "fileservice"), callback);
        } catch (TException e) {
            logger.warn("Could not serialize TFileRequest: {}", e.getLocalizedMessage());
        }
    }

    /**
     * Requests the news from the server. The stored news are cleared, if the region has changed since the last request.
     */
    private synchronized void requestNews(RequestParameters parameters) {
        try {
            final String regionString =
                    (region != null) ? region.getIsoCode() : null;

            NewsRequest request = new NewsRequest();
            request.setRequestInfo(requestBuilder);

            // Add region and launcher app id to the criteria.
            Map<String, String> criteria = parameters.getParameters();
            // criteria is the caller's own map from RequestParameters, so these entries are added
            // to it and remain there for later fetches with the same parameters.
            if (regionString != null) {
                criteria.put("cloud_region", regionString);
            }
            criteria.put("cloud_launcher_app_id", country);
            request.setCriteria(criteria);
            
            SharedPreferences sp =
                    cloudService.getContext().getSharedPreferences(NEWS_PREFS_NAME, Context.MODE_PRIVATE);

            // Set the last update time if the region was not changed.
            final String newsRegionString = sp.getString("newsregion", regionString);
            SharedPreferences.Editor editor = sp.edit();
            // The stored region defaults to the current one, so a first request counts as
            // unchanged. Example: stored "DE", current "FR" gives lastUpdated 0, deletes all
            // stored news and resets lutime; stored "DE", current "DE" sends the saved lutime.
            if (newsRegionString != null && !newsRegionString.equals(regionString)) {
                request.setLastUpdated(0L);
                if (newsDatabase.deleteAllNow()) {
                    setStatus(NewsStatus.CHANGES);
                }
                editor.putLong("lutime", 0L);
            } else {
                request.setLastUpdated(sp.getLong("lutime", 0L));
            }
            // The current region is saved for the next comparison; apply writes it asynchronously.
            editor.putString("newsregion", regionString);
            editor.apply();

            // Marked RUNNING before sending, so it is the response handler's update that lets
            // finishIfIdle end the fetch.
            updateState(this, ResponseStatus.RUNNING);
            cloudService.sendAsync(buildRequest(request, "news"), this);
        } catch (TException e) {
            // If a failure occurs before the RUNNING update, the news request has no entry, so the
            // fetch ends through the timeout or when other tracked requests settle.
            logger.warn("Could not serialize TNewsRequest: {}", e.getLocalizedMessage());
        } catch (SQLException | IOException e) {
            logger.warn("Could not clear news: {}", e.getLocalizedMessage());
        } catch (NullPointerException e) {
            logger.warn("Threw NPE in news: {}", e.getLocalizedMessage());
        }
    }

    private ThriftRequest buildRequest(TBase<?, ?> payload, String path)
            throws TException {
        byte[] data = ThriftSerializer.serialize(payload);
        return new ThriftRequest(data, path);
    }

    public void setStatus(NewsStatus status) {
        // First status wins within a fetch: while one is set, any other non-null status is
        // ignored, and null clears it. Example: CHANGES from the purge followed by
        // CLIENT_CONNECTION_ERROR keeps CHANGES.
        if (this.status == null || status == null) {
            this.status = status;
        }
    }

    /**
     * Ends the fetch only when no tracked request is RUNNING; an empty map also counts as idle.
     */
    private void finishIfIdle() {
        for (Map.Entry<ResponseCallback<ByteBuffer>, ResponseStatus> resource : resourceStates.entrySet()) {
            if (resource.getValue().equals(ResponseStatus.RUNNING)) {
                return;
            }
        }
        finish();
    }

    private void finish() {
        if (running.get()) {
            if (timeoutFuture != null) {
                // Stops a pending timeout so it cannot end a later fetch; false avoids
                // interrupting the timeout task when finish runs inside it.
                timeoutFuture.cancel(false);
            }
            // Derives a status when nothing set one: NO_CHANGES if at least one request ended OK;
            // otherwise the CLIENT_CONNECTION_ERROR call below takes effect, since setStatus
            // ignores it once NO_CHANGES is set.
            if (status == null) {
                for (Map.Entry<ResponseCallback<ByteBuffer>, ResponseStatus> resource : resourceStates.entrySet()) {
                    if (resource.getValue().equals(ResponseStatus.OK)) {
                        setStatus(NewsStatus.NO_CHANGES);
                        break;
                    }
                }
                setStatus(NewsStatus.CLIENT_CONNECTION_ERROR);
            }

            // Callback exceptions are caught so the reset below always runs and another fetch can
            // start.
            try {
                this.callback.onFinished(status);
            } catch (Exception e) {
                logger.warn("Exception in NewsCallback");
                logger.trace(e.getMessage(), e);
            }
            this.callback = null;
            setStatus(null);
            // Cleared last, after callback and status are reset, so a fetch that wins
            // compareAndSet next starts from clean state.
            running.set(false);
        }
    }

    public void updateState(ResponseCallback<ByteBuffer> response, ResponseStatus logState) {
        resourceStates.put(response, logState);
        // Only a final state can complete the fetch; RUNNING just records a pending request.
        if (!ResponseStatus.RUNNING.equals(logState)) {
            finishIfIdle();
        }
    }

    @Override
    public Context getContext() {
        // Part of PersistenceService; DatabaseHelper reads this context when it opens its SQLite
        // file.
        return cloudService.getContext();
    }

    @Override
    public String getStoragePath() {
        // Comes from the validated settings, so it is never null or blank.
        return this.settings.getStoragePath();
    }
}
