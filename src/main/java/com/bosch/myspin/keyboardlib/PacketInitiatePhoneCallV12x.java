/*
 * Carries a request to place a call in the V12x format: the nine-byte header, then the number,
 * then the name, each an EncodedStringV12x. read, write and getSize all visit header, callNumber
 * and callName in that one order. equals and hashCode cover the same three parts, and toString
 * prints them in wire order.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet asking to start a call: header, then the number, then the name, each string sizing
 * itself.
 */
public class PacketInitiatePhoneCallV12x extends PacketV12x {

    /**
     * Public and replaceable through setHeader. Every method dereferences it without a check, so
     * it must never be left null.
     */
    public PacketHeaderV12x header;
    public EncodedStringV12x callNumber;
    public EncodedStringV12x callName;

    /**
     * All parts are created here and the header type is set after them, so a fresh packet always
     * carries the call type.
     */
    public PacketInitiatePhoneCallV12x() {
        header     = new PacketHeaderV12x();
        callNumber = new EncodedStringV12x();
        callName   = new EncodedStringV12x();
        
        header.type = PacketHeaderV12x.PACKETTYPE_INITIATEPHONECALL;
    }
    
    @Override
    public int getSize() {
        // No fixed bytes beyond the 9-byte header; both strings report their own size.
        return header.getSize() + callNumber.size() + callName.size();
    }

    @Override
    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        // Number comes before name. Both are EncodedStringV12x, so a swap still parses but exchanges
        // the two.
        header.read(stream);        
        callNumber.read(stream);
        callName.read(stream);
    }


    @Override
    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        // write must mirror read: header first, then number, then name. Otherwise read on these
        // bytes would put each value into the wrong field.
        header.write(stream);
        callNumber.write(stream);
        callName.write(stream);
    }
    
    @Override
    public void setHeader(PacketHeaderV12x newHeader) {
        // Replaces the header object; the call type set in the constructor is kept only if
        // newHeader carries it.
        header = newHeader;    
    }
    
    @Override
    public PacketHeaderV12x getHeader() {
        return header;
    }


    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        
        if (object instanceof PacketInitiatePhoneCallV12x) {
            PacketInitiatePhoneCallV12x other = (PacketInitiatePhoneCallV12x)object;
            
            isEqual = header.equals(other.header);
            isEqual = isEqual && callNumber.equals(other.callNumber);
            isEqual = isEqual && callName.equals(other.callName);
        }
            
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the three parts equals compares, so equal packets hash alike. Because XOR is
        // order-free, a packet with number and name swapped hashes the same.
        return  header.hashCode()      ^ 
                callNumber.hashCode()  ^ 
                callName.hashCode();
    }
    
    @Override
    public String toString() {
        // No separators between parts; each part's toString supplies its own formatting.
        return "PacketInitiatePhoneCall( " + 
               header.toString()          +
               callNumber.toString()      + 
               callName.toString()        + " )";
    }
}
