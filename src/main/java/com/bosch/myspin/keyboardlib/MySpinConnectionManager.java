package com.bosch.myspin.keyboardlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bosch.myspin.serverimpl.service.MySpinService;

/**
 * Helper class to manage the connection to the mySPIN Device. It creates connection requests,
 * starts and stops the connection and assigns a newly created protocol stack to the current
 * Device Connector.
 */
public class MySpinConnectionManager implements MySpinStackProxy.NewStackHandler {
  private static final DeepHmiLog.LogCategory logTag = DeepHmiLog.LogCategory.ConnLifecycle;

  private MySpinService mySpinService;

  private ConnectionRequest connectionRequest;

  private Handler handler;  // handler for an events passing from the protocol stack to the app.

  /**
   * Creates a new instance of {@link MySpinConnectionManager}
   *
   * @param mySpinService shall be not null!
   */
  public MySpinConnectionManager(MySpinService mySpinService, Handler eventHandler) {
    if (mySpinService == null) {
      // Only the service is checked. eventHandler must be non-null, because onNewStack posts to
      // it.
      throw new RuntimeException("mySpinService and mySpinStack must not be null!!");
    }
    this.mySpinService = mySpinService;
    this.handler = eventHandler;
    MySpinStackProxy.getInstance().setNewStackHandler(this);

  }

  /**
   * Creates a connection request based on the provided {@link DeviceConnector}
   *
   * @param deviceConnector must not be null
   */
  public void createConnectionRequest(DeviceConnector deviceConnector) {
    if (deviceConnector == null) {
      throw new IllegalArgumentException("deviceConnector must not be null!");
    }

    // The previous connector is stopped without deactivating the app before it is replaced.
    if (hasValidConnectionRequest()) {
      DeepHmiLog.logDebug(logTag, "MySpinConnectionManager/createConnectionRequest, "
        + "hasValidConnectionRequest !");
      connectionRequest.getDeviceConnector().stop(false);

    }
    connectionRequest = new ConnectionRequest(deviceConnector);
  }

  /**
   * Start mySPIN Service launched by retryScreen to establish connection
   *
   * @param data Extra data passed with the intent to the Service.
   */
  public void readConnectionExtras(Bundle data) {
    // Extras apply only to an existing request. Call createConnectionRequest first, because a
    // later request discards them.
    if (data != null && connectionRequest != null) {

      String action = data.getString("com.bosch.myspin.EXTRA_ESTABLISH_MYSPIN_CONNECTION");
      if (action != null && action.equals("com.bosch.myspin.ACTION_ESTABLISH_MYSPIN_CONNECTION")) {
        Intent launcherIntent;
        if (data.containsKey("com.bosch.myspin.EXTRA_LAUNCHER_INTENT")) {
          // A present key may still hold null, which clears the intent.
          launcherIntent = data.getParcelable("com.bosch.myspin.EXTRA_LAUNCHER_INTENT");
          connectionRequest.setIntent(launcherIntent);
        }

        if (data.containsKey("com.bosch.myspin.EXTRA_FAVORITE_NAVIGATION")) {
          String favoriteNavigation =
            data.getString("com.bosch.myspin.EXTRA_FAVORITE_NAVIGATION");
          connectionRequest.setFavoriteNavigation(favoriteNavigation);
        }
      }
    }
  }

  /**
   * Has a valid and useable connection request.
   */
  boolean hasValidConnectionRequest() {
    return connectionRequest != null
      && connectionRequest.getDeviceConnector() != null;
  }

  /**
   * Starts the connection of the current connection request.
   *
   * @return true if the connection was started successfully
   */
  public boolean startConnection() {
    if (!hasValidConnectionRequest()) {
      DeepHmiLog.logWarning(logTag, "MySpinConnectionManager/startConnection: invalid Connection");
      return false;
    }

    // The delegate is set before starting, so the stack's events reach the service from the first
    // one.
    MySpinStackProxy.getInstance().getStack().setEventDelegate(mySpinService);
    DeepHmiLog.logDebug(logTag, "MySpinConnectionManager/startConnection [ "
      + connectionRequest.getDeviceConnector().getConnectionType() + " ]");

    boolean isStarted = false;
    try {
      if (connectionRequest.getDeviceConnector().isRunning()) {
        DeepHmiLog.logInfo(logTag, "MySpinConnectionManager/startConnection,  "
          + "connection is already running: " +
          connectionRequest.getDeviceConnector().getConnectionType());

        // A running connector is not restarted; it counts as success.
        isStarted = true;    // Consider it is started
      } else {
        isStarted = connectionRequest.getDeviceConnector().start((MySpinStackProxy.getInstance()
          .getStack().getProtocolHandler()));
      }
    } catch (IllegalArgumentException ioe) {
      DeepHmiLog.logError(logTag, "MySpinConnectionManager/startConnection, unable to start connection !");
    }
    return isStarted;
  }

  /**
   * Stops a current connection.
   */
  public void stopConnection(boolean deactivateApp) {
    DeepHmiLog.logDebug(logTag, "MySpinConnectionManager/stopConnection()");
    // The delegate is cleared even when there is no valid request.
    MySpinStackProxy.getInstance().getStack().setEventDelegate((MySpinEventDelegate) null);
    if (hasValidConnectionRequest()) {
      DeepHmiLog.logDebug(logTag, "MySpinConnectionManager/stopConnection [ "
        + connectionRequest.getDeviceConnector().getConnectionType() + " ]");
      connectionRequest.getDeviceConnector().stop(deactivateApp);
      // Nulling the connector makes hasValidConnectionRequest false for anyone still holding the
      // request object.
      connectionRequest.setDeviceConnector(null);
    }
    connectionRequest = null;
  }

  public ConnectionRequest getConnectionRequest() {
    return this.connectionRequest;
  }

  /**
   * Use this method to get notifications about a new generated Protocol stack.
   */
  @Override
  public void onNewStack(final MySpinStack stack) {
    // Runs on the handler's thread, and the request is checked when the runnable runs, not when it
    // is posted.
    handler.post(new Runnable() {
      @Override
      public void run() {
        DeepHmiLog.logDebug(logTag, "MySpinConnectionManager/handleNewProtocolStack");
        stack.setEventDelegate(mySpinService);
        if (hasValidConnectionRequest()) {
          // The current connector switches to the new stack's protocol handler.
          connectionRequest.getDeviceConnector().setChannelFactory(stack.getProtocolHandler());
        }
      }
    });

  }
}
