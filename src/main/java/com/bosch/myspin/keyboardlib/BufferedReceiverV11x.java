/*
 * Rebuilds PacketV11x packets from a byte stream. Each receive call appends its bytes to the
 * inherited buffer. It then parses packets from readPosition onward and hands each one to the
 * delegate in order. The buffer is reset only when every buffered byte has been consumed.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Accumulates received bytes and hands each complete PacketV11x to the delegate; bytes after the last
 * complete packet stay buffered for the next receive call.
 */
public class BufferedReceiverV11x extends ReceiveBufferBase implements DataChannelFactory.Receiver {
    private static final DeepHmiLog.LogCategory logTag = DeepHmiLog.LogCategory.MySpinProtocol;
    private PacketHandlerDelegate<PacketV11x> packetHandlerDelegate;

    /**
     * The delegate is checked once here, so receive never has to test it; the timeout detector
     * goes to the base class.
     */
    public BufferedReceiverV11x(PacketHandlerDelegate<PacketV11x> packetHandlerDelegate, TimeoutDetector timeoutDetector) {
        super(timeoutDetector);
        if (packetHandlerDelegate == null) {
            throw new IllegalArgumentException("packetHandlerDelegate must not be null!");
        }
        this.packetHandlerDelegate = packetHandlerDelegate;
    }

    @Override
    public void receive(byte[] byteArray, int byteArrayLength) {
        // A null array is logged and dropped before markActivity, so it does not count as activity
        // for timeout detection.
        if (byteArray == null) {
            DeepHmiLog.logWarning(logTag, "BufferedReceiverV11x/receivedBytes must not be null!!");
            return;
        }
        timeoutDetector.markActivity();
        appendBytes(byteArray, 0, byteArrayLength);
        try {
            while (readPosition < this.receiveDataLength) {
                // Parse sees only the unread bytes; a null result ends the loop and leaves them
                // buffered for the next call.
                PacketV11x packet = PacketV11x.parse(this.receiveBuffer, this.readPosition, (this.receiveDataLength - this.readPosition));
                if (packet == null) {
                    break;
                } else {
                    packetHandlerDelegate.onPacket(packet);
                    // Example: with 10 bytes buffered and a 6-byte packet, readPosition becomes 6
                    // and the next parse sees the remaining 4 bytes.
                    this.readPosition += packet.getSize();
                }
            }
            // all buffered bytes have been consumed -> reset the buffer
            if (readPosition >= this.receiveDataLength) {
                readPosition = 0;
                receiveDataLength = 0;
            }
        } catch (Exception ex) {
            DeepHmiLog.logError(logTag, "BufferedReceiverV11x/ReadPacketFromBytes failed: ", ex);
        }
    }
}
