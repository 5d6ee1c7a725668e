/*
 * Carries a framebuffer update as a FrameRectangleListV12x behind a PacketHeaderV12x. The packet
 * has no fixed-width fields of its own, so its length is whatever the header and the list report.
 * write emits header then list and read consumes them in the same order. equals, hashCode and
 * toString combine those two members, so packets carrying the same rectangles under different
 * headers stay distinct.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** Service-layer framebuffer update packet.
 */
public class PacketFramebufferUpdateV12x extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** List of update rectangles. */
    public FrameRectangleListV12x updateRect = new FrameRectangleListV12x();

    
    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketFramebufferUpdateV12x() {
        
        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_FRAMEBUFFERUPDATE;
    }
    
    
    /** Get the packet size.
     * \return size in byte.
     */    
    @Override
    public int getSize() {
        // The rectangle list reports its own size; with the 9-byte header, that is the whole
        // packet.
        return header.getSize() + updateRect.size();
    }
    
    
    /** Read packet from stream.
     * \param stream input stream.
     */    
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        // Header first, then the rectangle list, in the same order as write.
        header.read(stream);
        // If the list read throws, the header has already been refilled from the stream while
        // updateRect may hold partly read data.
        updateRect.read(stream);
    }


    /** Write packet to stream.    
     * \param stream output stream.
     */    
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        // Must mirror read; writing the list before the header would make the receiver parse
        // rectangle bytes as a header.
        header.write(stream);
        updateRect.write(stream);        
    }
    

    /** Set a new header.
     * \param newHeader the new header.
     */
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {
        // The caller's header object is kept as is, without copying, so later changes to it alter
        // this packet. Null makes getSize, read, write, equals, hashCode and toString throw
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
        
        // A null or differently typed object fails instanceof and returns false. The list is
        // compared only once the headers match.
        boolean isEqual = false;
        
        if (object instanceof PacketFramebufferUpdateV12x) {
            PacketFramebufferUpdateV12x other = (PacketFramebufferUpdateV12x)object;
            
            // The header takes part in equality, so identical rectangles from another address
            // compare unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && updateRect.equals(other.updateRect);
        }
            
        return isEqual;
    }

    
    /** Get the hashcode for this object - uses the xor of all members hashcodes. */
    @Override
    public int hashCode() {
        // XOR of both members; equal hash codes give 0.
        return header.hashCode() ^ updateRect.hashCode();
    }
    
    
    /** Print this object as a string.
     * \return a string representation of this object and all of its data.
     */
    @Override
    public String toString() {
        // The list's text follows the header's with no separator and is closed by " )".
        return "PacketFramebufferUpdate( " + header.toString()     +
               updateRect.toString()       + " )";
    }
}
