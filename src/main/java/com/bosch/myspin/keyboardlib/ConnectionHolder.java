/*
 * Process-wide singleton that records the active connection and classifies the head unit. The
 * socket and the file descriptor are guarded by this object's monitor; setting one while the other
 * is held only logs and still stores it, and DeviceConnector clears the descriptor when it closes.
 * The detect methods overwrite one shared ConnectionType from a USB accessory's descriptors or
 * from a broadcast message, falling back to UNKNOWN when nothing matches.
 */
package com.bosch.myspin.keyboardlib;

import android.hardware.usb.UsbAccessory;
import android.os.ParcelFileDescriptor;

import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist;
import com.bosch.myspin.serverimpl.connection.detector.BroadcastMessage;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ConnectionHolder implements HeadUnitInfo {

    private static final ConnectionHolder INSTANCE = new ConnectionHolder();
    private static final List<String> ngiModels = Arrays.asList(
            "Jaguar",
            "Land Rover");
    private static final List<String> ngiManufacturers = Arrays.asList(
            "Jaguar",
            "Land Rover");
    /**
     * The detect methods and reset take no lock, so AtomicReference makes a type written on one
     * thread visible to readers on others.
     */
    private final AtomicReference<ConnectionType> connectionType = new AtomicReference<>(ConnectionType.UNKNOWN);
    private Socket socket;
    private ParcelFileDescriptor fileDescriptor;

    private ConnectionHolder() {
    }

    public static ConnectionHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setSocket(Socket socket) {
        if (socket != null && fileDescriptor != null) {
            DeepHmiLog.logWarning(DeepHmiLog.LogCategory.ConnectionDetector,
                    "ConnectionHolder/setSocket: going to hold a " +
                            "socket while a fileDescriptor is hold");
        }
        this.socket = socket;
    }

    public synchronized Socket getSocket() {
        return this.socket;
    }

    public synchronized void setFileDescriptor(ParcelFileDescriptor fileDescriptor) {
        if (fileDescriptor != null && socket != null) {
            DeepHmiLog.logError(DeepHmiLog.LogCategory.ConnectionDetector,
                    "ConnectionHolder/setFileDescriptor: going to hold a " +
                            "fileDescriptor while a socked is hold ");
        }
        this.fileDescriptor = fileDescriptor;
    }

    public synchronized ParcelFileDescriptor getFileDescriptor() {
        return this.fileDescriptor;
    }

    public void detectUsbAccessory(UsbAccessory usbAccessory) {
        // The checks run in this order and the first match wins; the NLI and PCV tests compare the
        // same manufacturer but need different serials, so at most one of them can match.
        if (isNgiAccessory(usbAccessory)) {
            connectionType.set(ConnectionType.NGI);
        } else if (isNliAccessory(usbAccessory)) {
            connectionType.set(ConnectionType.NLI);
        } else if (isPcvAccessory(usbAccessory)) {
            connectionType.set(ConnectionType.PCV);
        } else {
            connectionType.set(ConnectionType.UNKNOWN);
        }
    }

    public void detectFromDetector(BroadcastMessage broadcastMessage) {
        // MLA is tested before BSOT; both compare the same manufacturer value, so at most one can
        // match.
        if (isMlaDevice(broadcastMessage)) {
            connectionType.set(ConnectionType.MLA);
        } else if (isBsotDevice(broadcastMessage)) {
            connectionType.set(ConnectionType.BSOT);
        } else {
            connectionType.set(ConnectionType.UNKNOWN);
        }
    }

    /**
     * Clears only the detected type; the socket and file descriptor are left as they are.
     */
    public void reset() {
        connectionType.set(ConnectionType.UNKNOWN);
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectionType.get();
    }

    private boolean isNliAccessory(UsbAccessory usbAccessory) {
        String manufacturer = usbAccessory.getManufacturer();
        String serial = usbAccessory.getSerial();
        // The manufacturer must be non-null here and matches case-insensitively, while the serial
        // is null-checked and must match exactly.
        return (manufacturer.equalsIgnoreCase("Denso"))
                && serial != null
                && serial.equals("12345678");
    }

    private boolean isPcvAccessory(UsbAccessory usbAccessory) {
        String manufacturer = usbAccessory.getManufacturer();
        String serial = usbAccessory.getSerial();
        String model = usbAccessory.getModel();
        // Like the NLI test but with a different serial, plus an exact, case-sensitive model
        // match.
        return (manufacturer.equalsIgnoreCase("Denso"))
                && serial != null
                && serial.equals("serial_number")
                && model.equals("JLR-PCV-Gen2.1");
    }

    private boolean isNgiAccessory(UsbAccessory usbAccessory) {
        String manufacturer = usbAccessory.getManufacturer();
        String model = usbAccessory.getModel();
        // Manufacturer and model must be the same non-empty string and appear in both lists, which
        // hold the same two names; equal strings outside the lists fail, and so do two different
        // listed names.
        boolean manufacturerModelIsValid = !manufacturer.isEmpty()
                && !model.isEmpty()
                && manufacturer.equals(model);
        boolean manufacturerValid = ngiManufacturers.contains(manufacturer);
        boolean modelValid = ngiModels.contains(model);
        return manufacturerModelIsValid && manufacturerValid && modelValid;
    }

    private boolean isMlaDevice(BroadcastMessage dev) {
        // hasValue is checked first; the constant-first equals returns false rather than throwing
        // on a null value, and the match is case-sensitive.
        return dev.getIdentification().hasValue(AccessoryWhitelist.IdentificationKey.MANUFACTURER) &&
                "MBA".equals(dev.getIdentification().getValue(AccessoryWhitelist.IdentificationKey.MANUFACTURER));
    }


    private boolean isBsotDevice(BroadcastMessage dev) {
        return dev.getIdentification().hasValue(AccessoryWhitelist.IdentificationKey.MANUFACTURER) &&
                "BSOT".equals(dev.getIdentification().getValue(AccessoryWhitelist.IdentificationKey.MANUFACTURER));
    }

    public synchronized boolean isNli(){
        return connectionType.get() == ConnectionType.NLI;
    }

    public synchronized boolean isNgi(){
        return connectionType.get() == ConnectionType.NGI;
    }
}
