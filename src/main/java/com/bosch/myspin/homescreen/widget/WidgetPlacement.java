/*
 * Holds a widget's grid position, its WidgetSize, an order and a rotation. The constructor rejects
 * negative coordinates but does not check the size. Equality and hashing use only x, y and size,
 * so placements that differ just in order or rotation count as equal in sets and as map keys.
 */
package com.bosch.myspin.homescreen.widget;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

import java.util.Objects;

/**
 * The {@link WidgetPlacement} holds information about where and how big a Widget is located on
 * a 2D integer grid.
 */
public class WidgetPlacement {

    private int x;
    private int y;
    private WidgetSize size;
    private int order;
    private float rotation;

    /**
     * Creates a new WidgetPlacement instance
     * @param x a grid X position, not negative
     * @param y a grid Y position, not negative
     * @param size the {@link WidgetSize} of this Placement
     */
    public WidgetPlacement(int x, int y, WidgetSize size) {
        // Order defaults to 0 and rotation to 0f.
        this(x, y, size, 0, 0f);
    }

    /**
     * Creates a new WidgetPlacement instance
     * @param x a grid X position, not negative
     * @param y a grid Y position, not negative
     * @param size the {@link WidgetSize} of this Placement
     */
    public WidgetPlacement(int x, int y, WidgetSize size, int order, float rotation) {
        // Zero passes; only a negative x or y throws, e.g. (0, 0) is accepted and (-1, 0) is not.
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException("The positioning arguments must be larger then 0: x="+x+" y="+y);
        }

        this.x = x;
        this.y = y;
        this.size = size;
        this.order = order;
        this.rotation = rotation;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Package-private, unlike the other getters.
     */
    WidgetSize getSize() {
        return size;
    }

    public int getOrder() {
        return order;
    }


    public float getRotation() {
        return rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WidgetPlacement that = (WidgetPlacement) o;
        // Order and rotation are not compared, which matches the fields hashed in hashCode.
        return x == that.x &&
                y == that.y &&
                Objects.equals(size, that.size);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping equal placements in the same
        // hash bucket.
        return Objects.hash(x, y, size);
    }
}
