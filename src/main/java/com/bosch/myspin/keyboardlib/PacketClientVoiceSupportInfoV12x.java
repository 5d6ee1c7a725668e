/*
 * Carries a client voice protocol version and a features value behind a PacketHeaderV12x, each
 * serialised as one unsigned byte. write puts header, version, then features on the stream, and
 * read expects exactly that order, so reordering either method breaks the other and getSize must
 * keep counting the same fields. equals, hashCode and toString all use the header too, so packets
 * with identical payloads but different headers are neither equal nor printed alike.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet carrying the client voice support info.
 */
public class PacketClientVoiceSupportInfoV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Voice protocol version. */
    public int voiceVersion = 0;
    /** Voice Feature flags. */
    public int voiceFeatures = 0;


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientVoiceSupportInfoV12x() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTVOICESUPPORTINFO;
    }


    /** Get the packet size.
     * \return size of packet in bytes .
     */
    @Override
    public int getSize() {

        // The 9-byte header plus one version byte and one features byte, 11 bytes in all.
        return header.getSize() + 1 + 1;
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {

        // If a later read throws, the header object has already been filled from the stream while
        // voiceVersion or voiceFeatures keep their old values.
        header.read(stream);
        // Version comes before features; both are masked to 0–255.
        voiceVersion = stream.readByte() & 0xff;
        voiceFeatures = stream.readByte() & 0xff;
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {

        header.write(stream);
        // Only the low 8 bits are sent, so a version of 260 goes out as 4.
        stream.writeByte((byte)voiceVersion);
        stream.writeByte((byte)voiceFeatures);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {

        // The packet keeps the caller's object itself, so later changes to newHeader show through
        // here. Passing null makes every method that touches the header throw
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

        // A null or other-class argument fails instanceof and returns false. Each && skips the
        // remaining comparisons once one fails.
        boolean isEqual = false;

        if (object instanceof PacketClientVoiceSupportInfoV12x) {
            PacketClientVoiceSupportInfoV12x other =
                (PacketClientVoiceSupportInfoV12x)object;

            // The header takes part in equality, so the same info from another address compares
            // unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && (voiceVersion == other.voiceVersion);
            isEqual = isEqual && (voiceFeatures == other.voiceFeatures);
        }

        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        // XOR of members: equal version and features values, for example both 2, cancel to 0.
        return header.hashCode() ^
               Integer.valueOf(voiceVersion).hashCode() ^
               Integer.valueOf(voiceFeatures).hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object.
     */
    @Override
    public String toString() {

        // Parts are joined with no separators: version 1 and features 3 end the string with ENUM[
        // 1 ]ENUM[ 3 ] ) straight after the header text.
        return "PacketClientVoiceSupportInfo( " +
               header.toString()            +
               "ENUM[ " + voiceVersion      + " ]" +
               "ENUM[ " + voiceFeatures     + " ] )";
    }
}
