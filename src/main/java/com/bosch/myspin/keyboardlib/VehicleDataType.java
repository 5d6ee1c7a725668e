package com.bosch.myspin.keyboardlib;

/**
 * @hide
 */
public class VehicleDataType {
    private long key;
    private boolean urgent;

    /**
     * Constructor.
     * @param key The data type key.
     * @param urgent Urgent flag.
     */
    public VehicleDataType(long key, boolean urgent) {
        this.key = key;
        this.urgent = urgent;
    }

    /**
     * Returns the data type key identified by this object.
     * @return The data type key
     */
    public long getKey() {
        return key;
    }

    /**
     * Returns the urgent flag of this data type.
     * @return the urgent flag
     */
    public boolean isUrgent() {
        return urgent;
    }

    @Override
    public String toString() {
        return "VehicleDataType [mKey=" + this.key + ", mUrgent=" + this.urgent + "]";
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (obj instanceof VehicleDataType) {
            VehicleDataType otherInfo = (VehicleDataType) obj;
            // Both key and urgent must match.
            equal = (otherInfo.getKey() == this.getKey()) && (otherInfo.isUrgent() == this.isUrgent());
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Uses Long's hash and inverts the bits when not urgent, so the same key gets different
        // hashes by urgency. Key 5 urgent gives 5; non-urgent gives -6.
        int hash = Long.valueOf(this.getKey()).hashCode();
        // inverse for non-urgent
        if (!this.isUrgent()) {
            hash = ~hash;
        }
        return hash;
    }
}
