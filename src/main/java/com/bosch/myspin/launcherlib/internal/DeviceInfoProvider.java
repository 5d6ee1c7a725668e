/*
 * Supplies the version labels and text shown in product and keyboard info. The library version
 * comes from integer resources, the service version is parsed from the device id of a newly
 * created CloudService hosts object, and the bundled version is fixed. The head-unit name and
 * protocol text are read from LauncherPreferences on each call. Nothing is cached but the context,
 * so every getter builds its result anew, and the remaining InfoLabel and String getters forward
 * to these.
 */
package com.bosch.myspin.launcherlib.internal;

import android.content.Context;
import android.content.res.Resources;

import com.bosch.myspin.keyboardlib.KeyboardControllerInfo;
import com.bosch.myspin.keyboardlib.CloudService;
import com.bosch.myspin.launcherlib.LauncherInfo.InfoLabel;
import com.bosch.myspin.launcherapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects all the interesting information about this app and the device.
 */
class DeviceInfoProvider implements KeyboardControllerInfo {
    /**
     * Used on every call for resources, strings and the preferences singleton.
     */
    private Context context;

    DeviceInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Four-part version label whose text leaves out trailing zero parts and may carry a suffix;
     * the string constructor leaves the suffix null.
     */
    private class VersionInfo implements InfoLabel {
        private int versionMajor;
        private int versionMinor;
        private int versionPatch;
        private int versionBuild;
        private String versionSuffix;

        /**
         * Create a VersionInfo object from a decimal string
         * @param decimalVersion string like 2.0.0.1
         */
        VersionInfo(String decimalVersion) {
            Pattern decimalVersionPattern = Pattern.compile("(\\d+)");
            Matcher matcher = decimalVersionPattern.matcher(decimalVersion);
            int i = 0;

            int[] versionParts = { 0, 0, 0, 0 };

            while (matcher.find() && i < 4) {
                versionParts[i++] = Integer.valueOf(matcher.group(0));
            }

            this.versionMajor = versionParts[0];
            this.versionMinor = versionParts[1];
            this.versionPatch = versionParts[2];
            this.versionBuild = versionParts[3];
        }
        VersionInfo(int major, int minor, int patch, int build) {
            this.versionMajor = major;
            this.versionMinor = minor;
            this.versionPatch = patch;
            this.versionBuild = build;
        }

        VersionInfo(int major, int minor, int patch, int build, String suffix) {
            this.versionMajor = major;
            this.versionMinor = minor;
            this.versionPatch = patch;
            this.versionBuild = build;
            this.versionSuffix = suffix;
        }

        public int getVersionMajor() {
            return versionMajor;
        }

        public int getVersionMinor() {
            return versionMinor;
        }

        public int getVersionPatch() {
            return versionPatch;
        }

        public int getVersionBuild() {
            return versionBuild;
        }

        @Override
        public String toString() {
            String versionName = getVersionMajor() + "." + getVersionMinor();
            if (getVersionPatch() != 0 || getVersionBuild() != 0) {
                versionName += "." + getVersionPatch();
            }
            if (getVersionBuild() != 0) {
                versionName += "." + getVersionBuild();
            }
            return versionName;
        }

        @Override
        public String getText() {
            // A null or whitespace-only suffix counts as absent; otherwise it follows an
            // underscore, so 2.5 with suffix abc becomes 2.5_abc.
            return toString() + ((versionSuffix != null && !versionSuffix.trim().isEmpty())
                    ? "_" + versionSuffix
                    : "");
        }
    }

    @Override
    public InfoLabel getLibraryVersion() {
        Resources res = context.getResources();
        return new VersionInfo(
                res.getInteger(R.integer.library_version_major),
                res.getInteger(R.integer.library_version_minor),
                res.getInteger(R.integer.library_version_patch),
                res.getInteger(R.integer.library_version_build));
    }

    @Override
    public InfoLabel getServiceVersion() {
        // The parts are the digit runs found in the device id string; a string with no digits
        // yields 0.0.
        return new VersionInfo(CloudService.createHosts().getDeviceId());
    }

    @Override
    public InfoLabel getBundledVersion() {
        return new VersionInfo(2, 5, 0, 0, "ebf4084");
    }

    @Override
    public String getServiceDetails() {
        return CloudService.createHosts().getSessionId();
    }

    @Override
    public String getLibraryLabel() {
        return context.getString(R.string.library_label);
    }

    @Override
    public String getName() {
        LauncherPreferences pref = LauncherPreferences.getInstance(context);
        String mainmicroVersion = pref.getIviMainmicroVersion();
        String submicroVersion = pref.getIviSubmicroVersion();
        String cansignalVersion = pref.getIviCansignalVersion();
        String infotainmentName = pref.getIviInfotainmentName();
        // Only an empty string is replaced by a dash.
        String name =
                ("".equals(mainmicroVersion) ? "-" : mainmicroVersion) + " / "
                + ("".equals(submicroVersion) ? "-" : submicroVersion) + " / "
                + ("".equals(cansignalVersion) ? "-" : cansignalVersion) + " / "
                + ("".equals(infotainmentName) ? "-" : infotainmentName);
        // When all four values are empty the joined text is four dashes, and an empty string is
        // returned in its place.
        return "- / - / - / -".equals(name) ? "" : name;
    }

    @Override
    public String getDescription() {
        return LauncherPreferences.getInstance(context).getIviProtocolVersion();
    }

    /**
     * getState, getHeader, getFooter, getTitle and getSubtitle each forward to one getter above,
     * so each call returns a fresh result.
     */
    @Override
    public InfoLabel getState() {
        return getServiceVersion();
    }

    @Override
    public InfoLabel getHeader() {
        return getLibraryVersion();
    }

    @Override
    public InfoLabel getFooter() {
        return getBundledVersion();
    }

    @Override
    public String getTitle() {
        return getLibraryLabel();
    }

    @Override
    public String getSubtitle() {
        return getServiceDetails();
    }


}
