package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Provides an easy way to asynchronously perform work on a database. All actions performed by this class are executed in a separate thread.
 *
 * @param <T> The used {@link DatabaseHelper} implementation.
 * @see ResultCallback
 */
public abstract class PersistenceHandler<T extends DatabaseHelper> {

    private static final Logger logger = LoggerFactory.getLogger("PersistenceHandler");

    protected ExecutorService executor;

    protected T databaseHelper;

    /**
     * Constructor.
     *
     * @param databaseHelperClass The database helper class to instantiate.
     * @param persistenceService  Service-specific data.
     */
    public PersistenceHandler(final Class<T> databaseHelperClass,
                              final PersistenceService persistenceService) {
        super();

        try {
            // Any reflection failure is only logged. The handler is still built, and
            // databaseHelper stays null.
            databaseHelper = databaseHelperClass.getDeclaredConstructor(
                            PersistenceService.class).newInstance(persistenceService);
        } catch (InstantiationException | IllegalAccessException
                | NoSuchMethodException | InvocationTargetException e) {
            logger.error("Error initializing databaseOpenHelper: "
                    + e.getLocalizedMessage());
        }

        // A single thread runs database tasks one at a time, in the order they were submitted.
        executor =
                Executors.newSingleThreadExecutor(
                        new NamedThreadFactory("PersistenceHandler:Executor"));
    }

    /**
     * Wraps a task, which takes place on the database, inside a callback runnable, which executes it on a single separate thread and returns a result or exception to
     * the {@link ResultCallback}.
     *
     * @param task     The task to perform.
     * @param callback The callback to notify the caller about the progress.
     * @param <D>      Return type of the task.
     */
    protected <D> void performOnDatabase(final Callable<D> task,
                                         final ResultCallback<D> callback) {

        try {
            // After shutdown, submission is rejected and the error goes to the callback on the
            // caller's thread.
            executor.submit(new CallbackFutureTask<D>(task, callback));
        } catch (RejectedExecutionException e) {
            logger.debug("performOnDatabase " + e.getLocalizedMessage(), e);
            // A null callback is allowed; the task then runs without reporting.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Shuts down the executor, waiting up to one second before forcing it to stop.
     */
    public void shutdown() {
        // New tasks are refused, while tasks already queued may still run during the wait below.
        executor.shutdown();

        List<Runnable> failed = Collections.emptyList();
        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                // Tasks returned here never started, so their callbacks are never called. They are
                // only counted in the log.
                failed = executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            failed = executor.shutdownNow();
            // Restores the interrupt flag cleared by the caught exception.
            Thread.currentThread().interrupt();
        }

        if (!failed.isEmpty()) {
            logger.warn("{} remaining threads couldn't be stopped.", failed.size());
        }
    }
}
