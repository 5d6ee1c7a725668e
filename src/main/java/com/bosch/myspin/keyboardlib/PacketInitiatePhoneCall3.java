package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet asking to start a call: header, then the number, then the name, each string sizing
 * itself.
 */
public class PacketInitiatePhoneCall3 extends Packet3 {

    public PacketHeader3 header;
    public EncodedString3 callNumber;
    public EncodedString3 callName;

    /**
     * All parts are created here and the header type is set after them, so a fresh packet always
     * carries the call type.
     */
    public PacketInitiatePhoneCall3() {
        header     = new PacketHeader3();
        callNumber = new EncodedString3();
        callName   = new EncodedString3();
        
        header.type = PacketHeader3.PACKETTYPE_INITIATEPHONECALL;
    }
    
    @Override
    public int getSize() {
        // No fixed bytes beyond the 9-byte header; both strings report their own size.
        return header.getSize() + callNumber.size() + callName.size();
    }

    @Override
    public void read(LittleEndianInputStream2 stream) throws IOException {
        // Number comes before name. Both are EncodedString3, so a swap still parses but exchanges
        // the two.
        header.read(stream);        
        callNumber.read(stream);
        callName.read(stream);
    }


    @Override
    public void write(LittleEndianOutputStream2 stream) throws IOException {
        header.write(stream);
        callNumber.write(stream);
        callName.write(stream);
    }
    
    @Override
    public void setHeader(PacketHeader3 newHeader) {
        // Replaces the header object; the call type set in the constructor is kept only if
        // newHeader carries it.
        header = newHeader;    
    }
    
    @Override
    public PacketHeader3 getHeader() {
        return header;
    }


    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        
        if (object instanceof PacketInitiatePhoneCall3) {
            PacketInitiatePhoneCall3 other = (PacketInitiatePhoneCall3)object;
            
            isEqual = header.equals(other.header);
            isEqual = isEqual && callNumber.equals(other.callNumber);
            isEqual = isEqual && callName.equals(other.callName);
        }
            
        return isEqual;
    }

    @Override
    public int hashCode() {
        return  header.hashCode()      ^ 
                callNumber.hashCode()  ^ 
                callName.hashCode();
    }
    
    @Override
    public String toString() {
        return "PacketInitiatePhoneCall( " + 
               header.toString()          +
               callNumber.toString()      + 
               callName.toString()        + " )";
    }
}
