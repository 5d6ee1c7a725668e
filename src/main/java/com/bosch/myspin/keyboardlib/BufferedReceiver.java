package com.bosch.myspin.keyboardlib;

/**
 * Collects received bytes in an internal buffer to allow reading multiple packets in one run.
 * Incomplete packets stay in the buffer until more data arrives.
 */
public class BufferedReceiver extends ReceiveBufferBase implements DataChannelFactory.Receiver {
    private static final DeepHmiLog.LogCategory LOG_CATEGORY = DeepHmiLog.LogCategory.MySpinProtocol;

    private PacketHandlerDelegate<Packet> packetHandler;


    /**
     * Create a buffered receiver with a packet handler and a timeout detector
     *
     * @param delegate the delegate to handle the received packets
     * @param timeoutDetector the timeout detector which will be notified if message received
     */
    public BufferedReceiver(PacketHandlerDelegate<Packet> delegate, TimeoutDetector timeoutDetector) {
        // The super call must come first, so it runs before the null check.
        super(timeoutDetector);
        if (delegate == null) {
            throw new IllegalArgumentException("packetHandlerDelegate must not be null!");
        }
        packetHandler = delegate;
    }

    @Override
    public void receive(byte[] receivedBytes, int len) {
        // A null chunk returns without marking activity.
        if (receivedBytes == null) {
            DeepHmiLog.warn(LOG_CATEGORY, "BufferedReceiverV10x/receivedBytes must not be null!!");
            return;
        }
        // Any non-null chunk counts as activity, even one that completes no packet.
        timeoutDetector.markActivity();

        appendBytes(receivedBytes, 0, len);

        try {
            // As many whole packets as the buffer holds are parsed. A null result leaves the
            // remaining bytes in place for the next call.
            while (this.readPosition < this.receiveDataLength) {
                final int remaining = this.receiveDataLength - this.readPosition; // how much data do we have to read into a packet
                Packet packet = Packet.parse(receiveBuffer, this.readPosition, remaining);
                if (packet == null) {
                    // Stop processing the stream since the packet could not be read properly
                    DeepHmiLog.error(LOG_CATEGORY, "BufferedReceiverV10x/>>> Packet read (of file " + packet + ") failed! <<<");
                    break;
                }
                this.packetHandler.onPacket(packet);
                // For example, 30 buffered bytes holding packets of 12 and 10 bytes leave
                // readPosition at 22 with 8 bytes still pending.
                this.readPosition += packet.getSize();
            }
            // just reset buffer if everything was processed
            if (readPosition >= receiveDataLength) {
                // The buffer is reset only when everything was consumed; otherwise the pending
                // bytes stay and later data is appended to them.
                readPosition = 0;
                receiveDataLength = 0;
            }
        } catch (Exception e) {
            // Exceptions from parsing or from the handler are logged and swallowed, and the read
            // positions are left unchanged.
            DeepHmiLog.error(LOG_CATEGORY, "BufferedReceiverV10x/ReadPacketFromBytes failed: ", e);
        }
    }
}
