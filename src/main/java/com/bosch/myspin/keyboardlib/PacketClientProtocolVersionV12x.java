/*
 * Serializes the V12x client protocol version message: the V12x header followed by a PacketVersion
 * record. getSize adds the version's own reported size to the header's, read and write go header
 * first, then version, and equals and hashCode cover both members. The type constant for this
 * packet is set in the constructor on a header created along with the object.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet carrying the client protocol version.
 */
public class PacketClientProtocolVersionV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Client protocol version. */
    public PacketVersion protocolVersion = new PacketVersion();


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientProtocolVersionV12x() {
        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTPROTOCOLVERSION;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {
        // The version object reports its own size, so its getSize must match what its write emits.
        return header.getSize() + protocolVersion.getSize();
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        // Header first, then version, in the same order as write.
        header.read(stream);
        // No length field comes before the version, so this read must consume exactly what the
        // version's write produced.
        protocolVersion.read(stream);
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        // The header goes first so that the receiving side can find out the packet type before the
        // body.
        header.write(stream);
        protocolVersion.write(stream);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {
        // Stores the given object as is; the constructor's type survives only if newHeader carries
        // it.
        header = newHeader;
    }


    /** Get the packet header.
     * \return the current header.
     */
    @Override
    public PacketHeaderV12x getHeader() {
        // Returns the live header object, not a copy, so changes made to it alter what write
        // sends.
        return header;
    }


    /** Check for equality with another packet.
     * \param object other packet to compare to.
     * \return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object object) {

        boolean isEqual = false;

        if (object instanceof PacketClientProtocolVersionV12x) {
            PacketClientProtocolVersionV12x other = (PacketClientProtocolVersionV12x)object;

            // The header takes part in equality, so the same version with different addresses
            // compares unequal.
            isEqual = header.equals(other.header);
            // The version is compared only when the headers already match.
            isEqual = isEqual && protocolVersion.equals(other.protocolVersion);
        }
        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {
        // XOR of both members; if both hash codes are equal the result is 0.
        return header.hashCode() ^
               protocolVersion.hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of the internal data.
     */
    @Override
    public String toString() {
        // The label omits the version suffix, so this output looks like the V11x packet's apart
        // from the header and version text.
        return "PacketClientProtocolVersion( " +
               header.toString()               +
               protocolVersion.toString()      + " )";
    }
}
