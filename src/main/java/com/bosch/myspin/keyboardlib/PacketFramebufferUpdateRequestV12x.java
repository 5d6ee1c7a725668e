/*
 * Requests a framebuffer update for one RectangleV12x area, with an incremental flag, behind a
 * PacketHeaderV12x. write emits header, rectangle, then one flag byte, and read consumes the same
 * sequence. Because the flag follows the rectangle, it lands correctly only if the rectangle's
 * read and write handle exactly requestRect.size() bytes. Equality, hashing and printing cover all
 * three members, so a change to the wire layout has to be carried through every method.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** Service-layer framebuffer update request packet.
 */
public class PacketFramebufferUpdateRequestV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Requested update area. */
    public RectangleV12x requestRect = new RectangleV12x();
    /** Incremental flag. */
    public int incremental = 0;

    
    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketFramebufferUpdateRequestV12x() {
        
        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_FRAMEBUFFERUPDATEREQUEST;
    }
    
    
    /** Get the packet size.
     * \return size in byte.
     */    
    @Override
    public int getSize() {
        
        // The 9-byte header, the rectangle's own size, and one incremental byte.
        return header.getSize() + requestRect.size() + 1;
    }
    
    
    /** Read packet from stream.
     * \param stream input stream.
     */    
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        
        // If the rectangle or flag read throws, the header has already been refilled from the
        // stream and the remaining fields keep older values.
        header.read(stream);
        requestRect.read(stream);
        // Read after the rectangle and masked to 0–255.
        incremental = stream.readByte() & 0xFF;
    }


    /** Write packet to stream.    
     * \param stream output stream.
     */    
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        
        header.write(stream);
        requestRect.write(stream);
        // Only the low byte is sent, so a nonzero value like 256 arrives as 0.
        stream.writeByte((byte)incremental);
    }
    

    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {
        
        // The packet holds the caller's header object, not a copy, so later changes to it show
        // here. Null makes getSize, read, write, equals, hashCode and toString throw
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
        
        // A null or other-class argument fails instanceof and returns false. The && chain stops at
        // the first unequal member.
        boolean isEqual = false;
        
        if (object instanceof PacketFramebufferUpdateRequestV12x) {
            PacketFramebufferUpdateRequestV12x other = (PacketFramebufferUpdateRequestV12x)object;
          
            // The header takes part in equality along with the rectangle and flag.
            isEqual = header.equals(other.header);
            isEqual = isEqual && requestRect.equals(other.requestRect);
            isEqual = isEqual && (incremental == other.incremental);
        }
            
        return isEqual;
    }

    
    /** Get the hashcode for this object - uses the xor of hashcodes of all members. */
    @Override
    public int hashCode() {
        // Integer's hash is its value, so an incremental of 1 only flips the lowest bit of header
        // hash XOR rectangle hash.
        return header.hashCode() ^ requestRect.hashCode() ^ Integer.valueOf(incremental).hashCode();
    }
    
    
    /** Print this object as a string.
     * \return a string representation of this object and all of its data.
     */
    @Override
    public String toString() {
        // Pieces are joined without separators, so the rectangle's text follows the header's
        // directly and ends with, for example, ENUM[ 1 ] ).
        return "PacketFramebufferUpdateRequest( "  + header.toString()     +
               requestRect.toString()              +
               "ENUM[ " + incremental + " ] )";
    }
}
