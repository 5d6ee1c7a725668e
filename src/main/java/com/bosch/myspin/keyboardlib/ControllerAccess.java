package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;

/**
 * This class provides access functions to give the Keyboard app access to the controller.
 */
public final class ControllerAccess {
    /**
     * Get the {@link KeyboardController} from the current {@link LauncherController}.
     *
     * @throws KeyboardRuntimeException if the current {@link LauncherController} does not implement {@link KeyboardController}
     */
    public static KeyboardController getKeyboardController() throws KeyboardRuntimeException {
        // The registry may return any LauncherController. Only one that also implements
        // KeyboardController is usable here.
        LauncherController launcherController = LauncherRegistry.getInstance().getLauncher();
        // A null launcher also fails instanceof and raises the same exception.
        if (!(launcherController instanceof KeyboardController)) {
            throw new KeyboardRuntimeException("MySpinLauncher didn't return an instance of PrivateMySpinController.");
        }
        return (KeyboardController) launcherController;
    }

    /**
     * Retrieves the current {@link LauncherController} as {@link internal LauncherController}.
     *
     * @throws KeyboardRuntimeException if the current {@link LauncherController} is not a {@link internal LauncherController}
     * @return the current Controller
     */
    public static com.bosch.myspin.launcherlib.internal.LauncherController getControllerImpl() throws KeyboardRuntimeException {
        // Same check as above, for callers that need the concrete internal LauncherController type rather
        // than the interface.
        LauncherController launcherController = LauncherRegistry.getInstance().getLauncher();
        // A null launcher fails this check too.
        if (!(launcherController instanceof com.bosch.myspin.launcherlib.internal.LauncherController)) {
            throw new KeyboardRuntimeException("MySpinLauncher didn't return an instance of internal LauncherController.");
        }
        return (com.bosch.myspin.launcherlib.internal.LauncherController) launcherController;
    }
}
