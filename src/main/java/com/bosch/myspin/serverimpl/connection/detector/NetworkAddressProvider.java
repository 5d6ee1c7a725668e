/*
 * Supplies the local interface addresses the network detector publishes on; null means none were
 * found.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import java.net.InterfaceAddress;
import java.util.List;

interface NetworkAddressProvider {
    List<InterfaceAddress> getInterfaceAddresses();
}
