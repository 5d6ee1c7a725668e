package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbAccessory;
import android.util.Log;

import com.bosch.myspin.launcherlib.Region;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This class wraps certain utility methods that need to be used inside the Keyboard library.
 *
 */
public class Utils {

    /**
     * The enum classifies the accessory according to the mapping between manufacturer, model and description.
     */
    public enum AccessoryType {
        /**
         * The unknown type is used to indicate that the accessory could not be classified.
         */
        UNKNOWN,
        /**
         * The NGI accessory, detected by its manufacturer.
         */
        JLR_NGI,
        /**
         * The NLI accessory, detected by manufacturer and model and having a description.
         */
        JLR_NLI,
        /**
         * The PCV accessory has the same USB representation as the NLI accessory, but without a description.
         */
        JLR_PCV
    }

    /**
     * Give the package name of the mySPIN Service App
     * @param context The Context used
     * @return packageName of Service-App holding the Service, if found
     */
    public static String findServicePackage(Context context) {
        String servicePackage = null;

        Intent serviceIntent = new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE");
        List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // Finding no matching service at all is fatal and thrown as an unchecked exception.
        if (queryIntentServices == null || queryIntentServices.isEmpty()) {
            throw new RuntimeException("Fatal error: A mySPIN-Service could not be found!");
        }
        // With exactly one match, servicePackage stays null; a package is picked only when there
        // are two or more candidates.
        if (queryIntentServices.size() > 1) {
            servicePackage = queryIntentServices.get(0).serviceInfo.packageName;
            // The first match is skipped when it has no package name or is this app itself. The
            // second match is used instead, or the text "UNDEFINED" if that one has no package
            // name either.
            if (servicePackage == null || servicePackage.equals(context.getPackageName())) {
                servicePackage = (queryIntentServices.get(1).serviceInfo.packageName == null) ? "UNDEFINED"
                        : queryIntentServices.get(1).serviceInfo.packageName;
            }
        }
        return servicePackage;
    }

    /**
     * Returns true when the library is not yet expired. This is done by checking the actual date and the validity date.
     * @return true if the validity date is in the future, false if the validity date is reached and the app
     *         should not work anymore
     */
    public static boolean isNotExpired() {
        Calendar expDate = Calendar.getInstance();
        // Set Expiry Date to the 1st January 2099
        expDate.set(2099, 0, 1);
        Calendar currentDate = Calendar.getInstance();
        // after() is strict, so a current time equal to expDate still counts as not expired. set()
        // keeps the current time of day and only replaces year, month and day.
        return !currentDate.after(expDate);

    }

    /**
     * Gets the app version.
     *
     * @param context the context
     * @param packageName the package name
     * @return the app version
     */
    public static String getAppVersion(Context context, String packageName) {
        // "999" is returned for a null package name, an unknown package or an empty versionName.
        String appVersion = "999";
        if (packageName != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                String verName = packageInfo.versionName;
                // Only the last four digits of versionCode are used, without zero padding:
                // versionName "2.1" with versionCode 1230456 gives "2.1.456".
                String buildNr = String.valueOf(packageInfo.versionCode % 10000);

                if (verName != null && !verName.isEmpty()) {
                    appVersion = verName + "." + buildNr;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("MS-LL:Utils", "Cannot find app with package id " + packageName);
            }
        }
        return appVersion;
    }

    /**
     * Analyze the given accessory specification regarding the type of the accessory. NGI devices are detected by
     * the accessory manufacturer; NLI and PCV devices have the same accessory identification in the USB accessory
     * mode, but PCV devices do not have a description.
     *
     * @param device
     *            The accessory object provided by the Android.
     * @return An enum which classifies the accessory according to manufacturer, model and description.
     */
    public static AccessoryType detectAccessoryType(UsbAccessory device) {
        String manufacturer = device.getManufacturer();
        String description = device.getDescription();
        String model = device.getModel();
        // Comparisons ignore case. A null manufacturer throws NullPointerException; model is only
        // read when the manufacturer is Denso.
        if (manufacturer.equalsIgnoreCase("Jaguar")
                || manufacturer.equalsIgnoreCase("Land Rover")) {
            return AccessoryType.JLR_NGI;
        } else if (manufacturer.equalsIgnoreCase("Denso")
                && model.equalsIgnoreCase("JLR-PCV-Gen2.1")) {
            // The description alone separates PCV from NLI: null means PCV, and any non-null
            // description, even an empty one, means NLI.
            if (description == null) {
                return AccessoryType.JLR_PCV;
            }
            return AccessoryType.JLR_NLI;
        }
        return AccessoryType.UNKNOWN;
    }

    /**
     * Determines if the region is China.
     *
     * @param region The latest sent {@link Region}.
     * @return {@code true} if the region is set to China, {@code false} otherwise.
     */
    public static boolean isChinaRegion(final Region region) {
        // Locale.CHINA has the country code "CN", compared ignoring case. A null region gives
        // false; a region with a null country code throws.
        return region != null && region.getCountryCode().equalsIgnoreCase(Locale.CHINA.getCountry());
    }
}
