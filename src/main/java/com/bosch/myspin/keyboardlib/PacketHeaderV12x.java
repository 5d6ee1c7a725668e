/*
 * Reads and writes the nine-byte header that opens every V12x packet shown here: one type byte,
 * then a source and a destination CountField. Packets create one in their constructor and
 * overwrite type with their own code. They call read and write on it before their own fields, so
 * the header bytes always come first on the wire. The constants give type codes that packet
 * constructors assign. equals, hashCode and toString cover the same three fields that read and
 * write handle.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Common header that every packet here reads and writes first: a one-byte type followed by the
 * source and destination address fields.
 */
public class PacketHeaderV12x {

    /**
     * These are wire values for the type byte, not a sequence. Each must stay within 0–255 because
     * write sends one byte.
     */
    public final static int PACKETTYPE_CLIENTPROTOCOLVERSION        = 1;
    public final static int PACKETTYPE_CLIENTINIT                   = 11;
    public final static int PACKETTYPE_CLIENTINITDONE               = 17;
    public final static int PACKETTYPE_CLIENTSTATE                  = 35;
    public final static int PACKETTYPE_FRAMEBUFFERUPDATEREQUEST     = 25;
    public final static int PACKETTYPE_FRAMEBUFFERUPDATE            = 26;
    public final static int PACKETTYPE_FRAMESIZEACKNOWLEDGE         = 28;
    public final static int PACKETTYPE_CLIENTSETTINGS               = 69;
    public final static int PACKETTYPE_CLIENTREQUESTAPPICON         = 71;
    public final static int PACKETTYPE_CLIENTSTARTAPP               = 73;
    public final static int PACKETTYPE_CLIENTVOICESUPPORTINFO       = 61;
    public final static int PACKETTYPE_CLIENTVOICESESSIONSTATUS     = 63;
    public final static int PACKETTYPE_INITIATEPHONECALL            = 50;

    /**
     * Used by PacketNavigateToV12x, and the call code 50 by PacketInitiatePhoneCallV12x. Other
     * V12x packets here set codes such as 22, 23, 24, 51, 128 and 129 as literals, not through
     * these constants.
     */
    public final static int PACKETTYPE_NAVIGATETO                    = 52;

    /**
     * Public and mutable: packet constructors write their own code straight into this field after
     * creating the header.
     */
    public int type;
    /**
     * Written and read right after the type byte and before destinationAddress. Both have the same
     * type, so a swapped order would still parse, with the two addresses exchanged.
     */
    public CountField sourceAddress;
    public CountField destinationAddress;

    
    /**
     * Both address fields are created here, so read, write and equals find objects in place unless
     * a caller assigns null to the public fields.
     */
    public PacketHeaderV12x() {   
        // Defaults to the protocol-version type; each packet constructor overwrites it with its
        // own.
        type               = PACKETTYPE_CLIENTPROTOCOLVERSION;
        sourceAddress      = new CountField();
        destinationAddress = new CountField();
    }


    /** Fixed header size in bytes. */
    public int getSize() {
        // Must equal what write emits: one type byte plus both address fields.
        return 9;
    }


    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        // Masked to 0–255 and taken as found, without comparing it against the type the
        // constructor set.
        this.type = (stream.readByte() & 0xFF);
        
        // Source comes before destination, the same order write uses, and both are read into the
        // existing field objects rather than replaced.
        sourceAddress.read(stream);
        destinationAddress.read(stream);
    }


    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        // Only the low 8 bits of type are sent, so it must stay within 0–255 to survive a round
        // trip.
        stream.writeByte((byte)this.type);
        
        sourceAddress.write(stream);
        destinationAddress.write(stream);
    }


    @Override
    public boolean equals(Object object) {
        
        boolean isEqual = false;
        
        // Any other type, and null, leaves isEqual false.
        if (object instanceof PacketHeaderV12x) {
            PacketHeaderV12x o = (PacketHeaderV12x)object;
            
            // Type and both addresses must all match.
            isEqual = this.type == o.type;
            isEqual = isEqual && this.sourceAddress.equals(o.sourceAddress);
            isEqual = isEqual && this.destinationAddress.equals(o.destinationAddress);
        }
        
        return isEqual;
    }
    
    
    @Override
    public int hashCode() {      
    
        // XOR of members; equal source and destination hash codes cancel each other out.
        return Integer.valueOf(type).hashCode() ^ 
                sourceAddress.hashCode() ^ 
                destinationAddress.hashCode();
    }
    
    
    @Override
    public String toString() {
                
        // Parts are joined with no separators beyond what each CountField's toString adds. A
        // navigation header prints its type as ENUM[ 52 ].
        return "PacketHeader ( "                   + 
               "ENUM[ " + type        + " ]"       + 
               sourceAddress.toString()            +
               destinationAddress.toString()       + " )"; 
    }
}
