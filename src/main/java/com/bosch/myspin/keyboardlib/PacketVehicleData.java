/*
 * Encodes a 4-byte speed value and an encoded sensors string after the header. read and write use
 * the order speed then sensors, and getSize adds the fixed 4 bytes to the string's own size. The
 * default constructor sets type 55.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketVehicleData extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public UInt32 speed = new UInt32();

    public EncodedStringV11x sensors = new EncodedStringV11x();

    public PacketVehicleData() {

        header.type = 55;
    }

    @Override
    public int getSize() {

        // With a header size h and a sensors string of size s, the packet is h + 4 + s bytes.
        return header.getSize() + 4 // uint_32
                + sensors.size();
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // speed has a fixed width, so it must come before the variable-length string for the
        // stream to stay aligned.
        speed.read( is );
        sensors.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        speed.write( os );
        sensors.write( os );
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

        // False for null or another class; otherwise header, speed and sensors must all match.
        boolean equals = false;
        if ( _other instanceof PacketVehicleData ) {
            PacketVehicleData other = (PacketVehicleData) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && speed.equals( other.speed );
            equals = equals && sensors.equals( other.sensors );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Combines the same three fields that equals compares, so equal packets hash alike.
        return header.hashCode() ^ speed.hashCode() ^ sensors.hashCode();
    }

    @Override
    public String toString() {

        return "PacketVehicleData( " + header.toString() + speed.toString() + sensors.toString() + " )";
    }
}
