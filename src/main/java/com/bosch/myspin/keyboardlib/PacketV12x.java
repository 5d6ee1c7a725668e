/*
 * Turns bytes into packet objects and packet objects into bytes for a little-endian protocol.
 * parse reads a reused header to learn the type code and the payload length, checks that the whole
 * packet is in range, then rewinds and lets the matching packet instance read header and body from
 * the packet start. toBytes writes the payload length into the packet's header, then serializes
 * the packet into a reused buffer. The header and packets used by parse, and the buffer used by
 * toBytes, are held per thread, so results stay valid only until the next call of the same kind on
 * that thread.
 */
package com.bosch.myspin.keyboardlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base type for every packet kind that parse can return and toBytes can write. A subclass's read
 * must consume the header as well as the body, because parse hands it a stream rewound to the
 * packet start.
 */
public abstract class PacketV12x {

	/**
	 * toBytes calls this with the same header it got from getHeader, after setting the length
	 * field on it.
	 */
	public abstract void setHeader(PacketHeaderV12x header);

	/**
	 * toBytes changes the length field on the object returned here, so it must be the header the
	 * packet actually writes.
	 */
	public abstract PacketHeaderV12x getHeader();

	/**
	 * Must count the header bytes too, since toBytes subtracts the header size from it to get the
	 * payload length that parse later adds back.
	 */
	public abstract int getSize();

	/**
	 * Called by parse on a stream positioned at the packet start and limited to the size bytes
	 * given there. Any IOException passes out of parse unchanged.
	 */
	public abstract void read(LittleEndianInputStreamV12x istream) throws IOException;

	/**
	 * Called by toBytes to write the header and body into the per-thread buffer. A failure here is
	 * only printed, not passed to the caller.
	 */
	public abstract void write(LittleEndianOutputStreamV12x ostream) throws IOException;

	/**
	 * Packet instances are cached per thread and reused, so a returned packet is
	 * overwritten by the next parse of the same type on that thread.
	 */
	/* @formatter:off */
	public static PacketV12x parse(byte[] buffer, int offset, int size) throws Exception {
		/* @formatter:on */
		LittleEndianInputStreamV12x istream;
		PacketHeaderV12x header;
		// Every switch branch either assigns this or throws, so parse never reaches its final
		// return with it still null.
		PacketV12x packet = null;

		// Null means the bytes are incomplete: the range runs past the buffer end, or size holds
		// less than a header or less than the declared length. An exception means the data cannot
		// form a packet here.
		if (offset + size > buffer.length) {
			// For example, a 50-byte buffer with offset 40 and size 20 asks for bytes up to index
			// 60, so the caller gets null and no state is touched.
			return null;
		}

		// ThreadLocal has no initial value here, so the first parse on each thread sees null and
		// builds the array.
		PacketV12x[] packetCache = threadPacketCache.get();
		if (packetCache == null) {
			// One slot per supported type, 0 to 45, fixed by the switch below. A new type needs a
			// new index and a larger array.
			packetCache = new PacketV12x[46];
			threadPacketCache.set(packetCache);
		}

		// The header is reused per thread too, so its fields are overwritten by every parse on
		// this thread.
		header = threadHeader.get();

		// As with the cache, the header is built on a thread's first parse and reused afterwards.
		if (header == null) {
			header = new PacketHeaderV12x();
			threadHeader.set(header);
		}

		// The size is taken before any bytes are read, so it is the fixed header length, not a
		// value from the data.
		int headerSize = header.getSize();

		// With fewer bytes than a header, the length field cannot be read yet.
		if (size < headerSize) {
			return null;
		}

		// The stream covers only the size bytes from offset, so neither the header read nor the
		// packet read can run past that range.
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer, offset, size);
		istream = new LittleEndianInputStreamV12x(bis);
		// ByteArrayInputStream marks the current position, which is the packet start at offset. It
		// ignores the read limit, so 0 is enough.
		bis.mark(0);

