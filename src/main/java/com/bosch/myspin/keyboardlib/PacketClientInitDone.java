package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet carrying the client init result.
 */
public class PacketClientInitDone extends PacketV12x {

    /** The packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Init result. */
    public int initResult = 0;


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientInitDone() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTINITDONE;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {

        // The 9-byte header plus one result byte, 10 bytes in all.
        return header.getSize() + 1;
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {

        header.read(stream);
        // Masking turns the signed byte into 0–255, so byte 0xC8 reads as 200, not -56.
        initResult = stream.readByte() & 0xFF;
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {

        header.write(stream);
        // Only the low 8 bits are sent; a result of 300 goes out as 44 and reads back as 44.
        stream.writeByte((byte)initResult);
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

        if (object instanceof PacketClientInitDone) {
            PacketClientInitDone other = (PacketClientInitDone)object;

            isEqual = header.equals(other.header);
            isEqual = isEqual && (initResult == other.initResult);
        }

        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        return header.hashCode() ^
               Integer.valueOf(initResult).hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of this object and all the internal data.
     */
    @Override
    public String toString() {

        return  "PacketClientInitDone( " +
                header.toString()        +
                "ENUM[ " + initResult + " ] )";
    }
}
