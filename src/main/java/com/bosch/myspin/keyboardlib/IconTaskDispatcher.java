package com.bosch.myspin.keyboardlib;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread with its own message queue. The stacks use it for heartbeats
 * (messages handled by a callback) and for transmitting packets (posted tasks).
 */
public class IconTaskDispatcher {

    private final HandlerThread thread;
    private final Handler.Callback callback;
    private volatile Handler handler;

    IconTaskDispatcher(String name, Handler.Callback callback) {
        this.thread = new HandlerThread(name);
        this.callback = callback;
    }

    public void setPriority(int priority) {
        thread.setPriority(priority);
    }

    public synchronized void start() {
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    public synchronized void stop() {
        thread.quitSafely();
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void execute(Runnable task) {
        handler.post(task);
    }
}
