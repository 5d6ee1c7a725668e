/*
 * Holds a client-state packet made of a header, a state byte and a nested state-data object, and
 * moves it to and from little-endian streams. read and write go through the members in the same
 * order, header then state then stateData, so bytes written by one side parse on the other.
 * getSize must agree with what write emits. equals, hashCode and toString combine the same three
 * members, so a new field has to be added to all of them and to both stream methods.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet carrying the client state.
 */
public class PacketClientStateV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Application state. */
    public int state = 0;
    /** Additional application state data. */
    public PacketStateData stateData = new PacketStateData();


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientStateV12x() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTSTATE;
        // A new packet starts in state 1, not the field's zero default; read replaces it.
        state = 1;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {

        // One byte for state and one byte counted for stateData: 9 + 1 + 1 = 11 bytes.
        return header.getSize() + 1 + 1;
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {

        // If readByte or stateData.read throws, the header object has already been filled from the
        // stream while state may still hold its old value, so a failed read leaves the packet
        // partly updated.
        header.read(stream);
        // Masked to 0–255 and read before stateData, matching the order in write.
        state = stream.readByte() & 0xff;
        stateData.read(stream);
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {

        header.write(stream);
        // Only the low 8 bits of state are sent; 257 goes out as 1.
        stream.writeByte((byte)state);
        stateData.write(stream);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {

        // Keeps the caller's object itself rather than a copy, so later changes to newHeader show
        // up in this packet. A null header makes getSize, read, write, equals, hashCode and
        // toString throw NullPointerException.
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

        // A null or differently typed object fails the instanceof test and returns false without
        // touching any member. Each && stops at the first mismatch.
        boolean isEqual = false;

        if (object instanceof PacketClientStateV12x) {
            PacketClientStateV12x other = (PacketClientStateV12x)object;

            isEqual = header.equals(other.header);
            isEqual = isEqual && (state == other.state);
            isEqual = isEqual && stateData.equals(other.stateData);
        }

        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        // XOR of members; a state hash equal to stateData's hash cancels both out.
        return header.hashCode() ^
               Integer.valueOf(state).hashCode() ^
               stateData.hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object.
     */
    @Override
    public String toString() {

        // The parts are joined without separators, so a state of 1 appears as ENUM[ 1 ] directly
        // after the header's text and is followed at once by stateData's text.
        return "PacketClientState( " +
               header.toString()     +
               "ENUM[ " + state      + " ]" +
               stateData.toString()  + " )";
    }
}
