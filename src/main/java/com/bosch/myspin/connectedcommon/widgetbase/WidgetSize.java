package com.bosch.myspin.connectedcommon.widgetbase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The size of a widget in the Launcher's dashboard. The size is defined by two independent
 * factors: one dimension for the horizontal and one dimension for the vertical axis.
 */
public class WidgetSize implements Parcelable {
    private int width;
    private int height;

    /**
     * Constructs a size with the specified dimension.
     * @param width dimension on the horizontal axis
     * @param height dimension on the vertical axis
     */
    public WidgetSize(int width, int height) {
        // The smallest accepted dimension is 1, so 1x1 is valid.
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("A widget size must be larger then 1: width="+width+" height="+height);
        }

        this.width = width;
        this.height = height;
    }

    /**
     * @return dimension on the horizontal axis
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return dimension on the vertical axis
     */
    public int getHeight() {
        return height;
    }

    /**
     * Reads width then height, matching writeToParcel. This path skips the constructor's range
     * check.
     */
    protected WidgetSize(Parcel in) {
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
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        WidgetSize that = (WidgetSize) obj;

        if (width != that.width) {
            return false;
        }
        return height == that.height;
    }

    @Override
    public int hashCode() {
        // For example, 2x3 hashes to 31 * 2 + 3 = 65.
        int result = width;
        result = 31 * result + height;
        return result;
    }
}
