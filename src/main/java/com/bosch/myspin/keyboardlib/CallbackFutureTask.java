package com.bosch.myspin.keyboardlib;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * FutureTask, which extends the normal behavior with an callback for returning values or exceptions.
 *
 * @param <D> the callback's returnable type.
 */
public class CallbackFutureTask<D> extends FutureTask<D> {

    private ResultCallback<D> callback;

    /**
     * Constructor.
     *
     * @param callable The execution unit to perform
     * @param callback The callback to notify.
     */
    public CallbackFutureTask(Callable<D> callable, ResultCallback<D> callback) {
        super(callable);
        this.callback = callback;
    }

    /**
     * Called after the {@link #run()} method execution is done.
     * Returns a result to the callback, if the execution was successful and returns an exception if not.
     */
    @Override
    protected void done() {
        // A cancelled task reports neither success nor error.
        if (!isCancelled()) {
            try {
                // Does not block, because done runs only after the task has completed.
                D result = get();
                if (callback != null) {
                    callback.onSuccess(result);
                }
              
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the error is reported.
                Thread.currentThread().interrupt(); 
                if (callback != null) {
                    callback.onError(e);
                }
            } catch (ExecutionException e) {
                if (callback != null) {
                    // The task's own exception is the cause of this ExecutionException.
                    callback.onError(e);
                }
            }
        }
    }
}
