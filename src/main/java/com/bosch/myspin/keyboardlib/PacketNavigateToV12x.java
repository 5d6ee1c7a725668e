/*
 * Carries a navigation request in the V12x format: the nine-byte header, a destination name, a
 * PacketTarget, a PlacemarkV12x and a one-byte mode. All parts are created at their field
 * declarations, so the constructor only has to set header type 52. read and write visit the parts
 * in one fixed order, and getSize sums the same parts. equals, hashCode and toString cover the
 * same five parts, header included.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet with a navigation destination.
 */
public class PacketNavigateToV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** POI name. */
    public EncodedStringV12x navName = new EncodedStringV12x();
    /** POI target. */
    public PacketTarget navTarget = new PacketTarget();
    /** POI navigation parameters. */
    public PlacemarkV12x navParams = new PlacemarkV12x();
    /** POI navigation mode. */
    public int navMode = 1;


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketNavigateToV12x() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_NAVIGATETO;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {
        // The trailing 1 is the navMode byte. The fixed part is 9 + 1 = 10 bytes; name, target and
        // params size themselves.
        return header.getSize() + navName.size() + navTarget.getSize() +
               navParams.size() + 1;
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        // Name, target, params, then mode; this order is the wire order and must match write.
        header.read(stream);
        // navTarget starts only where navName's bytes end, so each part must consume exactly its
        // own bytes for the ones after it to line up.
        navName.read(stream);
        navTarget.read(stream);
        navParams.read(stream);
        // navMode is last on the wire and masked to 0–255. The field's default of 1 lasts only
        // until a read.
        navMode = stream.readByte() & 0xff;
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        // write mirrors read part for part. A new field must go in at the same position in read,
        // write, getSize, equals and hashCode.
        header.write(stream);
        navName.write(stream);
        navTarget.write(stream);
        navParams.write(stream);
        // Only the low 8 bits of navMode are sent; 257 goes out as 1.
        stream.writeByte((byte)navMode);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {
        // Replaces the header object, so type 52 stays only if newHeader carries it. A null here
        // makes getSize, write, equals and hashCode throw NullPointerException.
        header = newHeader;
    }


    /** Get the packet header.
     * \return the current header.
     */
    @Override
    public PacketHeaderV12x getHeader() {
        return header;
    }


    /** Check for equality with another packet.
     * \param object other packet to compare to.
     * \return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object object) {

        boolean isEqual = false;

        if (object instanceof PacketNavigateToV12x) {
            PacketNavigateToV12x other = (PacketNavigateToV12x)object;

            // The header takes part in equality, so the same destination from another address
            // compares unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && navName.equals(other.navName);
            isEqual = isEqual && navTarget.equals(other.navTarget);
            isEqual = isEqual && navParams.equals(other.navParams);
            // navMode is compared as the int held, not as the byte sent. For example, 1 and 257
            // compare unequal although write emits the same byte for both.
            isEqual = isEqual && (navMode == other.navMode);
        }

        return isEqual;
    }


    /** Get the hashcode for this object.
     * Uses the hashcodes of all members.
     */
    @Override
    public int hashCode() {
        // XOR of members; any two with equal hash codes cancel each other out.
        return header.hashCode() ^
               navName.hashCode() ^
               navTarget.hashCode() ^
               navParams.hashCode() ^
               Integer.valueOf(navMode).hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object and all of its data.
     */
    @Override
    public String toString() {

        // The mode prints last, as ENUM[ 1 ] for a fresh packet.
        return "PacketNavigateTo( " +
               header.toString()   +
               navName.toString()  +
               navTarget.toString()+
               navParams.toString()+
               "ENUM[ " + navMode + " ] )" ;
    }
}
