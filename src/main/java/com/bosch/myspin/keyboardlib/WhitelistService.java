/*
 * Keeps the app whitelist available to callers and updates it from the cloud in two stages. On
 * attach, the bundled asset is compared with the stored current whitelist and the chosen one is
 * handed to WhitelistCache. subscribe starts run on a single-thread executor, which requests
 * changes, merges them, downloads missing icons and stores the result only as a pending "updated"
 * whitelist. A later fetch applies that pending update to storage and cache and deletes icon files
 * it no longer references. pendingCallback acts as the lock that allows one running update at a
 * time, and the volatile request and result fields pass data between the caller thread and the
 * executor thread.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides app information from the app whitelist. The whitelist is stored
 * separately from the app and can be updated from the cloud.
 */
public class WhitelistService extends AbstractLiveService implements AppRepository, Runnable {

    private static final Logger logger = LoggerFactory.getLogger("WhitelistService");

    /**
     * the {@link ExecutorService} that is used to run the requests in
     */
    private ExecutorService executor;

    /**
     * Validated in the constructor, so the getters used below return non-empty values.
     */
    private final WhitelistConfig config;

    /**
     * Holds the in-memory whitelist; replaced on attach, on fetch and when getRegionApps recovers
     * from a failed icon check.
     */
    private WhitelistCache cache;

    /**
     * The request for the current running update process.
     */
    private volatile Whitelist request;

    /**
     * The callback to be notified on successful or failed update of the
     * whitelist by the currently running update process.
     */
    private final AtomicReference<EventListener> pendingCallback;

    /**
     * Written by run on the executor thread and read in its finally block to notify the pending
     * callback.
     */
    private volatile WhitelistUpdateResult result;

    private final File iconDirectory;

    public WhitelistService(WhitelistConfig config) throws CloudConfigurationException {
        config.validate();
        this.config = config;
        // Storage is initialised with the key and path before attach reads or writes any whitelist
        // through it.
        WhitelistStorage.init(config.getStorageKey(), config.getStoragePath());
        this.iconDirectory = new File(config.getStoragePath() + File.separator + "icons");
        this.cache = new WhitelistCache(iconDirectory);
        this.pendingCallback = new AtomicReference<>(null);
        requestBuilder = new RequestInformation2();
    }

    @Override
    public void attach(CloudService service) {
        // The base attach runs first; loadWhitelist then uses cloudService to open the bundled
        // asset.
        super.attach(service);
        try {
            WhitelistResponse whitelist = loadWhitelist();
            cache.setWhitelist(whitelist);
        } catch (TException | IOException e) {
            throw new IllegalStateException("Couldn't initialize cache: " + e.getMessage(), e);
        }
        // The executor is created only after the cache is filled and exists until detach shuts it
        // down.
        executor = Executors.newSingleThreadExecutor();
    }


    @Override
    public void detach() {
        // shutdown lets a running update finish; after 5 seconds without termination, shutdownNow
        // interrupts it.
        executor.shutdown();
        try {
            boolean terminated = executor.awaitTermination(5, TimeUnit.SECONDS);
            if (!terminated) {
                logger.debug("Timeout while trying to deactivate Whitelist Service.");
                executor.shutdownNow();
            }
        } catch (InterruptedException targetException) {
            executor.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        }
        super.detach();
    }

