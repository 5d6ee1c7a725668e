package com.bosch.myspin.myspinui;

import com.bosch.myspin.htmlcontainer.JavascriptInterfaceCallback;

/**
 * This only holds the callback it was built with.
 */
class JavascriptBridge {

    private JavascriptInterfaceCallback callback;

    JavascriptBridge(JavascriptInterfaceCallback callback) {
        this.callback = callback;
    }

}
