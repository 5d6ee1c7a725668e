/*
 * An empty class; it declares no fields, methods or constructors.
 */
package com.bosch.myspin.keyboardlib;

public class PacketStub {
}
