package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool whose tasks are the AsyncChannels themselves. The channels list holds the channels
 * that were handed to execute() and have not finished yet, and all access to it locks on the list.
 */
public class ChannelPoolExecutor extends ThreadPoolExecutor implements ConnectionManager {
    static private final Logger log = LoggerFactory.getLogger("NChannelPool");

    /**
     * New NAsyncChannels are created if all NAsyncChannels are busy and the new
     * NAsyncChannel wouldn't carry to much load.
     */
    private final List<AsyncChannel> channels;
    /**
     * Remote host used when creating new NAsyncChannels.
     */
    private Host connection;

    private Credentials credentials;
    /**
     * Maximum number of pending requests before another channel is created.
     */
    private int maxChannelLoad;
    /**
     * Factory for the handler chains of new NAsyncChannels.
     */
    private FrameHandlerFactory channelFactory = FrameHandlerFactory.getInstance();

    public ChannelPoolExecutor(final int poolSize, final int maxChannelLoad) {
        // The SynchronousQueue holds no tasks, so execute() starts a thread up to poolSize or
        // throws RejectedExecutionException. createChannel treats that exception as "pool full".
        // Threads above the single core thread exit after 12 idle seconds.
        super(1, poolSize, 12, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
        		new NamedThreadFactory("NAsyncChannel"));
        this.channels = new ArrayList<AsyncChannel>(poolSize);
        this.maxChannelLoad = maxChannelLoad;
    }

    @Override
    public void addHost(Host host) {
        synchronized (channels) {
            // Channels are built for one host, so switching host shuts all of them down. Passing
            // the same host keeps them, and a null host throws NullPointerException.
            if (!host.equals(this.connection)) {
                releaseChannels();
                this.connection = host;
            }
        }
    }

    @Override
    public void setCredentials(final Credentials credentials) {
        synchronized (channels) {
            // Channels carry the credentials they were built with, so new credentials shut all of
            // them down first.
            if (!credentials.equals(this.credentials)) {
                releaseChannels();
                this.credentials = credentials;
            }
        }
    }

    /**
     * Both callers hold the channels lock. The loop runs over a copy so that changes to channels
     * during shutdown cannot disturb it.
     */
    private void releaseChannels() {
        List<AsyncChannel> clone = new ArrayList<AsyncChannel>(channels);
        for (AsyncChannel channel : clone) {
            channel.shutdown();
        }
        channels.clear();
    }

    /**
     * Gets the corresponding channel for the given server connection.
     *
     * @return The channel for the given connection.
     * @throws ChannelException If no channel could be created.
     */
    @Override
    public AsyncChannel createChannel() throws ChannelException {
        synchronized (channels) {
        	long wait = 500; /* in ms */
            // backOff restores the interrupt flag, so an interrupt during a wait ends the loop
            // and leads to the ChannelException below.
            while (!Thread.currentThread().isInterrupted()) {
                AsyncChannel free = null;
                // Picks the channel with the fewest pending requests. On a tie the earliest one in
                // the list wins, and an empty list leaves free null.
                for (AsyncChannel channel : channels) {
                    if (free != null && channel.pendingCount() >= free.pendingCount()) {
                        continue;
                    }
                    free = channel;
                }
                // Only a busy channel below maxChannelLoad is shared. An empty list, an idle
                // channel or a full one leads to a new channel.
                if (free != null && !free.isIdle() && free.pendingCount() < maxChannelLoad) {
                    return free;
                } else {
                    try {
                        free = newChannel();
                        channels.add(free);
                        execute(free);
                        return free;
                    } catch (RejectedExecutionException e) {
                        log.warn("NChannelPool is full. Cannot create new NAsyncChannel. " +
                                "Backing off.");
                        // Only execute() throws here, and by then free is the just-added channel.
                        // It never got a thread, so it is dropped again.
                        if (free != null) {
                            channels.remove(free);
                        }
                        // This wait releases the channels lock, so afterExecute and the other
                        // pool methods can run meanwhile.
                        backOff(wait);
                        // The delays run 500, 1000, … 256000 ms. Ten waits total 511500 ms before
                        // wait reaches 512000 and the loop gives up.
                        wait *= 2; /* back off */
                        if (wait > 256000) {
                        	break;
                        }
                    }
                }
            }
            throw new ChannelException("Could not create channel.");
        }
    }

    /**
     * Back off.
     *
     * @param backoff time to wait
     */
    private void backOff(final long backoff) {
        try {
            channels.wait(backoff);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pooled channels always use the encrypted transport.
     */
    private AsyncChannel newChannel() throws ChannelException {
        return new AsyncChannel(
                channelFactory.createHandlerChain(connection, credentials, true), 10000);
    }

    @Override
    public FrameSender createSession(boolean secure) throws ChannelException {
        // Every call builds a fresh chain, so each session has its own SessionHandler and
        // authenticates again.
        return new FrameSender(channelFactory.createHandlerChain(connection, credentials, secure));
    }

    @Override
    protected void afterExecute(final Runnable running, final Throwable throwable) {
        // Every task this class submits is an AsyncChannel. Any other Runnable passed to execute()
        // fails this cast.
        AsyncChannel curr = (AsyncChannel) running;
        synchronized (channels) {
            channels.remove(curr);
        }
        super.afterExecute(running, throwable);
    }

    @Override
    public void close() {
        // The pool is shut down first so no new channel gets a thread, and the existing ones are
        // released after that. The wait for termination is capped at one second.
        shutdown();
        synchronized (channels) {
            releaseChannels();
        }
        try {
            if (!awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                log.warn("Timeout while awaiting to terminate thread pool.");
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
