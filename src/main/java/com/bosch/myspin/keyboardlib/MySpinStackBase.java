package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bosch.myspin.serversdk.MySpinServerSdk;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides a basic functionality for all <code>MySpinStack</code>s
 */
public abstract class MySpinStackBase implements AppTransitionHandlerBase.TransitionListener, MySpinStack,
        TimeoutDetector.TimeoutDelegate {
    /** The log category for mySPIN protocol logging */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.MySpinProtocol;

    /**
     * when the value of {@link MySpinStackBase#timeoutDetector} more than this ,it means HMI App timed
     * out .
     */
    private static final int TIMEOUT_VALUE_MS = 2 * 1000;

    /** heartbeat handler message: stop sending heartbeats */
    private static final int MSG_STOP_HEARTBEAT = 0;
    /** heartbeat handler message: start sending heartbeats */
    private static final int MSG_START_HEARTBEAT = 1;
    /** heartbeat handler message: send the next heartbeat */
    private static final int MSG_SEND_HEARTBEAT = 2;

    /**
     * Timeout detection time out (ms).
     */
    protected final TimeoutDetector timeoutDetector;

    /** State of the driver connection, started or not. */
    protected DataChannelFactory.Transmitter hmiState;

    /**
     * Flag indicator when transition from background to foreground (running on HMI) has been
     * finished.
     */
    protected boolean appTransitionDone;

    /** delegate for receiving touch, button and package events */
    protected volatile MySpinEventDelegate eventDelegate;

    /** bundle for application related data */
    protected final Bundle appExtras;

    /** serial number of the next heartbeat */
    protected final AtomicInteger heartbeatCounter = new AtomicInteger();

    /** thread for sending heartbeats */
    protected BackgroundThread heartbeatHandler;

    /** thread for packages transmitting */
    protected final BackgroundThread transmitter;

    /**
     * the instance can handle packages for this protocol version
     */
    protected MySpinHandshakeStack.ProtocolVersionHandler protocolHandler;
    protected ClientProtocolVersion protocolVersion;

    /**
     * Create a MySpinStackBase object
     * @param protocolHandler the protocolHandler who owns this stack
     * @param protocolVersion the protocolVersion of this stack
     */
    protected MySpinStackBase(final MySpinHandshakeStack.ProtocolVersionHandler protocolHandler, final ClientProtocolVersion protocolVersion) {
        if (protocolHandler == null) {
            throw new IllegalArgumentException("protocolHandler must be not null!");
        }
        this.protocolHandler = protocolHandler;
        // protocolVersion is not checked. A null value fails on the next statement with a
        // NullPointerException.
        this.protocolVersion = protocolVersion;

        appExtras = new Bundle();
        // Stored as dotted text, for example major 1, minor 2, build 0 gives "1.2.0".
        appExtras.putString("com.bosch.myspin.EXTRA_IVI_PROTOCOL_VERSION", protocolVersion.major
                + "." + protocolVersion.minor + "." + protocolVersion.build);

        // initialize timeout detection
        timeoutDetector = new TimeoutDetector(this, TIMEOUT_VALUE_MS);

        // initialize message handler for heartbeat
        heartbeatHandler = BackgroundThreadFactory.create("mySPIN:HeartBeat", new HeartbeatHandler());
        // The thread runs, but no heartbeat is sent until MSG_START_HEARTBEAT arrives.
        heartbeatHandler.start();

        // create transmitter and start it
        transmitter = BackgroundThreadFactory.create("mySPIN:Transmitter");
        // Priority is set before start.
        transmitter.setPriority(10);
        transmitter.start();
    }

    /**
     * shutdown mySPIN stack
     */
    protected void stopTransmitterAndHeartbeat() {
        // The transmitter stops first. STOP is posted before the heartbeat thread stops, so a
        // queued SEND finds heartbeatRunning false if it is still handled. The timeout detector is
        // stopped separately through stopTimeoutDetector.
        transmitter.stop();
        heartbeatHandler.sendMessage(MSG_STOP_HEARTBEAT);
        heartbeatHandler.stop();
    }

    protected void stopTimeoutDetector() {
        timeoutDetector.stop();
    }

    protected void setTimeoutEnabled(boolean enable) {
        // false still starts the timer and resets the activity time, but suppresses onTimeout.
        timeoutDetector.start(enable);
    }

    protected void setTimeoutValue(int value) {
        timeoutDetector.setTimeoutValue(value);
    }

    /**
     * Called from the detector's timer thread while it holds the detector's lock.
     */
    @Override
    public void onTimeout() {
        setDelegateConnected(false);
    }

    /**
     * Set the event delegate for the HMI client application.
     *
     * @param delegate
     *            the delegate to be set
     */
    @Override
    public synchronized void setEventDelegate(final MySpinEventDelegate delegate) {
        // Setting the current delegate again keeps it; null clears it.
        if (eventDelegate == delegate) {
            DeepHmiLog.logWarning(logger, "MySpinStackBase/setEventDelegate Listening for this EventDelegate already started! ["
                + delegate + "]");
        } else {
            eventDelegate = delegate;
            if (null != delegate) {
                DeepHmiLog.logDebug(logger, "MySpinStackBase/setEventDelegate RegisterForEvents [hash=" + delegate.hashCode() + "]");
            }
        }
    }

    protected long currentTimeSeconds() {
        // Wall-clock seconds since the epoch, truncated.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Computes the local time in seconds (in reference to January 1, 1970 GMT).
     *
     * @return The local time in seconds.
     */
    protected long currentLocalTimeSeconds() {
        long millis = System.currentTimeMillis();
        // The offset is taken for that instant, so it includes daylight saving. Example: UTC+1
        // adds 3600 s.
        return (millis + TimeZone.getDefault().getOffset(millis)) / 1000;
    }

    @Override
    public Bundle createLauncherInfo() {
        Bundle launcherInfo = new Bundle();
        launcherInfo.putInt("com.bosch.myspin.clientdata.KEY_LAUNCHER_SDK_VERSION",
                MySpinServerSdk.getSdkVersion());
        return launcherInfo;
    }

    protected void sendExtras() {
        // Not null-checked, so a delegate must be set before this is called.
        eventDelegate.onBundleReceived(this.appExtras);
    }

    /**
     * Synchronized with setEventDelegate, so the delegate cannot change between the check and the
     * call.
     */
    protected synchronized void setDelegateConnected(boolean disconnectedByUser) {
        if (null != this.eventDelegate) {
            eventDelegate.onConnectionChanged(disconnectedByUser);
        }
    }

    @Override
    public void onTransitionEvent(AppTransitionHandlerBase.TransitionEvent transitionEvent) {
        switch (transitionEvent) {
        case TransitionEnds:
        case InactiveEnds:
            // Nothing in this class sets it back to false.
            appTransitionDone = true;
            break;
        default:
            break;
        }

    }

    /**
     * send a heartbeat package to server
     * @param heartbeatCounter the serial number of this heartbeat package
     */
    protected abstract void sendHeartbeat(int heartbeatCounter);

    /** a heartbeat tick is in. */
    protected abstract void onHeartbeatTick();

    // ------------------------------------------------------------------------
    // Class: HeartbeatHandler
    // ------------------------------------------------------------------------

    /**
     * Manage internal Heartbeat;
     */
    protected class HeartbeatHandler implements Handler.Callback {
        /**
         * Both flags are read and written only inside handleMessage.
         */
        boolean heartbeatRunning;
        boolean heartbeatScheduled;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_HEARTBEAT:
                DeepHmiLog.logDebug(logger, "MySpinStackBase/MSG_START_HEARTBEAT");
                this.heartbeatRunning = true;
                // Each START restarts numbering at 1.
                heartbeatCounter.set(1);
                // Stops a second SEND chain when START arrives while a SEND is still queued.
                if (!this.heartbeatScheduled) {
                    heartbeatHandler.sendMessage(MSG_SEND_HEARTBEAT);
                    this.heartbeatScheduled = true;
                }
                break;
            case MSG_STOP_HEARTBEAT:
                DeepHmiLog.logDebug(logger, "MySpinStackBase/MSG_STOP_HEARTBEAT");
                // A queued SEND is not removed. It finds heartbeatRunning false and ends the
                // chain.
                this.heartbeatRunning = false;
                break;
            case MSG_SEND_HEARTBEAT:
                this.heartbeatScheduled = false;
                if (this.heartbeatRunning) {
                    // Sends the current number, then increments, giving 1, 2, 3, ...
                    sendHeartbeat(heartbeatCounter.get());
                    onHeartbeatTick();
                    heartbeatCounter.getAndIncrement();
                    // The 500 ms delay counts from after sendHeartbeat and onHeartbeatTick, so the
                    // period is 500 ms plus their run time.
                    heartbeatHandler.sendMessageDelayed(MSG_SEND_HEARTBEAT, 500L);
                    this.heartbeatScheduled = true;
                }
                break;
            default:
                break;
            }
            // Every message counts as handled, including unknown ones.
            return true;
        }
    }
}
