/*
 * Hands out reusable objects wrapped in PooledObject. acquire first returns the earliest stored
 * wrapper whose holder called invalidate, clearing its flag. Otherwise it builds a new one with
 * the Creator and stores it while the pool is under maxCount. release empties the pool, after
 * which acquire reports an error and returns null.
 */
package jaldalix.optional.screenrecord;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectPool<T> {
    private static final String TAG = "ObjectPool";
    private String mName;
    /**
     * When the cap is reached, true hands out a new object that is never stored, so invalidating
     * it does not make it reusable.
     */
    private boolean allowOverflow;
    /**
     * Any value of 0 or below means no cap, since acquire only enforces maxCount when it is
     * positive.
     */
    public static final int DEFAULT_MAX_COUNT = 0;
    private int maxCount;
    private List<PooledObject<T>> items = new CopyOnWriteArrayList<>();
    private Creator<T> factory;

    public ObjectPool(String name, Creator<T> factory, int maxCount, boolean allowOverflow) {
        Objects.requireNonNull(factory, "Creator must not be null");
        this.mName = name;
        this.factory = factory;
        this.maxCount = maxCount;
        this.allowOverflow = allowOverflow;
    }

    public ObjectPool(String name, Creator<T> factory) {
        this(name, factory, DEFAULT_MAX_COUNT, false);
    }

    public PooledObject<T> acquire() {
        if (items == null || factory == null) {
            ByteRecLogger.reportUnhandled(TAG, new IllegalStateException("Object pool may be released"));
            return null;
        }

        for (int index = 0; index < items.size(); index++) {
            PooledObject<T> item = items.get(index);
            if (item.isInvalid()) {
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.debug(TAG, "[" + mName + "] Reusing object at position " + index);
                }
                item.reset();
                return item;
            }
        }

        // Example: with maxCount 2 and both stored objects still in use, a third acquire returns
        // null, or an unstored object if allowOverflow is set.
        if (maxCount > 0 && items.size() >= maxCount) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "[" + mName + "] Object num reached upper limit, current object num is " + items.size() + ", max num is " + maxCount);
            }

            if (allowOverflow) {
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.debug(TAG, "[" + mName + "] Create new object but do not add to pool");
                }

                return new PooledObject<>(factory.newInstance());
            }

            return null;
        }

        PooledObject<T> item = new PooledObject<>(factory.newInstance());
        items.add(item);

        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "[" + mName + "] Create new object, current num is " + items.size());
        }
        return item;
    }

    public void release() {
        if (items == null) {
            ByteRecLogger.warn(TAG, "[" + mName + "] Object pool has already released!");
            return;
        }

        ByteRecLogger.info(TAG, "[" + mName + "] Object pool release. Total create " + items.size() + " objects");
        items.clear();
        // Nulling items and factory is the state acquire checks before refusing work; a second
        // release only logs a warning.
        items = null;
        factory = null;
    }

    /**
     * A new wrapper counts as in use and invalidate marks it free. get still returns the same
     * object even after acquire hands it to another caller.
     */
    public static class PooledObject<T> {
        /**
         * volatile so that invalidate on one thread is visible to acquire scanning on another.
         */
        private volatile boolean invalid;
        private T obj;

        public PooledObject(T obj) {
            this.obj = obj;
        }

        public T get() {
            return this.obj;
        }

        public void invalidate() {
            invalid = true;
        }

        private boolean isInvalid() {
            return invalid;
        }

        private void reset() {
            invalid = false;
        }
    }

    public interface Creator<T> {
        T newInstance();
    }
}
