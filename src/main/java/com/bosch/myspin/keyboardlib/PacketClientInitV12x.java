/*
 * Serializes the V12x client init message, which describes the client's name, screen, display,
 * input and audio capabilities. The record holds four 16-bit values, two 4-byte flag words and
 * three nested blocks. Each nested block reports its own size and does its own serialization, so
 * getSize, read and write agree only as long as each nested block stays in step with itself. The
 * header is shared by reference, and its type is preset in the constructor.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer client init packet.
 */
public class PacketClientInitV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Client device name. */
    public EncodedStringV12x deviceName = new EncodedStringV12x();
    /** Client screen size. */
    public PacketByteBuffer screenSize = new PacketByteBuffer();
    /** Client display info. */
    public PacketByteBuffer displayInfo = new PacketByteBuffer();
    /** Client input info. */
    public PacketByteBuffer inputInfo = new PacketByteBuffer();
    /** Client audio info. */
    public PacketByteBuffer audioInfo = new PacketByteBuffer();
    /** Protocol-related flags. */
    public int protocolFlags = 0;
    /** Client frame properties. */
    public FramePropertiesV12x extras = new FramePropertiesV12x();
    /** Session-related flags. */
    public int sessionFlags = 0;
    /** Additional client settings. */
    public CustomDataListV12x settings = new CustomDataListV12x();
    /** Non-touch configuration info. */
    public NonTouchConfiguration features = new NonTouchConfiguration();


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientInitV12x() {

        // Overrides the header's default type so the first byte written names this packet. read
        // later replaces it with whatever type byte arrives.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTINIT;
    }


    /** Get the packet size.
     * \return size of packet in bytes.
     */
    @Override
    public int getSize() {

        // Must equal the bytes write emits. The four 2s count screenSize, displayInfo, inputInfo
        // and audioInfo at 2 bytes each, and the two 4s count protocolFlags and sessionFlags. The
        // fixed part is 9 + 8 + 8 = 25 bytes, plus deviceName, extras, settings and features.
        return header.getSize() + deviceName.size() + 2 + 2 + 2 + 2 + 4
               + extras.getSize() + 4 + settings.getSize() + features.size();
    }


    /** Read packet from stream.
     * \param stream input stream.
     */
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {

        // Field order here is the wire order and must match write step for step. Swapping two
        // fields shifts every field after them.
        header.read(stream);
        // Variable length; getSize adds deviceName.size() for it instead of a fixed count.
        deviceName.read(stream);
        // Each PacketByteBuffer reads one little-endian short, which is why getSize counts 2 bytes
        // for each of these four.
        screenSize.read(stream);
        displayInfo.read(stream);
        inputInfo.read(stream);
        audioInfo.read(stream);
        // Both flag fields are four-byte little-endian ints, unlike the one-byte enums in the
        // other packets.
        protocolFlags = stream.readLittleEndianInt();
        // Sits between the two flag words, so its length decides where sessionFlags starts.
        extras.read(stream);
        sessionFlags = stream.readLittleEndianInt();
        // Sizes for settings and features come from their own methods, since they are not fixed
        // width.
        settings.read(stream);
        // Read last; any bytes the stream holds after it are not consumed here.
        features.read(stream);
    }


    /** Write packet to stream.
     * \param stream output stream.
     */
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {

        // Mirrors read exactly; change both together.
        header.write(stream);
        deviceName.write(stream);
        screenSize.write(stream);
        displayInfo.write(stream);
        inputInfo.write(stream);
        audioInfo.write(stream);
        // Written as a 4-byte little-endian int, matching readLittleEndianInt in read.
        stream.writeLittleEndianInt(protocolFlags);
        extras.write(stream);
        stream.writeLittleEndianInt(sessionFlags);
        settings.write(stream);
        // features is written last here, just as read reads it last.
        features.write(stream);
    }


    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {

        // Replaces the header object outright; the type set in the constructor survives only if
        // newHeader carries it.
        header = newHeader;
    }


    /** Get the packet header.
     * \return the current header.
     */
    @Override
    public PacketHeaderV12x getHeader() {

        // Returns the live header object, so changes made through it alter this packet's output.
        return header;
    }


    /** Check for equality with another packet.
     * \param object other packet to compare to.
     * \return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object object) {

        boolean isEqual = false;

        if (object instanceof PacketClientInitV12x) {
            PacketClientInitV12x other = (PacketClientInitV12x)object;

            // The header takes part in equality, so packets with the same payload but different
            // addresses are not equal.
            isEqual = header.equals(other.header);
            // PacketByteBuffer equality compares the raw 16-bit values, so these four checks
            // follow the wire bytes.
            isEqual = isEqual && deviceName.equals(other.deviceName);
            isEqual = isEqual && screenSize.equals(other.screenSize);
            isEqual = isEqual && displayInfo.equals(other.displayInfo);
            isEqual = isEqual && inputInfo.equals(other.inputInfo);
            isEqual = isEqual && audioInfo.equals(other.audioInfo);
            isEqual = isEqual && (protocolFlags == other.protocolFlags);
            isEqual = isEqual && extras.equals(other.extras);
            isEqual = isEqual && (sessionFlags == other.sessionFlags);
            isEqual = isEqual && settings.equals(other.settings);
            // features is compared last, so it is reached only when every earlier member matched.
            isEqual = isEqual && features.equals(other.features);
        }

        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        // Members are combined with XOR, so two members with identical hash codes cancel each
        // other out.
        return header.hashCode() ^
               deviceName.hashCode() ^
               screenSize.hashCode() ^
               displayInfo.hashCode() ^
               inputInfo.hashCode() ^
               audioInfo.hashCode() ^
               Integer.valueOf(protocolFlags).hashCode() ^
               extras.hashCode() ^
               Integer.valueOf(sessionFlags).hashCode() ^
               settings.hashCode() ^
               features.hashCode();
    }


    /** Print this object as a string.
     * \return a string representation of all the internal data.
     */
    @Override
    public String toString() {

        // Members print in wire order, and the two flag words are shown as ENUM values.
        return "PacketClientInit( "      +
               header.toString()         +
               deviceName.toString()     +
               screenSize.toString()     +
               displayInfo.toString()    +
               inputInfo.toString()      +
               audioInfo.toString()      +
               "ENUM[ " + protocolFlags  + " ]" +
               extras.toString()         +
               "ENUM[ " + sessionFlags   + " ]" +
               settings.toString()       +
               features.toString()       + " )";
    }
}
