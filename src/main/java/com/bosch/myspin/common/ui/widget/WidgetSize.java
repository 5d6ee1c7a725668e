/*
 * A width-and-height pair with no setters that can travel in a Parcel and is compared by value.
 */
package com.bosch.myspin.common.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetSize implements Parcelable {

    private int width;
    private int height;

    public WidgetSize(int width, int height) {
        // Both sides must be at least 1, and zero or negative values throw.
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("A widget size must be larger then 1: width=" + width + " height=" + height);
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected WidgetSize(Parcel in) {
        // Reads in the same order that writeToParcel writes, width then height, and unlike the
        // public constructor it does not check the values.
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<WidgetSize> CREATOR = new Parcelable.Creator<WidgetSize>() {
        @Override
        public WidgetSize createFromParcel(Parcel in) {
            return new WidgetSize(in);
        }

        @Override
        public WidgetSize[] newArray(int size) {
            return new WidgetSize[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a WidgetSize.
        if (o == null || getClass() != o.getClass()) return false;

        WidgetSize that = (WidgetSize) o;

        if (width != that.width) return false;
        return height == that.height;
    }

    @Override
    public int hashCode() {
        int result = width;
        // For example, 2 x 3 hashes to 31 * 2 + 3 = 65, and equal sizes always give equal hashes.
        result = 31 * result + height;
        return result;
    }
}
