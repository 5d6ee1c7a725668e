package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

/**
 * This class wraps client specific states (SDK version, proxy, ...).
 */
public final class RegisteredApp {

    /**
     * The binder object used to communicate with this app.
     */
    private final MySpinServiceClient client;

    private final ClientId clientId;

    /**
     * Descriptor of the app's package, taken from the client id.
     */
    private final AppDescriptor packageDescriptor;

    /**
     * The SDK version used by the client.
     */
    private final int sdkVersion;

    /**
     * The SDK version name, formatted from {@link #sdkVersion}.
     */
    private final String sdkVersionName;

    /**
     * only read except for {@link #setAppAttributes(Bundle)}.
     */
    private Float scaledDensity;

    /**
     * only read except for {@link #setAppAttributes(Bundle)}.
     */
    private float scaleFactor = 1.5f;

    /**
     * only read except for {@link #setAppAttributes(Bundle)}.
     */
    private Bundle appAttributes;

    public RegisteredApp(MySpinServiceClient client, ClientId clientId, int version) {
        this.clientId = clientId;
        this.client = client;
        this.sdkVersion = version;
        this.sdkVersionName = SdkUtils.formatVersion(version);

        // This is the same descriptor object the client id holds, so setAppAttributes changes are
        // also seen through getClientId().
        packageDescriptor = clientId.getClientPackage();
    }

    public MySpinServiceClient getClient() {
        return client;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public ClientId getClientId() {
        return clientId;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public AppDescriptor getPackageDescriptor() {
        return packageDescriptor;
    }

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder()
                .append("ClientName: ")
                .append(clientId)
                .append(" SDK version: ")
                .append(sdkVersionName)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegisteredApp that = (RegisteredApp) o;
        // Equality is by client id only. Client, SDK version and attributes are ignored.
        return Objects.equals(clientId, that.clientId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientId);
    }

    /**
     * SDK versions from 20300 on count as new SDKs.
     * @return true if the SDK is new
     */
    public boolean isNewSdk() {
        return sdkVersion >= 20300;
    }

    /**
     * A null bundle resets the scale factor to 1.5, clears the density and clears all descriptor
     * fields.
     */
    public void setAppAttributes(final Bundle pAppAttributes) {
        appAttributes = pAppAttributes;

        if (pAppAttributes != null) {
            scaleFactor = pAppAttributes.getFloat("com.bosch.myspin.KEY_SCALE_FACTOR", 1.5f);

            // containsKey distinguishes an absent key, giving null, from the 0.0 that getFloat
            // would return.
            if (pAppAttributes.containsKey("com.bosch.myspin.KEY_MY_SPIN_SCALED_DENSITY")) {
                scaledDensity = pAppAttributes.getFloat("com.bosch.myspin.KEY_MY_SPIN_SCALED_DENSITY");
            } else {
                scaledDensity = null;
            }

            packageDescriptor.setDisplayName(pAppAttributes.getString("com.bosch.myspin.KEY_WHITELIST_APP_ID"));
            // The order matters. If the bundle holds both class names, or a previous HTML
            // container name is still set, setting the virtual name throws IllegalStateException.
            packageDescriptor.setVirtualAppClassName(pAppAttributes.getString("com.bosch.myspin.KEY_VIRTUAL_APP_CLASS_NAME"));
            packageDescriptor.setHtmlContainerAppClassName(pAppAttributes.getString("com.bosch.myspin.KEY_HTML_CONTAINER_APP_CLASS_NAME"));
        } else {
            scaleFactor = 1.5f;
            scaledDensity = null;

            packageDescriptor.setDisplayName(null);
            packageDescriptor.setVirtualAppClassName(null);
            packageDescriptor.setHtmlContainerAppClassName(null);
        }
    }

    public float getDensity(final Context context, final int nonMyspinScreenSize) {
        if (scaledDensity != null) {
            return scaledDensity;
        }

        float density = SdkUtils.getWindowMetrics(context).density;

        // For example, density 3.0, scale factor 1.5 and screen size 424 give 3.0 / (1.5 * 424 /
        // 424) = 2.0. A screen size of 0 gives Infinity.
        return density / (scaleFactor * nonMyspinScreenSize / 424f);
    }
}
