package com.bosch.myspin.keyboardlib;

/**
 * Receiver of a queue for incoming data send to a stream.
 * The received data has to be a {@link PacketClientProtocolVersion}.
 * After a successful packet reading the data will provided to the delegate to be handled.
 * This class implements the {@link DataChannelFactory.Receiver}
 */
public class HandshakeReceiver extends ReceiveBufferBase implements DataChannelFactory.Receiver {
    /** logger category for everything belonging to ProtocolHandler. */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.MySpinProtocol;

    /** method handler for the received packet */
    private PacketHandlerDelegate<PacketClientProtocolVersion> packetHandler;

    /**
     * Construct a new receiver instance.
     *
     * @param packetHandler
     *            delegate for handling {@link PacketClientProtocolVersion}
     * @param timeoutDetector
     *            The timeout detector marked on received data.
     */
    public HandshakeReceiver(PacketHandlerDelegate<PacketClientProtocolVersion> packetHandler,
                                   TimeoutDetector timeoutDetector) {
        super(timeoutDetector);
        if (packetHandler == null) {
            throw new IllegalArgumentException("packetHandlerDelegate must not be null!");
        }
        this.packetHandler = packetHandler;
    }

    @Override
    public void receive(byte[] receivedBytes, int receivedBytesNbr) {
        // A null array is dropped without marking activity.
        if (receivedBytes == null) {
            DeepHmiLog.logWarning(logger, "HandshakeReceiver/receivedBytes must not be null!!");
            return;
        }
        // we got something from the other side, so mark it
        this.timeoutDetector.markActivity();

        // copy the bytes into our own buffer
        appendBytes(receivedBytes, 0, receivedBytesNbr);

        PacketClientProtocolVersion packetClientProtocolVersion = null;

        try {
            // Parses as many packets as the buffered bytes allow.
            while (this.readPosition < this.receiveDataLength) {
                packetClientProtocolVersion = (PacketClientProtocolVersion)Packet.parse(
                        receiveBuffer, this.readPosition, this.receiveDataLength - this.readPosition);
                // The unread bytes stay buffered; the next receive parses again from readPosition.
                if (packetClientProtocolVersion == null) {
                    DeepHmiLog.logError(logger, "HandshakeReceiver/>>> Packet read (of file " + packetClientProtocolVersion
                            + ") failed! <<<");
                    break;
                }
                // The packet is consumed before the handler runs, so a version the handler rejects
                // is not parsed again with the next head unit's bytes.
                // getSize must be positive, or this loop never ends.
                this.readPosition += packetClientProtocolVersion.getSize();
                packetHandler.onPacket(packetClientProtocolVersion);
            }
            if (this.readPosition >= this.receiveDataLength) {
                // Counters reset only when everything is consumed. A leftover tail is not moved to
                // the front, so the buffer keeps growing.
                this.readPosition = this.receiveDataLength = 0;
            }
        } catch (Exception e) {
            DeepHmiLog.logError(logger, "HandshakeReceiver/ReadPacketFromBytes failed: ", e);
        }
    }
}
