package com.bosch.myspin.keyboardlib;

/**
 * Interface providing a method for handling received packages.
 *
 * @param <T>
 *            type of packet to be handled.
 */
public interface PacketHandlerDelegate<T> {
    /** method called when a new packet is detected. */
    void onPacket(T packetBase);
}
