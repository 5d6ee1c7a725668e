package com.bosch.myspin.keyboardlib;

/**
 * FPS provider for the {@link FrameProvider}, which provides the FPS based on the HeadUnit.
 */
public class HeadUnitFrameRateProvider implements FrameRateProvider {

    private final HeadUnitInfo headUnit;

    /**
     * iviInfo must be non-null; it is read on every getMaxFps call.
     */
    public HeadUnitFrameRateProvider(HeadUnitInfo iviInfo) {
        this.headUnit = iviInfo;
    }

    @Override
    public int getMaxFps() {
        int maxFps;

        // All results (15, 20, 30) lie within the 1 to 60 that FrameProvider accepts. Unlisted
        // connection types get 30.
        switch (headUnit.getConnectionType()) {
            case NGI:
            case PCV:
            case MLA:
                maxFps = 20;
                break;
            case NLI:
                maxFps = 15;
                break;
            default:
                maxFps = 30;
                break;
        }

        return maxFps;
    }
}
