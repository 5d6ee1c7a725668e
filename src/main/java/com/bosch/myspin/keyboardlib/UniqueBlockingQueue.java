/*
 * Bounded blocking queue whose offer rejects an element already present, so each pending request
 * appears at most once.
 */
package com.bosch.myspin.keyboardlib;

import java.util.concurrent.ArrayBlockingQueue;

class UniqueBlockingQueue<T> extends ArrayBlockingQueue<T> {

    public UniqueBlockingQueue(int capacity) {
        super(capacity);
    }

    @Override
    public synchronized boolean offer(final T t) {
        // only add unique requests
        return !contains(t) && super.offer(t);
    }
}
