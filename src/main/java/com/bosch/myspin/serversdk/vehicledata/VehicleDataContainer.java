/*
 * Pairs a vehicle data key with an urgency flag and parcels them as an int flag followed by the
 * long key. Equality and hash use only the key, so a set holds at most one container per key,
 * whatever its flag.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vehicle data key an app may receive, and whether its updates are urgent. Two containers
 * are equal when their keys are equal.
 */
public class VehicleDataContainer implements Parcelable {

    private final boolean urgent;
    private final long key;

    public VehicleDataContainer(final boolean urgent, final long key) {
        this.urgent = urgent;
        this.key = key;
    }

    public long getKey() {
        return key;
    }

    public boolean isUrgent() {
        return urgent;
    }

    @Override
    public boolean equals(final Object other) {
        return (other instanceof VehicleDataContainer) && ((VehicleDataContainer) other).key == key;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit key into 32 bits the same way Long.hashCode does: key 0x100000002 gives
        // 2 XOR 1 = 3.
        return (int) (key ^ (key >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(urgent ? 1 : 0);
        dest.writeLong(key);
    }

    public static final Creator<VehicleDataContainer> CREATOR = new Creator<VehicleDataContainer>() {
        @Override
        public VehicleDataContainer createFromParcel(final Parcel source) {
            // The flag is read before the key, mirroring writeToParcel; any non-zero int reads as
            // urgent.
            return new VehicleDataContainer(source.readInt() != 0, source.readLong());
        }

        @Override
        public VehicleDataContainer[] newArray(final int size) {
            return new VehicleDataContainer[size];
        }
    };

    @Override
    public String toString() {
        return "VehicleDataContainer(" + key + (urgent ? ", urgent)" : ")");
    }
}
