/*
 * Carries a single acknowledged frame size behind a PacketHeaderV12x. The value travels as one
 * unsigned byte, so read, write and getSize agree on header plus one byte. A value outside 0..255
 * does not survive a write followed by a read. equals, hashCode and toString use the header and
 * frameSize together.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet acknowledging a frame size.
 */
public class PacketFrameSizeAcknowledgeV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** New frame size. */
    public int frameSize = 0;


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketFrameSizeAcknowledgeV12x() {
        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_FRAMESIZEACKNOWLEDGE;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {
        // The 9-byte header plus one frameSize byte, 10 bytes in all.
        return header.getSize() + 1;
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        // If the frameSize read throws, the header has already been refilled from the stream and
        // frameSize keeps its old value.
        header.read(stream);
        // frameSize is a single unsigned byte, so it only carries 0–255.
        frameSize = stream.readByte() & 0xFF;
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        header.write(stream);
        // Only the low 8 bits are sent; 300 goes out as 44.
        stream.writeByte((byte)frameSize);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {
        // Stores the caller's object rather than a copy, so later changes to newHeader alter this
        // packet. A null header makes getSize, read, write, equals, hashCode and toString throw
        // NullPointerException.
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

        // A null or differently typed object fails instanceof and yields false. frameSize is only
        // compared once the headers match.
        boolean isEqual = false;

        if (object instanceof PacketFrameSizeAcknowledgeV12x) {
            PacketFrameSizeAcknowledgeV12x other =
                (PacketFrameSizeAcknowledgeV12x)object;

            // The header takes part in equality, so the same size from another address compares
            // unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && (frameSize == other.frameSize);
        }

        return isEqual;
    }


    /** Get the hashcode for this object.
     * Uses the hashcodes of all members.
     */
    @Override
    public int hashCode() {

        // Integer's hash code is the value itself, so a frameSize of 0 leaves exactly the header's
        // hash, and a frameSize of 5 flips the low bits of the header hash by 5.
        return header.hashCode() ^
               Integer.valueOf(frameSize).hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object and all of its data.
     */
    @Override
    public String toString() {

        // A frameSize of 44 prints as ENUM[ 44 ] immediately after the header text, with no
        // separator.
        return  "PacketFrameSizeAcknowledge( " +
                header.toString()             +
                "ENUM[ " + frameSize          + " ] )";
    }
}
