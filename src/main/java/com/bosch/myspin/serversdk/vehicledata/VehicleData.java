/*
 * Wraps the data of one vehicle data key in its own copy of the received Bundle and exposes the
 * entries by name without any way to change them.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Bundle;

import java.util.Set;

/**
 * The data of one vehicle data key as the head unit sent it: a "value" entry, or a "status"
 * entry while no usable value is available, plus any further fields of the head unit's JSON.
 */
public class VehicleData {

    private final long key;
    private final Bundle data;

    public VehicleData(final long key, final Bundle data) {
        this.key = key;
        this.data = (data != null) ? new Bundle(data) : new Bundle();
        // The key is kept separately in its own field, so its entry is dropped from the copy while
        // the caller's bundle keeps it. A null bundle gives an empty one.
        this.data.remove("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY");
    }

    public long getKey() {
        return key;
    }

    public boolean containsKey(final String name) {
        return data.containsKey(name);
    }

    public Object get(final String name) {
        return data.get(name);
    }

    public Set<String> keySet() {
        return data.keySet();
    }

    @Override
    public String toString() {
        return "VehicleData(" + key + ", " + data + ")";
    }
}
