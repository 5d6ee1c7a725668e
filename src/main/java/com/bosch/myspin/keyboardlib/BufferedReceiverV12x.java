/*
 * Buffers incoming channel bytes, cuts as many complete v1.2.x packets from them as possible and
 * passes each to the delegate in arrival order; leftover bytes wait for the next receive call.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Receives the bytes, buffers them and creates protocol packets of it, triggers them as events
 */
public class BufferedReceiverV12x extends ReceiveBufferBase implements DataChannelFactory.Receiver {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    private PacketHandlerDelegate<PacketV12x> packetHandlerDelegate;

    public BufferedReceiverV12x(PacketHandlerDelegate<PacketV12x> packetHandlerDelegate,
            TimeoutDetector timeoutDetector) {
        super(timeoutDetector);
        if (packetHandlerDelegate == null) {
            throw new IllegalArgumentException("packetHandlerDelegate must not be null!");
        }
        this.packetHandlerDelegate = packetHandlerDelegate;
    }

    @Override
    public void receive(byte[] receivedBytes, int length) {
        if (receivedBytes == null) {
            DeepHmiLog.logWarning(logCategory, "BufferedReceiverv12x/" + "receivedBytes must not be null!!");
            return;
        }
        // Activity is marked before parsing, so the timeout detector sees traffic even when no
        // complete packet arrived.
        timeoutDetector.markActivity();
        appendBytes(receivedBytes, 0, length);
        try {
            // Extract the packets out of the received bytes
            while (readPosition < receiveDataLength) {
                PacketV12x packet = PacketV12x.parse(receiveBuffer, readPosition, receiveDataLength - readPosition);
                // A null result ends the loop; e.g. with 10 bytes buffered and one 6-byte packet
                // dispatched, readPosition is 6 and bytes 6 to 9 stay for later.
                if (packet == null) {
                    break;
                }
                // Dispatch the packet for processing
                packetHandlerDelegate.onPacket(packet);
                readPosition += packet.getSize();
            }
            // Both positions return to 0 only once every buffered byte is consumed; after an
            // exception they are left as they were.
            if (readPosition >= receiveDataLength) {
                readPosition = 0;
                receiveDataLength = 0;
            }
        } catch (Exception e) {
            DeepHmiLog.logError(logCategory, "BufferedReceiverv12x/" + "ReadPacketFromBytes failed: ", e);
        }
    }
}
