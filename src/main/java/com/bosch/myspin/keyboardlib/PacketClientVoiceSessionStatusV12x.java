/*
 * Carries a client voice session status and a flags value behind a PacketHeaderV12x, and
 * serialises both as unsigned bytes. write emits header, status, then flags, and read consumes
 * them in that same order, so the two methods must change together, along with getSize. The header
 * is a public, replaceable field that equality, hashing and printing all use, so two packets
 * differ whenever their headers differ.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet carrying the client voice session status.
 */
public class PacketClientVoiceSessionStatusV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Voice session status. */
    public int voiceStatus = 0;
    /** Voice Feature flags. */
    public int voiceFlags = 0;


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientVoiceSessionStatusV12x() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTVOICESESSIONSTATUS;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {

        // The 9-byte header plus one status byte and one flags byte, 11 bytes in all.
        return header.getSize() + 1 + 1;
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {

        // If a later byte read throws, the header object has already been refilled from the stream
        // while voiceStatus or voiceFlags keep their previous values.
        header.read(stream);
        // Status comes before flags; both are masked to 0–255.
        voiceStatus = stream.readByte() & 0xff;
        voiceFlags = stream.readByte() & 0xff;
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {

        header.write(stream);
        // Only the low 8 bits are sent, so 256 goes out as 0.
        stream.writeByte((byte)voiceStatus);
        stream.writeByte((byte)voiceFlags);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {

        // The packet keeps the caller's object, not a copy, so changes made to newHeader
        // afterwards change this packet too. Passing null makes getSize, read, write, equals,
        // hashCode and toString throw NullPointerException.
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

        // A null or other-class argument fails instanceof, so false is returned. The && chain
        // skips the later comparisons after the first mismatch.
        boolean isEqual = false;

        if (object instanceof PacketClientVoiceSessionStatusV12x) {
            PacketClientVoiceSessionStatusV12x other =
                (PacketClientVoiceSessionStatusV12x)object;

            // The header takes part in equality, so the same status from another address compares
            // unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && (voiceStatus == other.voiceStatus);
            isEqual = isEqual && (voiceFlags == other.voiceFlags);
        }

        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        // XOR of members: if status and flags are equal, for example both 3, they cancel (3 ^ 3 =
        // 0) and the hash is the header's alone.
        return header.hashCode() ^
               Integer.valueOf(voiceStatus).hashCode() ^
               Integer.valueOf(voiceFlags).hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object.
     */
    @Override
    public String toString() {

        // Sections are concatenated without separators: status 2 and flags 5 end the string with
        // ENUM[ 2 ]ENUM[ 5 ] ) after the header text.
        return "PacketClientVoiceSessionStatus( " +
               header.toString() +
               "ENUM[ " + voiceStatus  + " ]" +
               "ENUM[ " + voiceFlags   + " ] )";
    }
}
