/*
 * Sets out what every v1.1 packet provides (size, header access, read and write on little-endian
 * streams) and adds two static helpers that move packets to and from byte arrays. parse reads only
 * the header from data[off..off+len) to learn the packet length from its destination field. It
 * then checks that all the bytes are present, rewinds, and lets the packet object for that type
 * read itself from the start. serialize runs the other way: it stores the payload length in the
 * header, then has the packet write itself into a per-thread buffer. Both helpers take their
 * header, packet objects and output buffer from ThreadLocal caches, so anything they return is
 * valid only until the next call on the same thread.
 */
package com.bosch.myspin.keyboardlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class is the base class for all Packets.<br />
 * It provides the following methods for handling Packets:
 * <ul>
 * <li>{@link #getSize()} - to get the total size of this Packet (including the header)</li>
 * <li>{@link #read(LittleEndianInputStream)} - to read the Packet from the input stream</li>
 * <li>{@link #write(LittleEndianOutputStream)} - to write the Packet to the output stream</li>
 * <li>{@link #getHeader()}  - to get the Packet header</li>
 * <li>{@link #setHeader(PacketHeaderV11x)} - to set the Packet header</li>
 * <li>{@link #parse(byte[], int, int) parse} - to parse a byte stream and return the corresponding Packet</li>
 * <li>{@link #serialize(PacketV11x) serialize} - to serialize a given Packet into a byte stream</li>
 * </ul>
 */
public abstract class PacketV11x {

    /**
     * This class provides access to the byte buffer that is hidden in the ByteArrayOutputStream.
     */
    public static class ExposedOutputStream extends ByteArrayOutputStream {

        /**
         * Returns the backing array itself, not a copy. Only the first size() bytes were written
         * since the last reset; the rest is leftover capacity.
         */
        public synchronized byte[] getBytes() {
            // buf is the protected array that ByteArrayOutputStream grows as it is written, and
            // returning it skips the copy that toByteArray would make. The method is synchronized
            // like ByteArrayOutputStream's own writes, but the caller still sees any later writes
            // through the same array.
            return buf;
        }
    }

    /**
     * Each thread keeps its own output buffer, header and packet instances, so no locking is
     * needed. However, results of parse and serialize are overwritten by the next call on the same
     * thread.
     */
    private static ThreadLocal<ExposedOutputStream> outputCache = new ThreadLocal<ExposedOutputStream>();
    /**
     * Holds the one PacketHeaderV11x that parse reads every header into on this thread. It is
     * created on the first parse, and after a call it keeps whatever the last header read left in
     * it, even when parse returned null.
     */
    private static ThreadLocal<PacketHeaderV11x> headerCache = new ThreadLocal<PacketHeaderV11x>();
    /**
     * One array per thread, with one slot per known packet type. Slots are filled lazily, so a
     * thread that only ever parses types 128 and 129 allocates just those two packet objects.
     */
    private static ThreadLocal<PacketV11x[]> packetCache = new ThreadLocal<PacketV11x[]>();

    /**
     * Get the total size of this Packet (including the header) in bytes.
     * @return The total size of this Packet in bytes
     */
    public abstract int getSize();

    /**
     * Read this Packet from the given LittleEndianInputStream.
     * @param dis The LittleEndianInputStream to read from
     * @throws IOException If an error occurs
     */
    public abstract void read(LittleEndianInputStream dis) throws IOException;

    /**
     * Write this Packet to the given LittleEndianOutputStream.
     * @param dos The LittleEndianOutputStream to write to
     * @throws IOException If an error occurs
     */
    public abstract void write(LittleEndianOutputStream dos) throws IOException;

    /**
     * Set the header of this Packet.
     * @param header The header to set
     */
    public abstract void setHeader(PacketHeaderV11x header);

    /**
     * Get the header of this Packet.
     * @return The header of this Packet
     */
    public abstract PacketHeaderV11x getHeader();

    /**
     * Parse the given byte array and return a Packet.<br />
     * Note that the given byte array may contain more than one Packet.
     * This method parses only the part of the byte array that belongs to a specific packet.<br />
     * This method uses ThreadLocal storage to avoid constantly re-allocating memory. Hence, Packets should not
     * be shared between different threads.
     *
     * @param data Byte array to parse
     * @param off Position in the byte array from which to start parsing
     * @param len Maximum number of bytes to parse
     * @return A Packet if the byte array could successfully be parsed, otherwise null
     * @throws Exception If the byte array does not contain enough bytes or a packet of unknown type is found.
     */
    public static PacketV11x parse(byte[] data, int off, int len) throws Exception {
        // A range that reaches past the end of the array yields null.
        if (off + len > data.length) {
            // This check runs before any cache lookup, so a rejected call allocates nothing and
            // leaves the thread's cached objects as they were.
            return null;
        }
        // A ThreadLocal with no initial value returns null on a thread's first get, and that null
        // is the signal to create the slot array.
        PacketV11x[] local_packets = packetCache.get();
        if (local_packets == null) {
            // There is one slot per supported packet type; 38 covers the slot indices 0..37 used
            // by the switch below.
            local_packets = new PacketV11x[38];
            // Storing the array means every later parse on this thread sees the same slots, which
            // is what lets packet objects be reused across calls.
            packetCache.set(local_packets);
        }
        // The header object is reused per thread and refilled on every parse.
        PacketHeaderV11x local_header = headerCache.get();
        // The header size is asked from the header object instead of being a constant, so every
        // length check below follows PacketHeaderV11x.getSize.
        int local_header_size;
        if (local_header == null) {
            // Created only on the first parse of this thread; later calls read each new header
            // over the old contents of this same object.
            local_header = new PacketHeaderV11x();
            headerCache.set(local_header);
        }
        // The size is taken before any byte is consumed, because it decides whether there is a
        // whole header to read at all.
        local_header_size = local_header.getSize();
        // Fewer bytes than one header cannot yet tell the packet size, so null is returned and
        // nothing is consumed.
        if (len < local_header_size) {
            // With len 0 this returns null whenever the header has any size, and the header object
            // keeps its previous contents.
            return null;
        }
        // The stream is bounded to data[off .. off + len), so no read can go past len.
        ByteArrayInputStream bais = new ByteArrayInputStream(data, off, len);
        // The header read and the later packet read both go through this one lis, so the rewind of
        // bais below is what lets the packet read see the header bytes again.
        LittleEndianInputStream lis = new LittleEndianInputStream(bais);
        int total_packet_size = 0;
        // Marks the packet start for the reset below; ByteArrayInputStream ignores the read limit,
        // so mark(0) still allows the rewind.
        bais.mark(0);
        // Read the header to calculate the size of this packet
        try {
            // A failed header read is only printed and turns into a null result.
            local_header.readFrom(lis);
        } catch (IOException e) {
            // printStackTrace writes to standard error, and the caller only gets null, the same
            // result as a buffer that is merely too short.
            e.printStackTrace();
            return null;
        }
        // The destination field holds the payload length after the header. With a header of H
        // bytes and destination 9, the packet needs H + 9 bytes.
        total_packet_size = local_header_size + local_header.destination.getValue();
        // Check if the available bytes are less than the calculated packet size
        int availableBytes = data.length - off;
        // This throws when the array itself cannot hold the whole packet from off, independent of
        // len; the len check below only returns null.
        if (availableBytes < total_packet_size) {
            // For example, with data.length 20, off 10 and a total_packet_size of 12,
            // availableBytes is 10 and this throws. With data.length 30 instead, availableBytes is
            // 20, and a len of 10 reaches the null return below. Since the first check keeps len
            // at most availableBytes, this exception is the outcome whenever both conditions hold.
            throw new Exception("The available bytes (" + availableBytes
                    + ") are less than the expected Packet size (" + total_packet_size + ")");
        }
        // Check if packet size is less than given bytes 'len'
        // (i.e. only parse packet if full packet is available)
        if (len < total_packet_size) {
            // Null means the full packet is not yet within len; the same call can be repeated once
            // more bytes are available.
            return null;
        }
        // Rewinds to the packet start, because each packet's read consumes the header itself.
        bais.reset();
        // Each type owns one fixed slot, and the same instance is returned for every packet of
        // that type on this thread. A caller must copy what it needs before the next parse.
        switch (local_header.type) {
            // Every case follows the same steps: take the cached object for its slot, create and
            // store it on first use, then let it read the whole packet, header included, from the
            // rewound stream. Type 1 uses slot 0.
            case 1: {
                // The cast holds because slot 0 is only ever given a
                // PacketClientProtocolVersionV11x; sharing one slot between two types would make
                // one of these casts throw ClassCastException.
                PacketClientProtocolVersionV11x pkt = (PacketClientProtocolVersionV11x) local_packets[0];
                if (pkt == null) {
                    pkt = new PacketClientProtocolVersionV11x();
                    local_packets[0] = pkt;
                }
                try {
                    // A read failure is thrown, so a partly read packet is never returned. The same
                    // holds for every case below.
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                // The returned object is the cached instance itself, so its fields are overwritten
                // by the next type 1 packet parsed on this thread.
                return pkt;
            }
            // Type 2 uses slot 1, right after type 1.
            case 2: {
                PacketServerProtocolAcknowledge pkt = (PacketServerProtocolAcknowledge) local_packets[1];
                if (pkt == null) {
                    pkt = new PacketServerProtocolAcknowledge();
                    local_packets[1] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Slots are numbered in the order of the cases, not by type value: types 3 to 10 have
            // no case, so type 11 uses slot 2.
            case 11: {
                PacketClientInitV11x pkt = (PacketClientInitV11x) local_packets[2];
                if (pkt == null) {
                    pkt = new PacketClientInitV11x();
                    local_packets[2] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 12: {
                PacketServerInitAcknowledge pkt = (PacketServerInitAcknowledge) local_packets[3];
                if (pkt == null) {
                    pkt = new PacketServerInitAcknowledge();
                    local_packets[3] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 13 has no case, so type 12 in slot 3 is followed directly by type 14 in slot 4.
            case 14: {
                PacketServerInit pkt = (PacketServerInit) local_packets[4];
                if (pkt == null) {
                    pkt = new PacketServerInit();
                    local_packets[4] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Types 21 to 28 use slots 5 to 12, one after another.
            case 21: {
                PacketSetPixelFormat pkt = (PacketSetPixelFormat) local_packets[5];
                if (pkt == null) {
                    pkt = new PacketSetPixelFormat();
                    local_packets[5] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 22: {
                PacketPixelFormatAcknowledgeV11x pkt = (PacketPixelFormatAcknowledgeV11x) local_packets[6];
                if (pkt == null) {
                    pkt = new PacketPixelFormatAcknowledgeV11x();
                    local_packets[6] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 23: {
                PacketOverrideCompression pkt = (PacketOverrideCompression) local_packets[7];
                if (pkt == null) {
                    pkt = new PacketOverrideCompression();
                    local_packets[7] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 24: {
                PacketOverrideCompressionAcknowledge pkt =
                    (PacketOverrideCompressionAcknowledge) local_packets[8];
                if (pkt == null) {
                    pkt = new PacketOverrideCompressionAcknowledge();
                    local_packets[8] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 25: {
                PacketFramebufferUpdateRequestV11x pkt = (PacketFramebufferUpdateRequestV11x) local_packets[9];
                if (pkt == null) {
                    pkt = new PacketFramebufferUpdateRequestV11x();
                    local_packets[9] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 26: {
                PacketFramebufferUpdateV11x pkt = (PacketFramebufferUpdateV11x) local_packets[10];
                if (pkt == null) {
                    pkt = new PacketFramebufferUpdateV11x();
                    local_packets[10] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 27: {
                PacketSetFrameSize pkt = (PacketSetFrameSize) local_packets[11];
                if (pkt == null) {
                    pkt = new PacketSetFrameSize();
                    local_packets[11] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 28: {
                PacketFrameSizeAcknowledge pkt = (PacketFrameSizeAcknowledge) local_packets[12];
                if (pkt == null) {
                    pkt = new PacketFrameSizeAcknowledge();
                    local_packets[12] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 31 uses slot 13. With 29, 30 and 32 skipped, later types sit further from their
            // slot numbers, such as type 33 in slot 14.
            case 31: {
                PacketSoftkeyEvent pkt = (PacketSoftkeyEvent) local_packets[13];
                if (pkt == null) {
                    pkt = new PacketSoftkeyEvent();
                    local_packets[13] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 33: {
                PacketTouchEvent pkt = (PacketTouchEvent) local_packets[14];
                if (pkt == null) {
                    pkt = new PacketTouchEvent();
                    local_packets[14] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Types 35, 36 and 37 use slots 15, 16 and 17.
            case 35: {
                PacketClientStateV11x pkt = (PacketClientStateV11x) local_packets[15];
                if (pkt == null) {
                    pkt = new PacketClientStateV11x();
                    local_packets[15] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 36: {
                PacketServerState pkt = (PacketServerState) local_packets[16];
                if (pkt == null) {
                    pkt = new PacketServerState();
                    local_packets[16] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 37: {
                PacketPositionInformationV11x pkt = (PacketPositionInformationV11x) local_packets[17];
                if (pkt == null) {
                    pkt = new PacketPositionInformationV11x();
                    local_packets[17] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 38 has no case, so type 39 uses slot 18, type 40 slot 19, and type 42 slot 20.
            case 39: {
                PacketSetBlockMode pkt = (PacketSetBlockMode) local_packets[18];
                if (pkt == null) {
                    pkt = new PacketSetBlockMode();
                    local_packets[18] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 40: {
                PacketBlockStatusV11x pkt = (PacketBlockStatusV11x) local_packets[19];
                if (pkt == null) {
                    pkt = new PacketBlockStatusV11x();
                    local_packets[19] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 42: {
                PacketBlockHealthV11x pkt = (PacketBlockHealthV11x) local_packets[20];
                if (pkt == null) {
                    pkt = new PacketBlockHealthV11x();
                    local_packets[20] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Types 43 to 49 have no case, so type 50 uses slot 21, and those skipped values reach
            // the default exception.
            case 50: {
                PacketInitiatePhoneCallV11x pkt = (PacketInitiatePhoneCallV11x) local_packets[21];
                if (pkt == null) {
                    pkt = new PacketInitiatePhoneCallV11x();
                    local_packets[21] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 51: {
                PacketPhoneCallStatusResponseV11x pkt = (PacketPhoneCallStatusResponseV11x) local_packets[22];
                if (pkt == null) {
                    pkt = new PacketPhoneCallStatusResponseV11x();
                    local_packets[22] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 52: {
                PacketNavigateTo pkt = (PacketNavigateTo) local_packets[23];
                if (pkt == null) {
                    pkt = new PacketNavigateTo();
                    local_packets[23] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 53 has no case, so type 54 uses slot 24, right after type 52 in slot 23.
            case 54: {
                PacketSetVehicleDataFilter pkt = (PacketSetVehicleDataFilter) local_packets[24];
                if (pkt == null) {
                    pkt = new PacketSetVehicleDataFilter();
                    local_packets[24] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 55: {
                PacketVehicleData pkt = (PacketVehicleData) local_packets[25];
                if (pkt == null) {
                    pkt = new PacketVehicleData();
                    local_packets[25] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 56: {
                PacketBlacklistUrgentVehicleData pkt = (PacketBlacklistUrgentVehicleData) local_packets[26];
                if (pkt == null) {
                    pkt = new PacketBlacklistUrgentVehicleData();
                    local_packets[26] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 57 has no case; type 58 uses slot 27 and type 59 slot 28.
            case 58: {
                PacketServerAudio pkt = (PacketServerAudio) local_packets[27];
                if (pkt == null) {
                    pkt = new PacketServerAudio();
                    local_packets[27] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 59: {
                PacketClientAudio pkt = (PacketClientAudio) local_packets[28];
                if (pkt == null) {
                    pkt = new PacketClientAudio();
                    local_packets[28] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 60 has no case, so type 61 uses slot 29, and types 62 to 65 follow in slots 30
            // to 33.
            case 61: {
                PacketClientVoiceSupportInfoV11x pkt = (PacketClientVoiceSupportInfoV11x) local_packets[29];
                if (pkt == null) {
                    pkt = new PacketClientVoiceSupportInfoV11x();
                    local_packets[29] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 62: {
                PacketServerVoiceSessionRequest pkt = (PacketServerVoiceSessionRequest) local_packets[30];
                if (pkt == null) {
                    pkt = new PacketServerVoiceSessionRequest();
                    local_packets[30] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 63: {
                PacketClientVoiceSessionStatusV11x pkt = (PacketClientVoiceSessionStatusV11x) local_packets[31];
                if (pkt == null) {
                    pkt = new PacketClientVoiceSessionStatusV11x();
                    local_packets[31] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 64: {
                PacketRequestAudioType pkt = (PacketRequestAudioType) local_packets[32];
                if (pkt == null) {
                    pkt = new PacketRequestAudioType();
                    local_packets[32] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 65: {
                PacketAudioTypeResponse pkt = (PacketAudioTypeResponse) local_packets[33];
                if (pkt == null) {
                    pkt = new PacketAudioTypeResponse();
                    local_packets[33] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Type 66 has no case; type 67 uses slot 34 and type 68 slot 35, the last of the
            // consecutive slots before the two ping types.
            case 67: {
                PacketClientCustomData pkt = (PacketClientCustomData) local_packets[34];
                if (pkt == null) {
                    pkt = new PacketClientCustomData();
                    local_packets[34] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 68: {
                PacketServerCustomData pkt = (PacketServerCustomData) local_packets[35];
                if (pkt == null) {
                    pkt = new PacketServerCustomData();
                    local_packets[35] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Types 128 and 129 take the last two slots, 36 and 37, after the contiguous range
            // used by the types above.
            case 128: {
                PacketPingV11x pkt = (PacketPingV11x) local_packets[36];
                if (pkt == null) {
                    pkt = new PacketPingV11x();
                    local_packets[36] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            case 129: {
                PacketPingAcknowledgeV11x pkt = (PacketPingAcknowledgeV11x) local_packets[37];
                if (pkt == null) {
                    pkt = new PacketPingAcknowledgeV11x();
                    local_packets[37] = pkt;
                }
                try {
                    pkt.read(lis);
                } catch (IOException e) {
                    throw e;
                }
                return pkt;
            }
            // Only the listed type values have cases. Any other value lands here after the header
            // was read and the full length was checked, so an unknown type is reported only for a
            // complete packet, while a short one still returns null. Adding a type needs a new
            // case with an unused slot and a larger slot array where parse first allocates it.
            default:
                // An unknown type throws instead of returning null, so the caller can tell it
                // apart from an incomplete packet.
                throw new Exception("Found unknown packet of type " + local_header.type);
        }
    }

    /**
     * Serialize the given Packet into a byte array.
     * @param pkt The Packet to serialize
     * @return The serialized Packet in a byte array
     */
    public static byte[] serialize(PacketV11x pkt) {
        // A null pkt throws NullPointerException here, before the length field or any buffer is
        // touched. The length is then written into the object that getHeader returns.
        PacketHeaderV11x hdr = pkt.getHeader();
        // Sets the payload length before writing so that parse can find the packet end. With a
        // header of H bytes, a packet of H + 9 bytes stores 9.
        hdr.destination.setValue(pkt.getSize() - hdr.getSize());
        // Hands the updated header back so the packet writes it with the new length.
        pkt.setHeader(hdr);
        ExposedOutputStream buffer;
        // serialize keeps its own per-thread buffer, separate from parse's caches, so serializing
        // does not alter a packet that parse returned.
        buffer = outputCache.get();
        // ThreadLocal.get gives null on a thread's first serialize, so the buffer is created once
        // per thread and kept afterwards.
        if (buffer == null) {
            buffer = new ExposedOutputStream();
            outputCache.set(buffer);
        }
        // Resetting clears the count but keeps the capacity, so the same buffer is reused for
        // every serialize on this thread.
        buffer.reset();
        // A new LittleEndianOutputStream wraps the reused buffer on every call; only the
        // ByteArrayOutputStream itself is kept between calls.
        LittleEndianOutputStream dos = new LittleEndianOutputStream(buffer);
        try {
            // A write failure is only printed; the bytes written up to that point are still
            // returned.
            pkt.write(dos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The returned array is the thread's shared buffer and is overwritten by the next
        // serialize on this thread. Its length is the buffer capacity, so pkt.getSize() gives the
        // number of bytes belonging to this packet.
        return buffer.getBytes();
    }
}