		try {
			// This fills the header's type and length field, the only two values parse uses before
			// dispatch.
			header.read(istream);
		} catch (IOException e) {
			// A header that cannot be read gets the same null as incomplete input, so the caller
			// cannot tell the two cases apart.
			e.printStackTrace();
			return null;
		}

		// The header field holds the payload length, since toBytes sets it to packet size minus
		// header size. For example, a 10-byte header with 20 in the field needs 30 bytes.
		int expectedPacketLength = headerSize + header.destinationAddress.getValue();

		// This counts every byte from offset to the end of the array, not just size. If even that
		// is too short, more input cannot help, so it throws instead of returning null.
		int totalLen = buffer.length - offset;
		// Example: a 50-byte buffer, offset 10, a 10-byte header and 20 in the field give an
		// expected 30 against 40 available, so this passes. A field of 45 would ask for 55 and
		// throw.
		if (totalLen < expectedPacketLength) {
			// The message carries both counts, so the log shows by how much the declared length
			// exceeds what the buffer holds.
			throw new Exception("The available bytes (" + totalLen + ") are less than the expected Packet size ("
					+ expectedPacketLength + ")");
		}

		// The packet fits in the buffer but not yet in size, so the caller can retry once more
		// bytes are in range.
		if (size < expectedPacketLength) {
			// Continuing the example, a size of 25 returns null here, while a size of 30 or more
			// goes on to dispatch.
			return null;
		}

