/*
 * Holds the settings a client reports and derives from them the frame compression to use.
 * applyClientInit copies the init packet's fields and adjusts the resolution for the current
 * connection. It forces the position capability on NLI connections and then resolves
 * frameCompression. setOverrideCompression re-resolves it later. Capabilities and compressions are
 * bit masks, tested by the boolean getters and rendered as names in toString.
 */
package com.bosch.myspin.keyboardlib;

import android.graphics.Point;

/**
 * Client settings for protocol V11x, filled from a PacketClientInitV11x by applyClientInit.
 */
public class ClientDataV11x extends ClientDataBase {
    /**
     * Bit mask tested for 1, 2 and 4, which compressionTypeName calls JPEG, ZLIB and Uncompressed.
     */
    private int supportedCompressions;
    /**
     * Zero means no override, so resolveFrameCompression chooses from the supported mask.
     */
    private int overrideCompression;
    /**
     * Derived value, recomputed only by applyClientInit and setOverrideCompression.
     */
    private int frameCompression;
    private int pixelFormat;
    private int framePixelFormat;
    public ClientDataV11x(PacketClientProtocolVersionV11x protocolVersion) {
        super(protocolVersion.version.major.getValue(), protocolVersion.version.minor.getValue(), protocolVersion.version.build.getValue());
    }
    public ClientDataV11x(ClientProtocolVersion protocolVersion) {
        super(protocolVersion.getMajor(), protocolVersion.getMinor(), protocolVersion.getBuild());
    }
    public void applyClientInit(PacketClientInitV11x packet) {
        if (packet == null) {
            throw new IllegalArgumentException("PacketClientInit is null!");
        }
        // Width and height come from the packet's manufacturer and product fields, while
        // resolution comes from ResolutionCorrector.
        name = packet.identity.getText();
        screenWidth = packet.manufacturer.getValue();
        screenHeight = packet.product.getValue();
        // Needs ConnectionHolder's instance to exist; the result depends on the connection type
        // plus the hardwareRevision and firmwareRevision values.
        Point adjustedResolution = ResolutionCorrector.adjustDefaultResolution(ConnectionHolder.getInstance().getConnectionType(),
                packet.hardwareRevision.getValue(), packet.firmwareRevision.getValue());
        resolutionWidth = adjustedResolution.x;
        resolutionHeight = adjustedResolution.y;

        capabilities = packet.flagsOne;
        // always add position information on NLI connections
        if(ConnectionHolder.getInstance().isNli()) {
            // Example: flagsOne 0x03 on an NLI connection becomes 0x0B, so hasPositionInformation
            // returns true.
            capabilities |= 0x08;
        }
        supportedCompressions = packet.flagsTwo;
        overrideCompression = packet.frameProperties.mode;
        framePixelFormat = packet.frameProperties.style;
        pixelEndianess = packet.frameProperties.flags;
        pixelFormat = packet.frameProperties.extra.value;

        // Must run after the fields above are set, because resolution reads overrideCompression
        // and supportedCompressions.
        frameCompression = resolveFrameCompression();        
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.MySpinProtocol, "ClientDataV11x/frameCompression type: "+compressionTypeName(frameCompression));
    }
    /**
     * Determines the frame compression from the override and the supported compression types.
     */
    private int resolveFrameCompression() {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.MySpinProtocol, "ClientDataV11x/overrideCompression type: "+compressionTypeName(overrideCompression));
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.MySpinProtocol, "ClientDataV11x/supportedCompressions type: "+compressionTypeName(supportedCompressions));
        // The default compression type is JPEG
        int frameCompression = 1;
        // Without an override, bits 1, 2 and 4 are tried in that order and the first set one wins.
        // A mask of 6 gives 2 (ZLIB), and a mask with none of these bits gives 0.
        if (overrideCompression == 0) {
            if ((supportedCompressions & 1) == 1) {
                frameCompression = 1;
            } else if ((supportedCompressions & 2) == 2) {
                frameCompression = 2;
            } else if ((supportedCompressions & 4) == 4) {
                frameCompression = 0;
            } else if ((supportedCompressions & 0) == 0) {
                frameCompression = 0;
            } else {
                throw new IllegalArgumentException("No compression type is set "+supportedCompressions);
            }
        } else {
            // Override 4 is mapped to 0, while any other nonzero override is used as it stands;
            // for example, 2 stays 2.
            if (overrideCompression == 4) {
                frameCompression = 0;
            } else {
                frameCompression = overrideCompression;
            }

        }
        return frameCompression;
    }
    int getFrameCompression() {
        return frameCompression;
    }
    public int getSupportedCompressions() {
        return supportedCompressions;
    }
    public int getOverrideCompression() {
        return overrideCompression;
    }
    /**
     * Capability bits are 1 phone call, 2 navigate, 8 position and 0x10 audio.
     */
    public boolean canInitiatePhoneCall() {
        return ((capabilities & 1) == 1);
    }
    public boolean canNavigateTo() {
        return ((capabilities & 2) == 2);
    }
    public boolean hasPositionInformation() {
        return ((capabilities & 8) == 8);
    }
    public boolean handlesAudio() {
        return ((capabilities & 0x10) == 0x10);
    }
    /**
     * Static so it can log values without an instance; 7, the union of bits 1, 2 and 4, is named
     * All.
     */
    static String compressionTypeName(int frameType) {
        String frameCompressionName;
        switch (frameType) {
            case 1:
                frameCompressionName = "JPEG";
                break;
            case 0:
                frameCompressionName = "None";
                break;
            case 2:
                frameCompressionName = "ZLIB";
                break;
            case 4:
                frameCompressionName = "Uncompressed";
                break;
            case 7:
                frameCompressionName = "All";
                break;
            default:
                frameCompressionName = "UNKNOWN_COMPRESSION_TYPE: [" + frameType + "]";
        }
        return frameCompressionName;
    }

    private String pixelFormatName(int pixelFormat) {
        String pixelFormatName = "UNKNOWN_PIXELFORMAT: [" + pixelFormat + "]";
        switch (pixelFormat) {
            case 2:
                pixelFormatName = "RGB565";
                break;
            case 1:
                pixelFormatName = "RGB888";
                break;
            case 3:
                pixelFormatName = "ARGB8888";
                break;
            case 4:
                pixelFormatName = "RGBA888";
                break;
        }
        return pixelFormatName;
    }

    private String endiannessName(int endianness) {
        String endiannessName = "UNKNOWN_PIXEL_ENDIANNESS: [" + endianness + "]";
        switch (endianness) {
            case 1:
                endiannessName = "BigEndian";
                break;
            case 2:
                endiannessName = "LittleEndian";
                break;
        }
        return endiannessName;
    }

    /**
     * 0 and 63 are matched whole first. Other values list only bits 1, 2, 8 and 0x10, so a value
     * of 4 yields an empty string.
     */
    private String capabilitiesName(int capabilities) {
        String capabilitiesName = "";
        if (capabilities == 0) {
            capabilitiesName = "None";
        } else if (capabilities == 63) {
            capabilitiesName = "All";
        } else {
            if ((capabilities & 1) == 1) {
                capabilitiesName += "InitiatePhoneCall; ";
            }
            if ((capabilities & 2) == 2) {
                capabilitiesName += "NavigateTo; ";
            }
            if ((capabilities & 8) == 8) {
                capabilitiesName += "PositionInformation; ";
            }
            if ((capabilities & 0x10) == 0x10) {
                capabilitiesName += "AudioHandling; ";
            }
        }
        return capabilitiesName;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    /**
     * Returns the packet's style field, while getPixelFormat returns the extra value.
     */
    public int getPixelFormatId() {
        return framePixelFormat;
    }

    @Override
    public String toString() {
        // The pixel format shown is framePixelFormat, not pixelFormat.
        return "ClientData [_protocolVersion=" + majorVersion + "." + minorVersion + "." + buildVersion
                + "_name=" + name + ", _screenWidth=" + screenWidth + ", _screenHeight=" + screenHeight
                + ", _supportedCompressionTypes=" + compressionTypeName(supportedCompressions)
                + ", _overrideCompressionType=" + compressionTypeName(overrideCompression)
                + ", _pixelFormat=" + pixelFormatName(framePixelFormat)
                + ", _pixelEndianness=" + endiannessName(pixelEndianess)
                + ", _capabilities=" + capabilitiesName(capabilities) + "]";
    }
    /**
     * Re-resolving at once keeps getFrameCompression consistent with the new override; passing 0
     * falls back to the supported mask.
     */
    public void setOverrideCompression(int compression) {
        overrideCompression = compression;
        frameCompression = resolveFrameCompression();
    }
}
