package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.vehicledata.VehicleData;

/**
 * Receives vehicle data updates for the keys the listener is registered for.
 */
public interface VehicleDataListener {

    /**
     * @param key  the vehicle data key
     * @param data the current data of that key
     */
    void onVehicleDataUpdate(long key, VehicleData data);
}
