/*
 * Holds one pending connection: the device connector given at construction, plus a launcher intent
 * and favorite navigation string that are filled in later from service extras and stay null until
 * then.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Intent;

/**
 * A data container which contains the saved connection request with corresponding settings.
 */
public class ConnectionRequest {
  private Intent intent;
  private String favoriteNavigation;
  private DeviceConnector deviceConnector;

  ConnectionRequest(DeviceConnector deviceConnector) {
    setDeviceConnector(deviceConnector);
  }

  public void setIntent(Intent intent) {
    this.intent = intent;
  }

  void setFavoriteNavigation(String favoriteNavigation) {
    this.favoriteNavigation = favoriteNavigation;
  }

  /**
   * Set to null when the connection stops, after which the request no longer counts as valid.
   */
  void setDeviceConnector(DeviceConnector deviceConnector) {
    this.deviceConnector = deviceConnector;
  }

  public Intent getIntent() {
    return intent;
  }

  public String getFavoriteNavigation() {
    return favoriteNavigation;
  }

  public DeviceConnector getDeviceConnector() {
    return deviceConnector;
  }
}
