package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** Service-layer packet to request an app icon.
 */
public class PacketClientRequestAppIcon extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Requested icon width. */
    public PacketByteBuffer iconWidth = new PacketByteBuffer();
    /** Requested icon height. */
    public PacketByteBuffer iconHeight = new PacketByteBuffer();
    /** Icon properties. */
    public FramePropertiesV12x iconData = new FramePropertiesV12x();
    /** Icon name. */
    public EncodedStringV12x iconName = new EncodedStringV12x();

    
    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientRequestAppIcon() {
        
        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTREQUESTAPPICON;
    }
    
    
    /** Get the packet size.
     * \return size of packet in bytes 
     */    
    @Override
    public int getSize() {
        
        // The two 2s count iconWidth and iconHeight, while iconData and iconName report their own
        // sizes. The fixed part is 9 + 2 + 2 = 13 bytes.
        return header.getSize() + 2 + 2 + iconData.getSize() + iconName.size();
    }
    
    
    /** Read packet from stream.
     * \param stream input stream.
     */    
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        
        // Width, height, frame properties, then name; this order is the wire order and must match
        // write.
        header.read(stream);
        iconWidth.read(stream);
        iconHeight.read(stream);
        iconData.read(stream);
        iconName.read(stream);
    }


    /** Write packet to stream.    
     * \param stream output stream.
     */    
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        
        // Mirrors read exactly; change both together.
        header.write(stream);
        iconWidth.write(stream);
        iconHeight.write(stream);
        iconData.write(stream);
        iconName.write(stream);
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
        
        if (object instanceof PacketClientRequestAppIcon) {
            PacketClientRequestAppIcon other = (PacketClientRequestAppIcon) object;

            // The header takes part in equality, so a request for the same icon from another
            // address compares unequal.
            isEqual = header.equals(other.header);
            isEqual = isEqual && iconWidth.equals(other.iconWidth);
            isEqual = isEqual && iconHeight.equals(other.iconHeight);
            isEqual = isEqual && iconData.equals(other.iconData);
            isEqual = isEqual && iconName.equals(other.iconName);
        }
            
        return isEqual;
    }

    
    /** Get the hashcode for this object - uses the hashcodes of all members. */
    @Override
    public int hashCode() {

        // XOR of all members; width and height buffers with equal hash codes cancel each other
        // out.
        return  header.hashCode()     ^ 
                iconWidth.hashCode()  ^ 
                iconHeight.hashCode() ^ 
                iconData.hashCode()   ^ 
                iconName.hashCode(); 
    }
    
    
    /** Print this object as a string.
     * \return a string representation of all the internal data.
     */
    @Override
    public String toString() {
        
        return  "PacketClientRequestAppIcon( "     +
                header.toString()                  +
                iconWidth.toString()               +
                iconHeight.toString()              +
                iconData.toString()                +   
                iconName.toString()                + " )";
    }
}
