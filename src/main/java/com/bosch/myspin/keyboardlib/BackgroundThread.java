/*
 * Wraps a HandlerThread and a Handler bound to its looper. start must run before getHandler,
 * sendMessage, sendMessageDelayed or execute, because the handler stays null until then.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread with its own message queue. The stacks use it for heartbeats
 * (messages handled by a callback) and for transmitting packets (posted tasks); the service, the
 * icon requests and the screen capturing take its handler or send it messages.
 */
public class BackgroundThread {

    private final HandlerThread thread;
    private final Handler.Callback callback;
    /**
     * Declared volatile so that threads other than the one calling start see the handler it
     * created.
     */
    private volatile Handler handler;

    BackgroundThread(String name, Handler.Callback callback) {
        this.thread = new HandlerThread(name);
        this.callback = callback;
    }

    public void setPriority(int priority) {
        thread.setPriority(priority);
    }

    public synchronized void start() {
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler is bound
        // to that thread.
        handler = new Handler(thread.getLooper(), callback);
    }

    public synchronized void stop() {
        // quitSafely still handles messages that are already due and discards delayed ones. quit
        // discards all pending messages.
        thread.quitSafely();
    }

    public void quit() {
        thread.quit();
    }

    public Handler getHandler() {
        return handler;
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
