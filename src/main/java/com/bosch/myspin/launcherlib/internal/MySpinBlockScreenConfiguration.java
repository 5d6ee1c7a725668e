/*
 * Holds a block-screen setup: a connected-screen configuration and a name given at construction,
 * plus a width and height that stay -1 until their setters run. LauncherController.setBlockScreen
 * accepts only this type and passes the stored instance on when it configures the service.
 */
package com.bosch.myspin.launcherlib.internal;

import com.bosch.myspin.launcherlib.Launchable;
import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

public class MySpinBlockScreenConfiguration implements Launchable {
    private ConnectedScreenConfiguration connectedScreenConfiguration;
    private String configName;
    private int width = -1;
    private int height = -1;

    public MySpinBlockScreenConfiguration(ConnectedScreenConfiguration connectedScreenConfiguration, String configName) {
        this.connectedScreenConfiguration = connectedScreenConfiguration;
        this.configName = configName;
    }

    public void setWidth(int width){
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getConfigName() {
        return configName;
    }

    ConnectedScreenConfiguration getConnectedScreenConfiguration() {
        return connectedScreenConfiguration;
    }
}
