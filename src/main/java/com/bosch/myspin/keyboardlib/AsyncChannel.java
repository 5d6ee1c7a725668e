/*
 * Runs queued frames one at a time through the next pipeline node on the thread that executes run,
 * and reports each result or error to that request's callback. enqueue adds work and run polls it
 * with a timeout. shutdown either shuts the next stage down at once or, while a request is in
 * flight, appends a sentinel so that the loop stops after the requests already queued.
 */
package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AsyncChannel extends PipelineStage implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("NAsyncChannel");

    private BlockingQueue<PendingRequest<Frame>> queue = new LinkedBlockingQueue<>();
    /**
     * Starts as a placeholder that is neither null nor the sentinel, so isIdle is false and
     * shutdown queues the sentinel until run has polled once.
     */
    private volatile PendingRequest<Frame> current = new PendingRequest<Frame>(null, null);
    /**
     * Marker compared by identity: polling it ends the loop, and failAll skips it.
     */
    private final PendingRequest<Frame> sentinel = new PendingRequest<Frame>(null, null);
    private volatile boolean processing;

    private long timeoutMillis;

    public AsyncChannel(PipelineNode next, long timeoutMillis) {
        super(next);
        this.timeoutMillis = timeoutMillis;
    }

    public void enqueue(Frame frame, ResponseCallback<Frame> callback) {
        if (frame == null) {
            // A null frame is rejected through the callback rather than queued, so the caller
            // hears of it without an exception.
            callback.onError(new ChannelException("Frame must be not null!"));
        } else {
            queue.add(new PendingRequest<Frame>(frame, callback));
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                // A timeout yields null and ends the loop just like the sentinel, so the thread
                // exits when no work arrives within timeoutMillis.
                current = queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                if (current == null || current == sentinel) {
                    return;
                }
                processing = true;
                try {
                    // at this section current request is assigned and is being processed
                    // we cannot shutdown the queue until processing is completed
                    Frame frame = (Frame) next.process(current.getFrame());
                    current.getCallback().onResponse(frame);
                } catch (ProtocolException e) {
                    current.getCallback().onError(e);
                    // Only errors caused by an IOException stop the channel; other protocol errors
                    // reach that one callback and the loop goes on.
                    if (isIoError(e)) {
                        // Cleared before returning so the shutdown in finally takes the immediate
                        // path and also resets processing, which is still true here.
                        current = null;
                        failAll(e);
                        return;
                    }
                }
                processing = false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            current = null;
        } finally {
            shutdown();
        }
    }

    private void failAll(ProtocolException e) {
        for (PendingRequest<Frame> request : queue) {
            if (request != sentinel) {
                request.getCallback().onError(e);
            }
        }
    }

    private boolean isIoError(ProtocolException e) {
        return e.getCause() instanceof IOException;
    }

    /**
     * While a request is being processed, queues a shutdown marker so that the
     * dispatching loop ends after the queued requests; otherwise shuts down right away.
     */
    @Override
    public void shutdown() {
        if (current == null || current == sentinel) {
            processing = false;
            super.shutdown();
        } else {
            queue.add(sentinel);
        }
    }

    public boolean isIdle() {
        return (current == null || current == sentinel);
    }

    public boolean isProcessing() {
        return processing;
    }

    public int pendingCount() {
        int count = queue.size();
        return count + (isProcessing() ? 1 : 0);
    }
}
