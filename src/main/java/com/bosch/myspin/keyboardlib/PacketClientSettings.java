package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Service-layer packet carrying client settings.
 */
public class PacketClientSettings extends PacketV12x {

    /** Generic packet header. */
    public PacketHeaderV12x header = new PacketHeaderV12x();
    /** Settings data. */
    public byte[] settingsData = null;


    /**
     * Create a new instance.
     * Sets the packet header as per requirements.
     */
    public PacketClientSettings() {

        // Overrides the header's default type; read replaces it with the type byte found on the
        // stream.
        header.type = PacketHeaderV12x.PACKETTYPE_CLIENTSETTINGS;
    }

    
    /** Get the packet size.
     * \return size of packet in bytes. 
     */     
    @Override
    public int getSize() {
        
        // The header plus exactly three settings bytes; array length beyond three does not count.
        return header.getSize() + 3; 
    }


    /** Read packet from stream.
     * \param stream input stream.
     */ 
    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        
        header.read(stream);
        // Reuses an existing array of at least three bytes, so anyone holding that reference sees
        // it overwritten. Otherwise it allocates a fresh three-byte array.
        if ((settingsData == null) || (settingsData.length < 3)) {
            settingsData = new byte[3];
        }
        stream.read(settingsData, 0, 3);
    }


    /** Write packet to stream.
     * \param stream output stream.
     */ 
    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        
        header.write(stream);
        // With settingsData null nothing follows the header; otherwise only indices 0 to 2 are
        // sent.
        if (settingsData != null) {
            stream.write(settingsData, 0, 3);
        }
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
        
        if (object instanceof PacketClientSettings) {
            PacketClientSettings other = (PacketClientSettings) object;
          
            isEqual = header.equals(other.header);
            // Compares only the first three bytes; both packets need settingsData non-null with at
            // least three entries.
            for (int i = 0; (i < 3) && isEqual; i++) {
                isEqual = isEqual && (settingsData[i] == other.settingsData[i]);
            }
        }
            
        return isEqual;
    }


    /** Get the hashcode for this object - uses the hashcodes of all members. */	
    @Override
    public int hashCode() {

        int hash = header.hashCode();
        if (settingsData != null) {
            for (int i = 0; (i < 3) && (i < settingsData.length); i++) {
                hash = 31 * hash + settingsData[i];
            }
        }
        return hash;
    }

    
    /** Print this object as a string.
     * \return a string representation of this object.
     */
    @Override
    public String toString() {
        
        // The settings bytes are left out of the string.
        return "PacketClientSettings( " + 
               header.toString()        + " )";
    }
}
