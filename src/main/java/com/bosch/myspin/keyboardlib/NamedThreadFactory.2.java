package com.bosch.myspin.keyboardlib;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} that creates threads with sane names.
 * The name of created threads will be prefix/thread-x where x is a random number.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final Random random;

    /**
     * Names are random, not sequential, so two threads are not guaranteed distinct names.
     */
    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
        this.random = new Random(System.nanoTime());
    }

    @Override
    public Thread newThread(final Runnable r) {
        // Locale.ENGLISH keeps the digits ASCII regardless of the default locale.
        String name = String.format(Locale.ENGLISH, "%s/thread-%d", prefix, Math.abs(random.nextInt()));
        return new Thread(r, name);
    }
}
