/*
 * Turns raw bytes into packet objects, and packets back into bytes. parse reads a PacketHeader and
 * uses its type to pick a packet class and its checksum field as the body length. It then rewinds
 * and lets the packet read itself, header included. serialize does the reverse: it stores the body
 * length in the header's checksum field and writes the packet into a per-thread buffer. Both
 * methods keep their working objects in ThreadLocals, so a packet returned by parse, or an array
 * returned by serialize, is reused by the next call of the same kind on the same thread.
 */
package com.bosch.myspin.keyboardlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base packet.
 */
public abstract class Packet {

    /**
     * Per-thread output buffer for serialize; the same BufferStream is reset and refilled on each
     * call, so an array already returned changes under the caller.
     */
    private static ThreadLocal<BufferStream> streamCache = new ThreadLocal<BufferStream>();
    /**
     * Per-thread header, used only to peek at the type and body length before the real packet is
     * read.
     */
    private static ThreadLocal<PacketHeader> threadHeader =  new ThreadLocal<PacketHeader>();
    /**
     * Per-thread array of reusable packet instances, one slot per known type, created lazily in
     * parse.
     */
    private static ThreadLocal<Packet[]> packetCache = new ThreadLocal<Packet[]>();

    /**
     * Attempts to parse a packet out of the array and length.
     * @param data
     * @param index
     * @param length
     * @return the read packet or null if not enough data was passed
     * @throws Exception .. if the packet is invalid
     */
    public static Packet parse(byte[] data, int index, int length)
            throws Exception{
        // A window that runs past the end of the array gives null rather than an exception.
        if (index + length > data.length) {
            return null;
        }
        // Created on first use with 32 slots, matching the slot indexes 0 to 31 used in the switch
        // below.
        Packet[] array = packetCache.get();
        if (array == null) {
            array = new Packet[32];
            packetCache.set(array);
        }
        Packet p = null;
        PacketHeader l = threadHeader.get();
        if (l == null) {
            l = new PacketHeader();
            threadHeader.set(l);
        }
        // With fewer bytes than a header, the packet cannot even be identified yet, so the caller
        // gets null and can retry with more data.
        final int headerSize = l.getSize();
        if (length < headerSize) {
            return null;
        }
        // The stream is limited to length bytes starting at index, so no packet body can read past
        // the window the caller passed.
        ByteArrayInputStream stream = new ByteArrayInputStream(data, index, length);
        DataReader inputStream = new DataReader(stream);
        // Marks the window start so that reset() can rewind there after the header has been peeked
        // at; the packet's own read() then reads the header again.
        stream.mark(0);
        try {
            l.read(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // A header that fails to read is printed and reported as null, the same as too little
            // data.
            return null;
        }
        // Total size is the header plus the body length carried in the checksum field, which
        // serialize fills with getSize() minus the header size.
        final int packetSize = headerSize + l.checksum.getValue();
        final int available = data.length - index;
        // Because index + length fits in the array, available is at least length. Failing here
        // means that even the rest of the array cannot hold the packet, and this is treated as
        // invalid. For example, index 90 in a 100-byte array gives an available of 10, so a
        // 28-byte packet throws.
        if (available < packetSize) {
            throw new Exception("The available bytes (" + available + ") are less than the expected Packet size (" + packetSize + ")");
        }
        // Otherwise a short window only means the packet is incomplete. With index 90, length 10
        // and a 200-byte array, available is 110, so a 28-byte packet returns null for a later
        // retry.
        if (length < packetSize) {
            return null;
        }
        // Rewinds to the window start, because every packet's read() begins by reading its own
        // header.
        stream.reset();
        // The type comes from the peeked thread-local header, which keeps it until the next parse
        // on this thread.
        int type = l.type;
        // Each type maps to a fixed slot in the cache array, and a new type needs a new slot and a
        // larger array. An IOException while reading the body is thrown, so a partly read packet
        // is never returned.
        switch(type) {
            // The returned instance is the cached one for its slot, so parsing another packet of
            // the same type on this thread overwrites its fields; callers must be done with it
            // first.
            case 1:
                p = array[0];
                if (p == null) {
                    p = new PacketClientProtocolVersion();
                    array[0] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 2:
                p = array[1];
                if (p == null) {
                    p = new PacketServerProtocolAcknowledgeV10x();
                    array[1] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 11:
                p = array[2];
                if (p == null) {
                    p = new PacketClientInit();
                    array[2] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 12:
                p = array[3];
                if (p == null) {
                    p = new PacketServerInitAcknowledgeV10x();
                    array[3] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 14:
                p = array[4];
                if (p == null) {
                    p = new PacketServerInfo();
                    array[4] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 21:
                p = array[5];
                if (p == null) {
                    p = new PacketClientFocusGained();
                    array[5] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 22:
                p = array[6];
                if (p == null) {
                    p = new PacketPixelFormatAcknowledge();
                    array[6] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 23:
                p = array[7];
                if (p == null) {
                    p = new PacketClientFocusLost();
                    array[7] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 24:
                p = array[8];
                if (p == null) {
                    p = new PacketFrameCompressionAcknowledge();
                    array[8] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 25:
                p = array[9];
                if (p == null) {
                    p = new PacketFramebufferUpdateRequest();
                    array[9] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 26:
                p = array[10];
                if (p == null) {
                    p = new PacketFramebufferUpdate();
                    array[10] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 31:
                p = array[11];
                if (p == null) {
                    p = new PacketSoftkeyEventV10x();
                    array[11] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 33:
                p = array[12];
                if (p == null) {
                    p = new PacketTouchEventV10x();
                    array[12] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 35:
                p = array[13];
                if (p == null) {
                    p = new PacketClientState();
                    array[13] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 36:
                p = array[14];
                if (p == null) {
                    p = new TransitionMessage();
                    array[14] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 37:
                p = array[15];
                if (p == null) {
                    p = new PacketPositionInformation();
                    array[15] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 39:
                p = array[16];
                if (p == null) {
                    p = new PacketSetBlockModeV10x();
                    array[16] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 40:
                p = array[17];
                if (p == null) {
                    p = new PacketBlockStatus();
                    array[17] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 42:
                p = array[18];
                if (p == null) {
                    p = new PacketBlockHealth();
                    array[18] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 43:
                p = array[19];
                if (p == null) {
                    p = new PacketClientCustomMessage();
                    array[19] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 44:
                p = array[20];
                if (p == null) {
                    p = new PacketServerCustomMessage();
                    array[20] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 45:
                p = array[21];
                if (p == null) {
                    p = new PacketClientCustomDataInt();
                    array[21] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 46:
                p = array[22];
                if (p == null) {
                    p = new PacketServerCustomDataInt();
                    array[22] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 50:
                p = array[23];
                if (p == null) {
                    p = new PacketInitiatePhoneCall();
                    array[23] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 51:
                p = array[24];
                if (p == null) {
                    p = new PacketPhoneCallStatusResponse();
                    array[24] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 61:
                p = array[25];
                if (p == null) {
                    p = new PacketClientVoiceSupportInfo();
                    array[25] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 62:
                p = array[26];
                if (p == null) {
                    p = new PacketServerVoiceSessionRequestV10x();
                    array[26] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 63:
                p = array[27];
                if (p == null) {
                    p = new PacketClientVoiceSessionStatus();
                    array[27] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            // Types 128 to 131 use slots 28 to 31, the last slots of the 32-entry cache.
            case 128:
                p = array[28];
                if (p == null) {
                    p = new PacketPing();
                    array[28] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 129:
                p = array[29];
                if (p == null) {
                    p = new PacketPingAcknowledge();
                    array[29] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 130:
                p = array[30];
                if (p == null) {
                    p = new PacketClientRawDataRequest();
                    array[30] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            case 131:
                p = array[31];
                if (p == null) {
                    p = new PacketClientRawData();
                    array[31] = p;
                } try {
                    p.read(inputStream);
                } catch (IOException e) {
                    throw e;
                }

                break;
            // Any type not listed, including gaps such as 3 or 41, is an error rather than a null.
            default:
                throw new Exception("Found unknown packet of type " + l.type);
        }
        return p;
    }

    /**
     * Serializes the packet into a byte array.
     * Note! the array and its content is only valid until the next serialize call !
     * @param packet
     * @return the packet converted into a byte array
     */
    public static byte[] serialize(Packet packet) {
        // The packet's own header is updated in place, so serialize changes the packet it is
        // given.
        PacketHeader l = packet.getHeader();
        // Stores the body length; for PacketBlockHealth, whose getSize is the header size plus 1,
        // this is 1. parse uses this value to find where the packet ends.
        l.checksum.setValue(packet.getSize() - l.getSize());
        packet.setHeader(l);
        // Created once per thread and kept for later calls.
        BufferStream stream = streamCache.get();
        if (stream == null) {
            stream = new BufferStream();
            streamCache.set(stream);
        }
        // reset() sets the write count to zero but keeps the backing array, so bytes from an
        // earlier, longer packet can remain beyond the new one.
        stream.reset();
        // Each call makes a new DataWriter, whose written counter starts at zero; only the
        // underlying BufferStream is shared.
        DataWriter output = new DataWriter(stream);
        try {
            // An IOException here is printed and not thrown, so the caller still receives the
            // buffer.
            packet.write(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The returned array is the stream's internal buffer, not a copy, and it can be longer
        // than the packet. Read only its first packet.getSize() bytes, and only before the next
        // serialize call on this thread.
        return stream.getBuffer();
    }

    /**
     * @return the size of the packet 
     */
    public abstract int getSize();

    /**
     * Reads a packet from the stream.
     * @param stream
     * @throws IOException
     */
    public abstract void read(DataReader stream) throws IOException;

    /**
     * Writes a packet to the stream.
     * @param stream
     * @throws IOException
     */
    public abstract void write(DataWriter stream) throws IOException;

    /**
     * Replaces the header object; serialize passes back the same header it got from getHeader.
     */
    public abstract void setHeader(PacketHeader header);
    
    /**
     * Must return the header that write() emits, since serialize sets the checksum on this object.
     */
    public abstract PacketHeader getHeader();

    /**
     * Needed to get access to the byte array directly.
     */
    public static class BufferStream extends ByteArrayOutputStream {
        /**
         * Returns the protected buf field of ByteArrayOutputStream directly, avoiding the copy
         * that toByteArray() would make.
         */
        public synchronized byte[] getBuffer() {
            return buf;
        }
    }
}
