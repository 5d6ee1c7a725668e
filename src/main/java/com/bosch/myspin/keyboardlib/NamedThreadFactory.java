package com.bosch.myspin.keyboardlib;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This implementation of {@link ThreadFactory} creates threads
 * whose name consists of a prefix and an incrementing number.
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * The counter is static, so numbering is shared by every factory and one prefix's threads need
     * not be numbered consecutively.
     */
    private static AtomicLong             threadCounter = new AtomicLong(0);
    private String                        namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + threadCounter.incrementAndGet());
    }

}
