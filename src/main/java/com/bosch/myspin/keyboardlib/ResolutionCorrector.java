package com.bosch.myspin.keyboardlib;

import android.graphics.Point;

public class ResolutionCorrector {

    /**
     * Adjusts resolution to default value known by application, if system returns default values.
     *
     * @param connectionType type of connection (NLI and PCV are adjusted)
     * @param width          system resolution width
     * @param height         system resolution height
     * @return either default resolution or returns system resolution when is already valid
     */
    public static Point adjustDefaultResolution(final ConnectionType connectionType, int width, int height) {
        // Only exact placeholder sizes are replaced. NLI maps 0x0 and 43x27 to 144x93, and PCV
        // maps only 0x0 to 127x81. For example, NLI 44x27 is returned unchanged, and other types
        // pass through.
        switch (connectionType) {
            case NLI:
                if ((width == 0 && height == 0)
                        || (width == 43 && height == 27)) {
                    width = 144;
                    height = 93;
                }
                break;
            case PCV:
                if (width == 0 && height == 0) {
                    width = 127;
                    height = 81;
                }
                break;
            default:
        }
        return new Point(width, height);
    }
}
