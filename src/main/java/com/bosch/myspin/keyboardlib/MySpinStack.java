/*
 * Declares what every protocol stack offers: send calls that push values, strings, lists and raw
 * bytes outward, plus queries, the event delegate, reset and shutdown. MySpinStackProxy swaps the
 * object behind this interface as the handshake settles on a protocol version, so callers get the
 * current one from getStack or from the NewStackHandler callback.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.util.ArrayList;
import java.util.List;

public interface MySpinStack {

    public abstract void sendVisibility(boolean isIntendedByUser);

    public abstract void sendFlag(boolean isActive);

    public abstract void sendEnabled(boolean enabled);

    public abstract void sendString(String string);

    public abstract void sendMode(int mode);

    public abstract void sendIntValue(int value);

    public abstract void sendIntTriple(int value1, int value2, int value3);

    public abstract void sendRequest(NavigationDestination destination, String username);

    public abstract void sendVehicleData(ArrayList<VehicleDataContainer> vehicleDataContainers);

    public abstract void sendLocation(double latitude, double longitude, String name);

    public abstract void sendAppInfo(AppIconInfo appInfo, PackageInfo launcherInfo);

    public abstract void sendState(boolean isNavigationModel);

    public abstract void sendBytes(byte[] bytes, int dataSize);

    public abstract void sendPackageList(List<PackageInfo> packageInfoList, final String versionName);

    public abstract void sendStringPair(String newLabel, String layoutData);

    /**
     * In MySpinStackBase this builds a new Bundle on each call, and the Bundle holds only the
     * server SDK version.
     */
    public abstract Bundle createLauncherInfo();

    public abstract void sendStringWithCallback(String text, AppStartStatus statusCallback);

    public abstract void sendCode(int navigationCode);

    /**
     * MySpinStackBase implements this as synchronized. Passing the delegate that is already set
     * only logs a warning, and null is accepted and clears the delegate.
     */
    public abstract void setEventDelegate(MySpinEventDelegate eventDelegate);

    public abstract void sendReset();

    public abstract int getIndexForPoint(int x, int y);

    public abstract String getNameForId(int id);

    public abstract boolean isReady();

    /** shutdown this MySpinStack. */
    public abstract void shutdown();

    /**
     * The returned DataChannelFactory is the type whose Receiver and Transmitter the receive and
     * send paths build on.
     */
    DataChannelFactory getProtocolHandler();
}
