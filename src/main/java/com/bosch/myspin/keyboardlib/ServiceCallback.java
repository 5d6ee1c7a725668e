package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

/**
 * Channel from the SDK features of this app to the mySPIN service.
 */
public interface ServiceCallback {

    /**
     * Sends changed parameters of the given type to the service, which forwards them to the head unit.
     *
     * @param type the parameter type (e.g. 21 launcher app state, 23 push-to-talk)
     * @param params the parameters
     */
    void onParamsChanged(int type, Bundle params);

    /**
     * Tells the service that a frame stands in the shared memory.
     *
     * @param size the size of the frame in bytes
     * @param height unused, 0
     * @param compression the compression of the frame (1 JPEG, 2 ZLIB, 0 the session's default)
     */
    void onSizeChanged(int size, int height, int compression);

    /**
     * @return the writer of the service's shared memory the frames are written to, null if the
     * memory could not be had
     */
    MemoryBuffer getDetails();
}
