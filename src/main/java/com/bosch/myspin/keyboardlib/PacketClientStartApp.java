package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet to start an app.
 */
public class PacketClientStartApp extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Application ID. */
    public EncodedStringV12x appId = new EncodedStringV12x();
    /** Application start parameters. */
    public KeyValueList startParams = new KeyValueList();
    /** Application start flags. */
    public KeyValueList startFlags = new KeyValueList();


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientStartApp() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTSTARTAPP;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {

        // Every part sizes itself, so the only fixed bytes are the 9-byte header.
        return header.getSize() + appId.size() + startParams.size() +
               startFlags.size();
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {

        // appId, then params, then flags. Both lists are KeyValueList, so swapping them would
        // still parse but exchange their meaning.
        header.read(stream);
        appId.read(stream);
        startParams.read(stream);
        startFlags.read(stream);
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {

        // Mirrors read exactly; change both together.
        header.write(stream);
        appId.write(stream);
        startParams.write(stream);
        startFlags.write(stream);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {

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

        if (object instanceof PacketClientStartApp) {
            PacketClientStartApp other = (PacketClientStartApp)object;

            // The header takes part in equality, so the same start request with other addresses
            // compares unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && appId.equals(other.appId);
            isEqual = isEqual && startParams.equals(other.startParams);
            isEqual = isEqual && startFlags.equals(other.startFlags);
        }

        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        // XOR of all members; the two lists cancel each other out if their hash codes are equal.
        return header.hashCode() ^
               appId.hashCode() ^
               startParams.hashCode() ^
               startFlags.hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object.
     */
    @Override
    public String toString() {

        return "PacketClientStartApp( " +
               header.toString()        +
               appId.toString()         +
               startParams.toString()   +
               startFlags.toString()    + " )";
    }
}
