/*
 * Queues pending analytics payloads and hands them one at a time to an EventSink on a single
 * background thread, driven by connectivity broadcasts. enqueue stores the data and registers this
 * object as a receiver. When a broadcast reports a connection, onReceive submits run to the
 * executor if no upload task is active, and a lost connection cancels that task. run drains the
 * queue until it stays empty for 10 seconds, then unregisters, so the next enqueue registers
 * again. start must be called before enqueue or onReceive, since both use the queue and executor
 * it creates.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.NamedThreadFactory;
import com.bosch.myspin.keyboardlib.ClientEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Supplies the backend with analytic data
 */
public class AnalyticsUploader extends BroadcastReceiver implements Runnable {
    private static final Logger log =
            LoggerFactory.getLogger("AnalyticsUploader");

    private BlockingQueue<PendingAnalyticsData> queue;
    private ExecutorService executor;
    private Future uploadTask;
    /**
     * Guards registration so the receiver is registered and unregistered at most once each, even
     * when enqueue and the upload thread race.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    private EventSink sink;
    private Context context;

    /**
     * Creates a new instance
     *
     * @param sink    the sink for uploaded events
     * @param context the application context
     */
    public AnalyticsUploader(EventSink sink, Context context) {
        // The application context is kept because the receiver is registered and unregistered on
        // it for as long as this object is used.
        this.context = context.getApplicationContext();
        this.sink = sink;
    }

    /**
     * Should called by the start service life cycle
     */
    public void start() {
        // Capacity 1000: once the queue is full, enqueue blocks in put until run takes an entry.
        queue =
                new LinkedBlockingDeque<PendingAnalyticsData>(1000);
        executor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("AnalyticsUploader:QueueHandler"));


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Failover broadcasts are ignored; only a plain connect or disconnect starts or cancels
        // uploading.
        boolean failover = intent
                .getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        if (!failover) {
            boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (connected) {
                // A new task is submitted only when none is running, so the single thread never
                // has two drain loops queued; after stop, the shut-down executor is not used.
                if (!executor.isShutdown() && (uploadTask == null || uploadTask.isDone() || uploadTask.isCancelled())) {
                    uploadTask = executor.submit(this);
                }
            } else {
                if (uploadTask != null && !uploadTask.isDone() && !uploadTask.isCancelled()) {
                    // cancel(true) interrupts the upload thread, which ends run's loop, and its
                    // finally block unregisters the receiver.
                    uploadTask.cancel(true);
                }
            }
        }
    }

    /**
     * Enqueues a new pending data object
     *
     * @param data the data to be uploaded
     * @throws InterruptedException thrown if the process is interrupted while it is enqueuing the new data
     */
    public void enqueue(PendingAnalyticsData data) throws InterruptedException {
        int dataSize = 0;
        // The size check only diagnoses: it compares the number of events in the request with the
        // number of database ids and logs a mismatch, then enqueues regardless.
        if (data.getData() != null && !data.getData().getClientEvents().isEmpty()) {
            // Get the size of all events contained in the AnalyticsRequest.
            for (ClientEvents evt : data.getData().getClientEvents()) {
                dataSize += evt.getEventsSize();
            }
            if (dataSize != data.getEventIds().size()) {
                log.warn("Pending data size != pending db id count! This will (most likely) cause some undesired behaviour (multiple upload of the same event etc.)");
            }
        }
        queue.put(data);
        // Registering is what lets a later connectivity broadcast start run.
        registerReceiver();
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                PendingAnalyticsData pendingData =
                        queue.poll(10, TimeUnit.SECONDS);
                if (pendingData == null) {
                    // wait period over, stop
                    return;
                } else {
                    sink.upload(pendingData);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the blocking poll cleared.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit, so after each drain the receiver stays unregistered until the
            // next enqueue.
            unregisterReceiver();
        }
    }

    private void registerReceiver() {
        if (receiverRegistered.compareAndSet(false, true)) {
            context.registerReceiver(this, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void unregisterReceiver() {
        if (receiverRegistered.compareAndSet(true, false)) {
            context.unregisterReceiver(this);
        }
    }

    /**
     * Stops up all pending queries and connection listeners
     */
    public void stop() {
        unregisterReceiver();
        executor.shutdown();
        List<Runnable> shutdownNow = Collections.emptyList();
        try {
            // Gives a running upload one second to finish before interrupting it.
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                shutdownNow = executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            shutdownNow = executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        // shutdownNow returns the tasks that never started, and their count is logged.
        if (!shutdownNow.isEmpty()) {
            log.warn(
                    "{} remaining threads couldn't be stopped.",
                    shutdownNow.size());
        }
    }

}
