package com.bosch.myspin.keyboardlib;

/**
 * Helper class for simple object pool management.
 *
 * <p>
 * Pool stores a set of objects that can be reused later and free
 * the caller of the need to reallocate and garbage collector
 * of the need to collect these objects.
 * </p>
 */
final class Pools {
    /**
     * Interface for managing the creation and reusing of items.
     *
     * @param <T> The pooled type.
     */
    interface Pool<T> {
        /**
         * @return An item from the pool if one is available, or null.
         */
        T acquire();

        /**
         * Release items to the pool.
         * @param instances The instances to be pooled in the pool.
         * @param offset The number of instances to release from the start of the array.
         */
        void releaseAll(T[] instances, int offset);

        /**
         * Release items to the pool.
         * @param instance The instance item to be pooled.
         * @return True if the item was placed into the pool, false otherwise.
         */
        boolean release(T instance);
    }

    /**
     * Simple (non-synchronized) pool of objects.
     *
     * @param <T> The type of elements this pool can store.
     */
    static class SimplePool<T> implements Pool<T> {
        /**
         * Slots 0 to size-1 hold pooled items; slots from size on are null.
         */
        private final Object[] pool;

        private int size;

        /**
         * Creates a new instance.
         *
         * @param maxPoolSize The max pool size.
         *
         * @throws IllegalArgumentException If the max pool size is not greater than zero.
         */
        SimplePool(final int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            T instance = null;

            // Last in, first out: the most recently released item is returned first.
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                instance = (T) pool[lastPooledIndex];
                // Clearing the slot stops the pool from keeping a reference to an item it has
                // handed out.
                pool[lastPooledIndex] = null;
                size--;
            }

            return instance;
        }

        @Override
        public boolean release(final T instance) {
            // A full pool drops the item and returns false. A released null is later returned just
            // like an empty pool's result.
            final boolean added = size < pool.length;
            if (added) {
                pool[size] = instance;
                size++;
            }
            return added;
        }

        @Override
        public void releaseAll(final T[] instances, int offset) {
            // offset counts items from index 0 and is clamped to the array length; a negative
            // offset releases nothing. Items beyond the free capacity are dropped without notice.
            if (offset > instances.length) {
                offset = instances.length;
            }
            for (int i = 0; i < offset; i++) {
                final T instance = instances[i];
                if (size < pool.length) {
                    pool[size] = instance;
                    size++;
                }
            }
        }
    }
}
