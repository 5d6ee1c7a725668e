/*
 * Maps each vehicle data key to its latest bundle; iterating the cache yields the keys, not the
 * bundles.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The last vehicle data bundle received per vehicle data key.
 */
class BundleCache extends HashMap<Long, Bundle> implements Iterable<Long> {

    @Override
    public Iterator<Long> iterator() {
        return keySet().iterator();
    }
}
