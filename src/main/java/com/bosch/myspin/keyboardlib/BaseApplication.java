package com.bosch.myspin.keyboardlib;

import android.app.Application;

/**
 * Base of the app's {@link Application}.
 */
public class BaseApplication extends Application {
}