		// Rewinds to the mark so that the packet's own read consumes the header again along with
		// its body.
		bis.reset();
		// Each type code maps to a fixed cache slot. A read failure below is thrown, so a partly
		// read packet is never returned.
		switch (header.type) {
		// Slot numbers follow the order of the cases, not the type codes, which have gaps. Here
		// code 0x01 uses slot 0.
		case 0x01:
			packet = packetCache[0];
			// The instance is made on this type's first parse on the thread. Later parses of the
			// same type fill the same object again.
			if (packet == null) {
				packet = new PacketClientProtocolVersionV12x();
				packetCache[0] = packet;
			}
			// The rethrow sends the IOException to the caller as it is, so a failed read never
			// falls through to the return.
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x02:
			packet = packetCache[1];
			if (packet == null) {
				packet = new PacketServerProtocolAcknowledgeV12x();
				packetCache[1] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x0B:
			packet = packetCache[2];
			if (packet == null) {
				packet = new PacketClientInitV12x();
				packetCache[2] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x0C:
			packet = packetCache[3];
			if (packet == null) {
				packet = new PacketServerInitAcknowledgeV12x();
				packetCache[3] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x0E:
			packet = packetCache[4];
			if (packet == null) {
				packet = new PacketServerInitV12x();
				packetCache[4] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		// Some packet classes in this switch have no V12x suffix. They are listed and cached the
		// same way as the rest.
		case 0x11:
			packet = packetCache[5];
			if (packet == null) {
				packet = new PacketClientInitDone();
				packetCache[5] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x12:
			packet = packetCache[6];
			if (packet == null) {
				packet = new PacketServerInitDone();
				packetCache[6] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x15:
			packet = packetCache[7];
			if (packet == null) {
				packet = new PacketSetPixelFormatV12x();
				packetCache[7] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x16:
			packet = packetCache[8];
			if (packet == null) {
				packet = new PacketPixelFormatAcknowledgeV12x();
				packetCache[8] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x17:
			packet = packetCache[9];
			if (packet == null) {
				packet = new PacketOverrideCompressionV12x();
				packetCache[9] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x18:
			packet = packetCache[10];
			if (packet == null) {
				packet = new PacketOverrideCompressionAcknowledgeV12x();
				packetCache[10] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x19:
			packet = packetCache[11];
			if (packet == null) {
				packet = new PacketFramebufferUpdateRequestV12x();
				packetCache[11] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x1A:
			packet = packetCache[12];
			if (packet == null) {
				packet = new PacketFramebufferUpdateV12x();
				packetCache[12] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x1B:
			packet = packetCache[13];
			if (packet == null) {
				packet = new PacketSetFrameSizeV12x();
				packetCache[13] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x1C:
			packet = packetCache[14];
			if (packet == null) {
				packet = new PacketFrameSizeAcknowledgeV12x();
				packetCache[14] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x1F:
			packet = packetCache[15];
			if (packet == null) {
				packet = new PacketSoftkeyEventV12x();
				packetCache[15] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x21:
			packet = packetCache[16];
			if (packet == null) {
				packet = new PacketTouchEventV12x();
				packetCache[16] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x23:
			packet = packetCache[17];
			if (packet == null) {
				packet = new PacketClientStateV12x();
				packetCache[17] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x24:
			packet = packetCache[18];
			if (packet == null) {
				packet = new PacketServerStateV12x();
				packetCache[18] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x25:
			packet = packetCache[19];
			if (packet == null) {
				packet = new PacketPositionInformationV12x();
				packetCache[19] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x27:
			packet = packetCache[20];
			if (packet == null) {
				packet = new PacketSetBlockModeV12x();
				packetCache[20] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x28:
			packet = packetCache[21];
			if (packet == null) {
				packet = new PacketBlockStatusV12x();
				packetCache[21] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x2A:
			packet = packetCache[22];
			if (packet == null) {
				packet = new PacketBlockHealthV12x();
				packetCache[22] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x32:
			packet = packetCache[23];
			if (packet == null) {
				packet = new PacketInitiatePhoneCallV12x();
				packetCache[23] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x33:
			packet = packetCache[24];
			if (packet == null) {
				packet = new PacketPhoneCallStatusResponseV12x();
				packetCache[24] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x34:
			packet = packetCache[25];
			if (packet == null) {
				packet = new PacketNavigateToV12x();
				packetCache[25] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x36:
			packet = packetCache[26];
			if (packet == null) {
				packet = new PacketSetVehicleDataFilterV12x();
				packetCache[26] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x37:
			packet = packetCache[27];
			if (packet == null) {
				packet = new PacketVehicleDataV12x();
				packetCache[27] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x38:
			packet = packetCache[28];
			if (packet == null) {
				packet = new PacketBlacklistUrgentVehicleDataV12x();
				packetCache[28] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		// Audio packets sent in either direction are parsed here, with 0x3A and 0x3B in slots 29
		// and 30.
		case 0x3A:
			packet = packetCache[29];
			if (packet == null) {
				packet = new PacketServerAudioV12x();
				packetCache[29] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x3B:
			packet = packetCache[30];
			if (packet == null) {
				packet = new PacketClientAudioV12x();
				packetCache[30] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x3D:
			packet = packetCache[31];
			if (packet == null) {
				packet = new PacketClientVoiceSupportInfoV12x();
				packetCache[31] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x3E:
			packet = packetCache[32];
			if (packet == null) {
				packet = new PacketServerVoiceSessionRequestV12x();
				packetCache[32] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x3F:
			packet = packetCache[33];
			if (packet == null) {
				packet = new PacketClientVoiceSessionStatusV12x();
				packetCache[33] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x40:
			packet = packetCache[34];
			if (packet == null) {
				packet = new PacketRequestAudioTypeV12x();
				packetCache[34] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x41:
			packet = packetCache[35];
			if (packet == null) {
				packet = new PacketAudioTypeResponseV12x();
				packetCache[35] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x43:
			packet = packetCache[36];
			if (packet == null) {
				packet = new PacketClientCustomDataV12x();
				packetCache[36] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x44:
			packet = packetCache[37];
			if (packet == null) {
				packet = new PacketServerCustomDataV12x();
				packetCache[37] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x45:
			packet = packetCache[38];
			if (packet == null) {
				packet = new PacketClientSettings();
				packetCache[38] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x46:
			packet = packetCache[39];
			if (packet == null) {
				packet = new PacketServerAppInfo();
				packetCache[39] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x47:
			packet = packetCache[40];
			if (packet == null) {
				packet = new PacketClientRequestAppIcon();
				packetCache[40] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x48:
			packet = packetCache[41];
			if (packet == null) {
				packet = new PacketServerAppIcon();
				packetCache[41] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x49:
			packet = packetCache[42];
			if (packet == null) {
				packet = new PacketClientStartApp();
				packetCache[42] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x4A:
			packet = packetCache[43];
			if (packet == null) {
				packet = new PacketServerAppStarted();
				packetCache[43] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		// The ping pair, codes 0x80 and 0x81, takes slots 44 and 45, the last two of the 46 slots
		// in the array.
		case 0x80:
			packet = packetCache[44];
			if (packet == null) {
				packet = new PacketPingV12x();
				packetCache[44] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		case 0x81:
			packet = packetCache[45];
			if (packet == null) {
				packet = new PacketPingAcknowledgeV12x();
				packetCache[45] = packet;
			}
			try {
				packet.read(istream);
			} catch (IOException e) {
				throw e;
			}
			break;
		// Codes that fall in the gaps between listed cases also end here, for example 0x03 or
		// 0x42.
		default:
			// Unknown type codes throw rather than return null, so they are never mistaken for
			// incomplete data.
			throw new Exception("Found unknown packet of type " + header.type);
		}
		// Only the first headerSize plus length-field bytes from offset belong to this packet. Any
		// rest of size is left for the next call.
		return packet;
	}

	/**
	 * Writes the packet into a per-thread buffer and returns that buffer's backing
	 * array without copying; the array may be longer than the written data.
	 */
	public static byte[] toBytes(PacketV12x packet) {
		// The header belongs to the packet and is changed in place, so the packet keeps the new
		// length after the call.
		PacketHeaderV12x header = packet.getHeader();
		// The length field is set before writing so that the receiver's length check in parse
		// matches. It is the full size minus the header size, e.g. 30 - 10 = 20.
		header.destinationAddress.setValue((packet.getSize() - header.getSize()));
		// The header is the same object taken just above, so this passes back what the packet
		// already holds.
		packet.setHeader(header);

		// Built once per thread, then reused by every later toBytes on that thread, so its array
		// only grows.
		ExposedBuffer threadBuffer = PacketV12x.threadBuffer.get();
		if (threadBuffer == null) {
			threadBuffer = new ExposedBuffer();
			PacketV12x.threadBuffer.set(threadBuffer);
		}
		// reset only zeroes the count. The backing array keeps its capacity and any old bytes past
		// the new data.
		threadBuffer.reset();

		// A new stream is wrapped on each call, but it writes into the one per-thread buffer just
		// reset.
		LittleEndianOutputStreamV12x ostream = new LittleEndianOutputStreamV12x(threadBuffer);
		// Nothing here checks that the bytes written match getSize, so the length field set above
		// relies on write and getSize agreeing.
		try {
			packet.write(ostream);
		} catch (IOException e) {
			// A write failure is only printed, and the partly written buffer is still returned.
			e.printStackTrace();
		}

		// The array is reused, so the next toBytes on this thread overwrites it. Copy it first if
		// it must outlive that call.
		return threadBuffer.getBuffer();
	}

	/* @formatter:off */
	public static class ExposedBuffer extends ByteArrayOutputStream {
	/* @formatter:on */
		/**
		 * This is a zero copy implementation.
		 */
		public synchronized byte[] getBuffer() {
			// Returns the live internal array. Its length is the capacity, not size(), and it is
			// replaced when the stream grows. It is synchronized like the ByteArrayOutputStream
			// methods that change buf.
			return buf;
		}
	}

	/**
	 * Per-thread state keeps parse and toBytes free of locking. One thread's results are never
	 * touched by another, but the same thread's next call overwrites them.
	 */
	private static ThreadLocal<PacketV12x[]> threadPacketCache = new ThreadLocal<>();

	/**
	 * Used only by toBytes. Because it is separate from the parse state, a toBytes call does not
	 * disturb a packet returned by parse on the same thread.
	 */
	private static ThreadLocal<ExposedBuffer> threadBuffer = new ThreadLocal<>();

	/**
	 * Used only by parse to read the type and length before dispatch. The returned packet reads
	 * its own copy of the header from the rewound stream.
	 */
	private static ThreadLocal<PacketHeaderV12x> threadHeader = new ThreadLocal<>();

}
