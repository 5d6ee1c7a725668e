/*
 * Holds one knob event as an immutable action, key code and timestamp, and flattens it into a
 * Parcel so it can pass between processes. The CREATOR rebuilds it by reading back the same three
 * values in the order writeToParcel wrote them.
 */
package com.bosch.myspin.serversdk.focuscontrol;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

/**
 * A focus control (knob) event of the head unit, handed to apps as a key action and key code.
 * It travels from the service to the app under the key "KEY_FOCUS_CONTROL_EVENT".
 */
public class MySpinFocusControlEvent implements Parcelable {

    private final int action;
    private final int keyCode;
    /**
     * When the short constructor is used, this is SystemClock.uptimeMillis(), which stops while
     * the device is in deep sleep. It can be compared with other uptime stamps, but not with
     * wall-clock time.
     */
    private final long eventTime;

    /**
     * Creates an event stamped with the current uptime.
     *
     * @param action  the key action, e.g. {@link android.view.KeyEvent#ACTION_DOWN}
     * @param keyCode the key code
     */
    public MySpinFocusControlEvent(final int action, final int keyCode) {
        this(action, keyCode, SystemClock.uptimeMillis());
    }

    /**
     * @param action    the key action
     * @param keyCode   the key code
     * @param eventTime the time of the event in milliseconds
     */
    public MySpinFocusControlEvent(final int action, final int keyCode, final long eventTime) {
        this.action = action;
        this.keyCode = keyCode;
        this.eventTime = eventTime;
    }

    public int getAction() {
        return action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public long getEventTime() {
        return eventTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(action);
        dest.writeInt(keyCode);
        dest.writeLong(eventTime);
    }

    public static final Creator<MySpinFocusControlEvent> CREATOR = new Creator<MySpinFocusControlEvent>() {
        @Override
        public MySpinFocusControlEvent createFromParcel(final Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the write order: int,
            // int, long. Reordering the fields on only one side would swap action and key code
            // without any error.
            return new MySpinFocusControlEvent(source.readInt(), source.readInt(), source.readLong());
        }

        @Override
        public MySpinFocusControlEvent[] newArray(final int size) {
            return new MySpinFocusControlEvent[size];
        }
    };

    @Override
    public String toString() {
        return "MySpinFocusControlEvent(action=" + action + ", keyCode=" + keyCode + ", time=" + eventTime + ")";
    }
}
