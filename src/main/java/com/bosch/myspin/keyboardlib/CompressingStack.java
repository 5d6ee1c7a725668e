package com.bosch.myspin.keyboardlib;

/**
 * A protocol stack that negotiates the frame compression with the head unit (supported and
 * override compressions from the client init, per-frame compression in the framebuffer update).
 * Apps with a current SDK then pick the compression themselves from the supported and override
 * values, so the service does not hand them a fixed compression type.
 */
public interface CompressingStack extends MySpinStack {
}