    private WhitelistResponse loadWhitelist() throws IOException, TException {
        // Only this one asset identifier is accepted; any other configuration fails here on every
        // attach.
        if (!"whitelist/whitelist".equals(config.getAssetIdentifier())) {
            throw new IllegalArgumentException("the whitelist path has to be \"whitelist/whitelist\", to access the dexguard encrypted file.");
        }

        WhitelistResponse bundledWhitelist = WhitelistStorage.readFrom(cloudService.getContext().getAssets().open("whitelist/whitelist"));
        // check if the new bundled whitelist is younger than the current one.
        // if so, replace the old one with the new one.
        if (WhitelistStorage.hasCurrent()) {
            try {
                WhitelistResponse currentWhitelist = WhitelistStorage.readCurrent();
                // Newer timestamp wins: bundled 200 against stored 150 replaces the stored copy.
                // With stored 200 against bundled 150 the stored copy is kept, but if its struct
                // version is older it is re-saved with lastUpdated 0, so the next run sends 0
                // instead of its own timestamp.
                if (bundledWhitelist.getLastUpdated() > currentWhitelist.getLastUpdated()) {
                    WhitelistStorage.deleteCurrent();
                    WhitelistStorage.saveCurrent(bundledWhitelist);
                } else {
                    if (currentWhitelist.getStructInfo().compareTo(bundledWhitelist.getStructInfo()) < 0) {
                        logger.warn("Current whitelist version is older than the integrated. migrate it from integrated whitelist.");
                        currentWhitelist.setLastUpdated(0);
                        currentWhitelist.setStructInfo(bundledWhitelist.getStructInfo());
                        WhitelistStorage.deleteCurrent();
                        WhitelistStorage.saveCurrent(currentWhitelist);
                    }
                    bundledWhitelist = currentWhitelist;
                }
            } catch (IOException e) {
                // Current whitelist broken, delete it
                WhitelistStorage.deleteCurrent();
                // A stored copy that can't be read is deleted and the bundled whitelist is
                // returned without being saved here.
                logger.warn("Current whitelist is broken, deleting it.", e);
            }
        }
        return bundledWhitelist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Every exit of this try, normal or caught, reaches the finally block, which clears
        // pendingCallback before calling onEvent, so a listener may subscribe again from inside
        // its callback.
        try {
            // check if there is an internet connection
            if (cloudService.releaseConnection()) {
                // requestBuilder is also passed to the icon requests in downloadIcons, so the value
                // set here travels with them.
                requestBuilder.setPlatformVersion(request.getRegion().getIsoCode());

                final WhitelistRequest req = new WhitelistRequest();
                req.setWhitelistName(request.getName());

                // check if customer and whitelist name are equal to cache
                if (!request.getName().equals(cache.getWhitelist().getWhitelistName()) || !language.equals(cache.getWhitelist().getCustomer())) {
                    logger.warn("Requesting whitelist with different name/customer.");
                    // A name or customer mismatch sends lastUpdated 0 rather than the cached
                    // whitelist's timestamp.
                    req.setLastUpdated(0);
                } else {
                    req.setLastUpdated(cache.getWhitelist().getLastUpdated());
                }
                req.setRequestInfo(requestBuilder);

                // Blocking call; the raw bytes are deserialized into a fresh response object.
                final ByteBuffer resp = cloudService.send(createFileRequest(req, "whitelist"));
                WhitelistResponse whitelistResponse = new WhitelistResponse();
                WhitelistTool.deserialize(resp.array(), whitelistResponse);

                // Code 0 carries changes, 120 means nothing changed, and any other code becomes a
                // RuntimeException that the catch below turns into CLIENT_CONNECTION_ERROR.
                switch (whitelistResponse.getResponseInfo().getCode()) {
                    case 0:
                        // merge updates into current whitelist
                        final WhitelistResponse mergedWhitelist = WhitelistTool.mergeWhitelists(cache.getWhitelist(), whitelistResponse);
                        // Icons are fetched before saving, so a failed download throws IOException
                        // and no pending update is stored.
                        downloadIcons(WhitelistTool.collectWhitelistKeys(mergedWhitelist));
                        // Saved only as the pending update; the cache keeps serving the old
                        // whitelist until fetch applies it.
                        WhitelistStorage.saveUpdated(mergedWhitelist);
                        result = new WhitelistUpdateResult(CloudErrorType.CHANGES,
                                WhitelistStorage.getLastModified());
                        break;
                    case 120:
                        result = new WhitelistUpdateResult(CloudErrorType.NO_CHANGES,
                                WhitelistStorage.getLastModified());
                        break;
                    default:
                        throw new RuntimeException("status " + whitelistResponse.getResponseInfo().getCode() + ": "
                                + whitelistResponse.getResponseInfo().getStatusText());
                }
                return;
            } else {
                throw new RuntimeException("No internet connection.");
            }
        } catch (UnsupportedVersionException e) {
            // the pending update is kept, only the connection is closed
            result = new WhitelistUpdateResult(CloudErrorType.CLIENT_CONNECTION_ERROR,
                    WhitelistStorage.getLastModified());
            // Unlike the other failures, this branch leaves any stored pending update in place.
            cloudService.checkStarted();
            return;
        } catch (ProtocolException | TException | InterruptedException | RuntimeException e) {
            logger.warn("Whitelist update process failed: " + e.getMessage(), e);
            // Drops any pending update so a failed run leaves nothing for fetch to apply.
            WhitelistStorage.deleteUpdated();
            result = new WhitelistUpdateResult(CloudErrorType.CLIENT_CONNECTION_ERROR,
                    WhitelistStorage.getLastModified());

            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return;
        } catch (IOException e) {
            logger.warn("Whitelist update process failed: " + e.getMessage(), e);
            // Reached for I/O errors, including the icon-download failure thrown by downloadIcons.
            WhitelistStorage.deleteUpdated();
            result = new WhitelistUpdateResult(CloudErrorType.IO_ERROR,
                    WhitelistStorage.getLastModified());
            return;
        } finally {
            //while calling the eventListener don't forget to send it the required parameter event
            pendingCallback.getAndSet(null).onEvent(result);
        }
    }

