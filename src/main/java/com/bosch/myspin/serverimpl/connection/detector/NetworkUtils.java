/*
 * Picks the local IPv4 interface addresses to advertise on, grouped by an interface kind taken
 * from the interface name. collectInterfaceAddresses sorts every IPv4 address of a recognised
 * interface into a USB, WLAN or ETH bucket. findNetworkAddresses then returns the first bucket
 * present in that order of preference, or null when none exists.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import com.bosch.myspin.keyboardlib.DeepHmiLog;


import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetworkUtils {
    private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.ConnectionDetector;

    /**
     * Example: with addresses on rndis0 and wlan0, only the rndis0 addresses are returned; with
     * only eth0 present, the eth0 ones. Null, not an empty list, signals that nothing was found.
     */
    static List<InterfaceAddress> findNetworkAddresses() {
        Map<String, List<InterfaceAddress>> interfaceAddresses = collectInterfaceAddresses();
        List<InterfaceAddress> list = interfaceAddresses.get("USB");
        if (list == null) {
            list = interfaceAddresses.get("WLAN");
            if (list == null) {
                list = interfaceAddresses.get("ETH");
                if (list == null) {
                    DeepHmiLog.logWarning(logComponent, "NetworkConnector/No suitable network interface found! ");
                }
            }
        }
        return list;
    }

    private static Map<String, List<InterfaceAddress>> collectInterfaceAddresses() {
        Map<String, List<InterfaceAddress>> result = new HashMap<>();
        try {
            // Called twice; the first call only guards against a null result, which the Java API
            // returns when no interfaces exist.
            if (NetworkInterface.getNetworkInterfaces() != null) {
                Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
                while (interfaceEnumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaceEnumeration.nextElement();
                    // Later checks override earlier ones, so a name matching several patterns
                    // takes the last match: ETH wins over WLAN, which wins over USB. For example,
                    // "usbwlan0" is filed as WLAN.
                    String feature = "";
                    if (isUsbInterface(networkInterface.getName())) {
                        feature = "USB";
                    }
                    if (isWlanInterface(networkInterface.getName())) {
                        feature = "WLAN";
                    }
                    if (isEthernetInterface(networkInterface.getName())) {
                        feature = "ETH";
                    }
                    if (!feature.equals("")) {
                        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                            // IPv6 addresses are skipped, because only IPv4 addresses have a
                            // broadcast address for the publishers.
                            if (interfaceAddress.getAddress() instanceof Inet4Address) {
                                if (result.get(feature) == null) {
                                    result.put(feature, new ArrayList<InterfaceAddress>());
                                }
                                result.get(feature).add(interfaceAddress);
                                DeepHmiLog.logDebug(logComponent, "NetUtils/\t address is valid");
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // On failure, the addresses collected so far are still returned.
            DeepHmiLog.logError(logComponent, "NetworkConnector/getNetworkInterfaces failed:", e);
        }
        return result;
    }

    static boolean isUsbInterface(String interfaceName) {
        // Prefix match, covering names such as usb0 and rndis0.
        return interfaceName.startsWith("usb") || interfaceName.startsWith("rndis");
    }

    static boolean isWlanInterface(String interfaceName) {
        // Matches the substring anywhere in the name, unlike the prefix checks.
        return interfaceName.contains("wlan");
    }

    private static boolean isEthernetInterface(String interfaceName) {
        return interfaceName.startsWith("eth");
    }

}
