package com.bosch.myspin.keyboardlib;

/**
 * <p>
 * This class contains the base class for properties which can be animated.
 * </p>
 * @param <T> Type of Object, which contains the property
 */
public abstract class FloatProperty<T> {
    /**
     * Stored as given; null is not rejected.
     */
    final String name;

    /**
     * @param name of the property
     */
    public FloatProperty(final String name) {
        this.name = name;
    }

    /**
     * @param object
     *            to get the value from
     * @return value of the property
     */
    public abstract float getValue(final T object);

    /**
     * Sets the value on the given object.
     *
     * @param object
     *            to push the value to
     * @param value
     *            to push
     */
    public abstract void setValue(final T object, final float value);
}