    /**
     * Blocks the executor thread until every key is accounted for by the latch; the latch and
     * success flag go to each IconResponseListener.
     */
    private void downloadIcons(final Set<String> icons) throws TException, InterruptedException, IOException {
        // create directory or if not possible, check if it exists
        if (!iconDirectory.mkdirs() && !iconDirectory.isDirectory()) {
            throw new IOException("Couldn't create directory " + iconDirectory);
        }
        // For 3 keys with 1 file already present and non-empty, the latch starts at 3, drops to 2
        // at once, and the other two must be counted down by listeners.
        final CountDownLatch latch = new CountDownLatch(icons.size());
        final AtomicBoolean success = new AtomicBoolean(true);
        for (final String icon : icons) {
            final File iconFile = new File(iconDirectory, icon);
            // if icon already exists and it isn't empty, don't download it again
            if (iconFile.isFile() && iconFile.length() > 0) {
                latch.countDown();
            } else {
                // The local request shadows the field; this.request supplies the whitelist name.
                final WhitelistIcon request = new WhitelistIcon(this.request.getName(), icon, requestBuilder);
                final ThriftRequest fileServiceRequest = new ThriftRequest(request.getData(), "fileservice");
                cloudService.sendAsync(fileServiceRequest, new IconResponseListener(iconFile, latch, success));
            }
        }

        // A timeout or any failure reported through the flag throws; files already written stay in
        // the directory.
        if (!latch.await(2, TimeUnit.MINUTES) || !success.get()) {
            throw new IOException("Some icon downloads failed.");
        }
    }

    /**
     * Serializes a thrift request object into a ThriftRequest object.
     *
     * @param request  the thrift request to be sent
     * @param fileName the target name of the request
     * @return the raw cloud request
     * @throws TException if serialization fails.
     */
    private ThriftRequest createFileRequest(final TBase<?, ?> request, final String fileName)
            throws TException {
        final byte[] data = ThriftSerializer.serialize(request);
        return new ThriftRequest(data, fileName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribe(final EventListener callback, Whitelist request) throws IllegalStateException {
        ensureActive();

        // Missing parameters are reported through the callback, not by an exception.
        if (request == null || request.getName() == null || request.getRegion() == null) {
            callback.onEvent(new WhitelistUpdateResult(CloudErrorType.WRONG_PARAMETERS, WhitelistStorage.getLastModified()));
            return;
        }

        // The compare-and-set lets only one update run; the request field is set after winning it
        // and before the task is queued, so run reads the new value.
        if (pendingCallback.compareAndSet(null, callback)) {
            this.request = request;
            executor.execute(this);
        } else {
            callback.onEvent(new WhitelistUpdateResult(CloudErrorType.ALREADY_RUNNING, WhitelistStorage.getLastModified()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetch() throws IllegalStateException, TException, IOException {
        ensureActive();
        // fetch refuses while updates are disabled or a subscribe run is still pending.
        if (!config.isUpdateAllowed())
            throw new IllegalStateException("Whitelist update is not allowed.");
        if (pendingCallback.get() != null)
            throw new IllegalStateException("Cannot apply update while request is running.");

        if (WhitelistStorage.hasUpdated()) {
            final WhitelistResponse update = WhitelistStorage.readUpdated();

            // check if new whitelist has older version
            if (cache.getWhitelist().getStructInfo().compareTo(update.getStructInfo()) > 0) {
                WhitelistStorage.deleteUpdated();
                throw new TException("Not applying whitelist update, because it has older version.");
            }

            WhitelistStorage.applyUpdate();
            // setWhitelist also clears the cache's derived region and category data, so the next
            // queries rebuild them from the update.
            cache.setWhitelist(update);
            logger.info("Whitelist update has been applied.");

            // delete all unused icons
            final Set<String> icons = WhitelistTool.collectWhitelistKeys(update);
            // Deletes every plain file whose name is not a key of the applied whitelist.
            for (File file : iconDirectory.listFiles()) {
                if (file.isFile() && !icons.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RegionApps getRegionApps(final Region region) throws IllegalStateException {
        ensureActive();

        RegionApps regionApps;
        try {
            regionApps = cache.getRegionData(region, config.getAndroidVersion());
        } catch (IOException e) {
            try {
                // On an IOException from getRegionData, the stored current whitelist is deleted,
                // the whitelist is reloaded from the asset and the lookup is retried once; a
                // second failure becomes IllegalStateException.
                WhitelistStorage.deleteCurrent();
                WhitelistResponse whitelist = loadWhitelist();
                cache.setWhitelist(whitelist);
                regionApps = cache.getRegionData(region, config.getAndroidVersion());
            } catch (TException | IOException e1) {
                throw new IllegalStateException("Couldn't initialize cache: " + e.getMessage(), e1);
            }

        }

        return regionApps;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Region> getRegions() throws IllegalStateException {
        ensureActive();

        final List<Region> regions = cache.getRegions(config.getAndroidVersion(), getLanguage());
        // Sorts the list object the cache returns, so its stored region list takes this order too.
        Collections.sort(regions, new Region.LocalizedNameComparator());
        return regions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<AppCategory> getRegionCategories(final Region region) throws IllegalStateException {
        ensureActive();

        final Set<AppCategory> categories = cache.getCategories(region, config.getAndroidVersion());
        // A region missing from the category map yields an empty set instead of null.
        return categories == null ? new HashSet<AppCategory>() : categories;
    }
}
