package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.util.UUID;

/**
 * needed DeviceInfo methods.
 */
public class DeviceIdentity {
    /**
     * Serial values treated as placeholders; a serial matching any of them, ignoring case, counts
     * as missing, and the stored-UUID path is used instead.
     */
    private static String[] knownFakeSerials = {"0123456789abcdef",
            "0000000000000000", "1111111111111111", "2222222222222222",
            "3333333333333333", "4444444444444444", "5555555555555555",
            "6666666666666666", "7777777777777777", "8888888888888888",
            "9999999999999999", "aaaaaaaaaaaaaaaa", "bbbbbbbbbbbbbbbb",
            "cccccccccccccccc", "dddddddddddddddd", "eeeeeeeeeeeeeeee",
            "ffffffffffffffff"};
    private static final Logger LOG = LoggerFactory.getLogger("DeviceInfo");


    /**
     * Compute the device Id for this instance.
     *
     * @param appId The applicationId.
     * @param store The store holding a previously stored device Id.
     * @param context The Context for accessing device information.
     * @return The device Id.
     */
    @SuppressLint("HardwareIds")
    public static String computeDeviceId(String appId, KeyValueStore store, Context context) {
        String imei = null;
        String serial = null;
        // Both the IMEI and the serial from Android O on need READ_PHONE_STATE; without it they
        // stay null.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }
        }
        // Before O, Build.SERIAL needs no permission, so it is read whatever the permission state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection deprecation
            serial = Build.SERIAL;
        }
        boolean isDeviceIdInvalid = (imei == null) || imei.isEmpty();
        boolean isSerialInvalid = (serial == null) ||(serial.isEmpty()) || isPlaceholderSerial(serial);
        String source;
        if (isDeviceIdInvalid || isSerialInvalid) {
            if (!store.contains("deviceUUID")) {
                source = UUID.randomUUID().toString();
            } else {
                return store.get("deviceUUID");
            }
        } else {
            source = imei + serial;
        }
        // Adding appId gives each application its own id for the same device. %064x zero-pads, so
        // the result always has 64 characters.
        byte[] sha256 = HashUtils.sha256(source + appId);
        // Convert from byte[] to hex
        return String.format("%064x", new BigInteger(1, sha256));
    }

    /**
     * Returns true on the first case-insensitive match, false if nothing matches.
     */
    private static boolean isPlaceholderSerial(final String serial) {
        boolean result = false;
        for (final String fake : knownFakeSerials) {
            if (fake.equalsIgnoreCase(serial)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Check if the device Id has changed.
     *
     * @param newId The current (new) Id.
     * @param store The store to retrieve the last Id.
     * @return {@code true} if the Id has changed, {@code false} otherwise.
     */
    public static boolean hasDeviceIdChanged(String newId, KeyValueStore store) {
        // load previous deviceId from storage
        String cachedDeviceId = store.getOrDefault("deviceUUID", "");

        LOG.debug("Checking Device IDs: {} (current) | {} (stored)", newId, cachedDeviceId);

        // check if device ID has changed
        return !cachedDeviceId.equals(newId);
    }

    /**
     * Store the device Id.
     *
     * @param deviceId The device Id to store.
     * @param store    The store to write to.
     */
    public static void storeDeviceId(String deviceId, KeyValueStore store) {
        LOG.info("Storing new Device Id: {}", deviceId);
        store.put("deviceUUID", deviceId);
        store.commit();
    }

    /**
     * @return The model of the current device. See {@link Build#MODEL}
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * @return The manufacturer of the current device. See {@link Build#MANUFACTURER}
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
