/*
 * Sends a list of 32-bit filter ids prefixed by a one-byte count after the header. filterCount
 * decides how many ids are read, written, counted in getSize and compared in equals and hashCode,
 * so filterIds may be longer than the count after reuse. Before write, filterIds must hold at
 * least filterCount entries. The default constructor sets type 54.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketSetVehicleDataFilter extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public UInt8 filterCount = new UInt8();

    public int[] filterIds = null;

    public PacketSetVehicleDataFilter() {

        header.type = 54;
    }

    @Override
    public int getSize() {

        // With 3 ids the body is 1 + 3 * 4 = 13 bytes after the header.
        return header.getSize() + 1 // uint_8
                + filterCount.getValue() * 4; // int_32
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        filterCount.read( is );
        // The array is replaced only when missing or too short, so a later, shorter read leaves
        // the old values past filterCount in place.
        if ( filterIds == null || filterIds.length < filterCount.getValue() ) {
            filterIds = new int[filterCount.getValue()];
        }
        for ( int i = 0; i < filterCount.getValue(); ++i ) {
            // Each id is a 4-byte little-endian signed int.
            filterIds[i] = is.readLittleEndianInt();
        }
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        filterCount.write( os );
        // Writes exactly filterCount ids from the start of filterIds, matching getSize.
        for ( int i = 0; i < filterCount.getValue(); ++i ) {
            os.writeLittleEndianInt( filterIds[i] );
        }
    }

    @Override
    public void setHeader(PacketHeaderV11x header) {

        this.header = header;
    }

    @Override
    public PacketHeaderV11x getHeader() {

        return header;
    }

    @Override
    public boolean equals( Object _other ) {

        boolean equals = false;
        if ( _other instanceof PacketSetVehicleDataFilter ) {
            PacketSetVehicleDataFilter other = (PacketSetVehicleDataFilter) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && filterCount.equals( other.filterCount );
            // Only the first filterCount ids are compared, so leftover entries in a reused array
            // do not affect equality.
            for ( int i = 0; i < filterCount.getValue() && equals; i++ ) {
                equals = equals && filterIds[i] == other.filterIds[i] ? true : false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {

        int hash = header.hashCode() ^ filterCount.hashCode();
        // Only the first filterCount ids take part, matching equals.
        for ( int i = 0; filterIds != null && i < filterCount.getValue(); ++i ) {
            // Each id extends a base-31 polynomial; starting from hash h with ids {5} the result
            // is 31 * h + 5.
            hash = 31 * hash + filterIds[i];
        }
        return hash;
    }

    @Override
    public String toString() {

        return "PacketSetVehicleDataFilter( " + header.toString() + filterCount.toString() + " )";
    }
}
