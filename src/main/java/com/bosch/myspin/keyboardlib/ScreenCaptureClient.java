/*
 * Links activity tracking, the session lifecycle and the bound service for screen capture. started
 * gates all capture work: onConnected starts the ScreenCaptureManager and replays any activity and
 * attributes that arrived earlier. setAttributes sizes and transforms the window and starts
 * activity capture, and onFrameRequested asks for frames only while started. setActivity moves
 * draw listeners and the window transform from the old activity to the new one. Service calls read
 * the volatile service field once into a local, and the capture manager calls back through
 * ViewProvider and CapturerFactory for views, shared memory and capturers.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bosch.myspin.serversdk.LauncherAppStateFeature;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the screen streaming: captures the activity shown on the head unit into the
 * mySPIN service's shared memory whenever the service asks for a frame, and passes the launcher
 * SDK's state changes on to the service.
 */
public class ScreenCaptureClient extends LauncherCallback
        implements ServiceCallback, ViewProvider, ScreenCaptureManager.CapturerFactory {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

    private final Application application;
    /**
     * Main-looper handler handed to every ViewCapturer this class creates.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScreenCaptureManager captureManager;
    private final LauncherAppStateFeature launcherAppState = new LauncherAppStateFeature();
    /**
     * Copy-on-write so setActivity can iterate while addOnDrawListener appends; every listener
     * stays attached to whichever activity is current.
     */
    private final List<ViewTreeObserver.OnDrawListener> drawListeners = new CopyOnWriteArrayList<>();
    private final WindowTransformManager windowTransform;

    private volatile IMySpinService service;
    private Activity activity;
    /**
     * Kept between calls so attributes received before onConnected are applied once the session
     * starts; cleared on disconnect.
     */
    private Bundle attributes;
    /**
     * True between onConnected and onDisconnected; capture requests outside that span are ignored.
     */
    private boolean started;
    private SoftwareKeyboardManager keyboardManager;

    public ScreenCaptureClient(Application application, AppOverLockScreenFeature overLock) {
        this.application = application;
        windowTransform = new WindowTransformManager(overLock);
        // Passes this object twice to the manager, as its ViewProvider and as its CapturerFactory.
        captureManager = new ScreenCaptureManager(this, this, application.getResources().getDisplayMetrics());
        launcherAppState.initialize(this);
    }

    /**
     * @param service the bound mySPIN service, null once it is unbound
     */
    public void setService(IMySpinService service) {
        this.service = service;
    }

    /**
     * The session with the head unit started: allocates the capturing.
     */
    public void onConnected() {
        if (!started) {
            captureManager.start();
            // Must be true before the setAttributes call below, which does nothing while started
            // is false.
            started = true;
            if (activity != null) {
                // drawn once the capturing starts with the head unit's attributes
                captureManager.requestViewCapture();
            }
            if (attributes != null) {
                setAttributes(attributes);
            }
        }
        // Runs on every call, even when capture was already started.
        launcherAppState.onConnected();
    }

    /**
     * The session ended: frees the capturing.
     */
    public void onDisconnected() {
        // Cleared so a later session waits for fresh attributes instead of reusing these.
        attributes = null;
        if (started) {
            started = false;
            if (activity != null) {
                // The window is restored before the transform state is cleared and the manager
                // stopped.
                windowTransform.restoreWindow(activity);
            }
            windowTransform.clear();
            captureManager.stop();
            captureManager.onDisconnected();
        }
    }

    /**
     * Takes the head unit's frame attributes (the client data the service hands to the app) and
     * starts capturing the activity in that size, at once or when the session starts.
     */
    public void setAttributes(Bundle attributes) {
        // Stored even before the session starts, so onConnected can apply it later.
        this.attributes = attributes;
        // Needs the session, the width key and acceptance by updateFrameAttributes. Example: a
        // width of 800 at density 1.5 gives a window width of 1200, and the int cast drops any
        // fraction.
        if (started && attributes.containsKey("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH")
                && captureManager.updateFrameAttributes(attributes, application.getResources().getDisplayMetrics())) {
            // the views are laid out at frame size times densityScale, as startCapture draws them
            windowTransform.updateSize((int) (attributes.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH") * captureManager.getDensity()),
                    (int) (attributes.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT") * captureManager.getDensity()));
            // Re-applies the current activity: its window is restored, its listeners are
            // reattached, and it is transformed to the new size before capture starts.
            setActivity(activity);
            captureManager.startCapture(ScreenCaptureManager.CaptureType.Activity);
        }
    }

    /**
     * The service asks for the next frame.
     */
    public void onFrameRequested() {
        if (started) {
            captureManager.requestFrame();
        }
    }

    /**
     * @param resumed the activity now on the screen, null if none
     */
    public void setActivity(Activity resumed) {
        // The old activity's listeners and transform are undone before the field changes, since
        // afterwards only the new activity is reachable.
        if (activity != null) {
            for (ViewTreeObserver.OnDrawListener listener : drawListeners) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(listener);
            }
            if (started) {
                windowTransform.restoreWindow(activity);
            }
        }
        activity = resumed;
        if (activity != null) {
            for (ViewTreeObserver.OnDrawListener listener : drawListeners) {
                activity.getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(listener);
            }
            // Without a session the window is left untransformed; setAttributes transforms it
            // later through setActivity.
            if (started) {
                windowTransform.registerActivity(activity);
                windowTransform.transformWindow(activity);
                captureManager.requestViewCapture();
            }
        }
    }

    // ---------------------------------------------------------------- LauncherCallback

    @Override
    public void onCapturingEnabled() {
        if (started) {
            captureManager.requestViewCapture();
        }
    }

    @Override
    public void onLauncherAppStateChanged() {
        launcherAppState.onLauncherAppStateChanged();
    }

    // ---------------------------------------------------------------- ServiceCallback

    @Override
    public void onParamsChanged(int type, Bundle params) {
        // Read once, so a concurrent setService(null) cannot slip between the null check and the
        // call.
        IMySpinService current = service;
        if (current == null) {
            DeepHmiLog.logWarning(logCategory, "ScreenCaptureClient/onParamsChanged " + type + ": service not bound");
            return;
        }
        // Adds the app's package name and process id to the caller's Bundle before it is passed
        // on.
        params.putString("com.bosch.myspin.KEY_PACKAGE_NAME", application.getPackageName());
        params.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
        try {
            current.handleMethod(type, params);
        } catch (RemoteException e) {
            DeepHmiLog.logError(logCategory, "ScreenCaptureClient/onParamsChanged " + type, e);
        }
    }

    @Override
    public void onSizeChanged(int size, int height, int compression) {
        IMySpinService current = service;
        // Without a bound service the size change is dropped without logging.
        if (current != null) {
            try {
                current.setSize(size, height, compression);
            } catch (RemoteException e) {
                DeepHmiLog.logError(logCategory, "ScreenCaptureClient/setSize", e);
            }
        }
    }

    @Override
    public MemoryBuffer getDetails() {
        IMySpinService current = service;
        if (current == null) {
            return null;
        }
        try {
            // Strictly greater than O (API 26), so O itself takes the legacy path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                return ServiceSharedMemoryManager.fromBinder(current.asBinder());
            }
            return LegacySharedMemoryManager.fromBinder(current.asBinder());
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory, "ScreenCaptureClient/shared memory not available", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- ViewProvider

    @Override
    public Iterable<CapturedView> getViews() {
        Activity current = activity;
        if (current == null) {
            return Collections.<CapturedView>emptyList();
        }
        // Only the decor view of the current activity is captured here; the keyboard comes
        // separately through getKeyboardView.
        return Collections.singletonList(new CapturedView(current.getWindow().getDecorView(), false));
    }

    @Override
    public CapturedView getKeyboardView() {
        View keyboard = (keyboardManager != null) ? keyboardManager.getKeyboardView() : null;
        // Null when there is no keyboard manager or it has no view.
        return (keyboard != null) ? new CapturedView(keyboard, true) : null;
    }

    /**
     * @param keyboardManager the car's keyboard, drawn over the activity while it shows
     */
    public void setKeyboardManager(SoftwareKeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
    }

    /**
     * @return the factor from the head unit's frame size to the size the views are drawn in
     */
    public float getDensity() {
        return captureManager.getDensity();
    }

    /**
     * Draws the views anew for the head unit, e.g. after the keyboard changed.
     */
    public void requestCapture() {
        if (started) {
            captureManager.requestViewCapture();
        }
    }

    @Override
    public void addOnDrawListener(ViewTreeObserver.OnDrawListener listener) {
        // Kept in the list so setActivity moves it to every later activity; nothing here removes
        // it.
        drawListeners.add(listener);
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(listener);
        }
    }

    // ---------------------------------------------------------------- CapturerFactory

    @Override
    public ViewCapturer createViewCapturer(CaptureTarget target) {
        return new ViewCapturer(target, this, mainHandler);
    }

    @Override
    public VirtualDisplayCapturer createVirtualDisplayCapturer(CaptureTarget target) {
        // Looked up once per capturer; the two anonymous factories just forward to
        // ImageReader.newInstance and to this DisplayManager.
        final DisplayManager displayManager = (DisplayManager) application.getSystemService(Context.DISPLAY_SERVICE);
        return new VirtualDisplayCapturer(target, new VirtualDisplayCapturer.ImageReaderFactory() {
            @Override
            public ImageReader createImageReader(int width, int height, int format, int maxImages) {
                return ImageReader.newInstance(width, height, format, maxImages);
            }
        }, new VirtualDisplayCapturer.VirtualDisplayFactory() {
            @Override
            public VirtualDisplay createVirtualDisplay(String name, int width, int height, int displayDensity,
                                                       Surface surface, int flags) {
                return displayManager.createVirtualDisplay(name, width, height, displayDensity, surface, flags);
            }
        });
    }
}
