package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client capabilities from ClientInit, together with the frame compression and focus control
 * capability derived from them.
 */
public class ClientDataV12x extends ClientDataBase {

    /** Log category. */
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /** The supported compression types according to the client */
    private int supportedCompressions;

    /** The compression type which should be used for frame streaming */
    private int overrideCompression;

    /** The real compression type which will be used */
    private int frameCompression;

    /** The data endianness of the pixels in the frame stream to be sent to the client */
    private int pixelEndianness;

    /**
     * Holds supported key codes of the Client that can be used to simulate actions needed for
     * focus control
     */
    private NonTouchConfiguration focusControl;

    /**
     * Holds the focus control capability of the client
     */
    private int focusControlCapability = 0;

    /*
     * Key code sets used to determine the focus control capability of the client:
     * ARROW_4_WAY, two variants of ARROW_2_WAY and KNOB.
     */

    private static final List<Integer> arrow4WayKeyCodes = Arrays.asList(12, 14, 30, 31, 32, 33);
    /**
     * Two 2-way variants share 12 and 14 and differ only in the second pair of codes.
     */
    private static final List<Integer> arrow2WayKeyCodesA = Arrays.asList(12, 14, 30, 31);
    private static final List<Integer> arrow2WayKeyCodesB = Arrays.asList(12, 14, 32, 33);
    private static final List<Integer> knobKeyCodes = Arrays.asList(12, 14, 20, 21);

    ClientDataV12x(PacketClientProtocolVersionV12x message) {
        super(message.protocolVersion.major.getValue(), message.protocolVersion.minor.getValue(),
                message.protocolVersion.build.getValue());
    }

    ClientDataV12x(ClientProtocolVersion clientProtocolVersion) {
        super(clientProtocolVersion.getMajor(), clientProtocolVersion.getMinor(), clientProtocolVersion.getBuild());
    }

    /**
     * Overwrites all fields from the packet. The two derived values are computed last because they
     * read the fields set above.
     */
    public void initFromClientInit(PacketClientInitV12x message) {
        if (message == null) {
            throw new IllegalArgumentException("PacketClientInit is null!");
        }
        name = message.deviceName.getText();
        screenWidth = message.screenSize.getValue();
        screenHeight = message.displayInfo.getValue();
        resolutionWidth = message.inputInfo.getValue();
        resolutionHeight = message.audioInfo.getValue();
        capabilities = message.protocolFlags;
        supportedCompressions = message.sessionFlags;
        // Assume the compression type sent by the client as default one
        overrideCompression = message.extras.frameType;
        pixelFormat = message.extras.frameMode;
        pixelEndianess = message.extras.frameFlags;
        pixelEndianness = message.extras.options.getValue();
        focusControl = message.features;
        // This can throw for an unknown supportedCompressions value, after the other fields have
        // already been assigned.
        frameCompression = determineFrameCompression();
        focusControlCapability = generateFocusCapability();
        DeepHmiLog.logDebug(logCategory, "ClientDataV12x/frameCompression type: " + compressionTypeName(frameCompression));
    }

    /**
     * Decides which compression type is used for frame streaming: the override compression if set (with
     * Uncompressed mapped to 0), otherwise JPEG or ZLIB if supported, else 0.
     */
    private int determineFrameCompression() {
        // This starting value is overwritten on every path.
        int compressionType = 1;

        DeepHmiLog.logDebug(logCategory, "ClientDataV12x/overrideCompression type: " + compressionTypeName(overrideCompression));
        DeepHmiLog.logDebug(logCategory,
                "ClientDataV12x/supportedCompressions type: " + compressionTypeName(supportedCompressions));
        // Without an override, the choice goes by supported bits: JPEG (1), then ZLIB (2), then
        // Uncompressed (4) mapped to 0. Example: 6 gives 2.
        if (overrideCompression == 0) {
            if ((supportedCompressions & 1) == 1) {
                compressionType = 1;
            } else if ((supportedCompressions & 2) == 2) {
                compressionType = 2;
            } else if ((supportedCompressions & 4) == 4) {
                compressionType = 0;
            } else if (supportedCompressions == 0) {
                compressionType = 0;
            } else {
                // A nonzero value with none of bits 1, 2 or 4 set (e.g. 8) is rejected.
                throw new IllegalArgumentException("Illegal compression type set: " + supportedCompressions);
            }
        } else {
            // An override of Uncompressed (4) becomes 0; any other override is used as given,
            // without checking it against supportedCompressions.
            compressionType = overrideCompression == 4 ? 0 : overrideCompression;
        }
        return compressionType;
    }

    int getFrameCompression() {
        return frameCompression;
    }

    /**
     * @return the supported compression types, bit coded
     */
    public int getSupportedCompressions() {
        return supportedCompressions;
    }

    /**
     * @return an override for the compression type or 0 if none
     */
    public int getOverrideCompression() {
        return overrideCompression;
    }

    public boolean hasPhoneCallCapability() {
        return (capabilities & (1)) == 1;
    }

    public boolean hasRouteGuidanceCapability() {
        return (capabilities & (2)) == 2;
    }

    public boolean hasPositionInformationCapability() {
        return (capabilities & (8)) == 8;
    }

    /**
     * @return true if the key code 1 is supported
     */
    public boolean hasKeyCodeOne() {
        // Returns true at the first value equal to 1; null or empty values give false.
        boolean keyCodeOnePresent = false;
        if (focusControl != null && focusControl.values != null && focusControl.values.length > 0) {
            for (int i = 0; i < focusControl.values.length; i++) {
                if (focusControl.values[i] == 1) {
                    return true;
                }
            }
        }
        return keyCodeOnePresent;
    }

    public boolean hasAudioHandlingCapability() {
        return (capabilities & (16)) == 16;
    }

    public boolean isTwoWheeler() {
        return (capabilities & (512)) == 512;
    }

    public boolean isOtherVehicle() {
        return (capabilities & (1024)) == 1024;
    }

    public boolean requiresFocusControl() {
        return (capabilities & (256)) == 256;
    }

    /**
     * Bit 4 is ARROW_4_WAY, bit 2 ARROW_2_WAY and bit 1 KNOB. The 4-way set contains both 2-way
     * sets, so at most one arrow bit is set. KNOB is tested on its own.
     */
    private int generateFocusCapability() {
        int capability = 0;
        if (focusControl != null && focusControl.values != null
                && focusControl.values.length > 0) {
            /**
             * Client supports FocusControl
             */
            List<Integer> supportedKeyCodes = toIntegerList(focusControl.values);
            if (supportedKeyCodes.containsAll(arrow4WayKeyCodes)) {
                capability = capability | 4;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/" + "generateFocusControlCapability, ARROW_4_WAY found");
            } else if (supportedKeyCodes.containsAll(arrow2WayKeyCodesA)) {
                capability = capability | 2;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/" + "generateFocusControlCapability, ARROW_2_WAY found");
            } else if (supportedKeyCodes.containsAll(arrow2WayKeyCodesB)) {
                capability = capability | 2;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/" + "generateFocusControlCapability, ARROW_2_WAY found");
            }

            // Example: codes {12, 14, 30, 31, 20, 21} give 2 | 1 = 3.
            if (supportedKeyCodes.containsAll(knobKeyCodes)) {
                capability = capability | 1;
                DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/" + "generateFocusControlCapability, KNOB found");
            }

            if (capability == 0) {
                DeepHmiLog.logWarning(
                        logCategory,
                        "MySpinStackV12x/"
                                + "generateFocusControlCapability, Unhandled Capability found with the supported keyCodes: "
                                + supportedKeyCodes);
            }
        } else {
            DeepHmiLog.logDebug(logCategory, "MySpinStackV12x/" + "getFocusControlCapability, No FocusControl Support");
        }
        return capability;
    }

    /**
     * Boxes the codes so that containsAll can compare them against the Integer lists.
     */
    private List<Integer> toIntegerList(int[] a) {
        List<Integer> values = new ArrayList<Integer>(a.length);
        for (int i = 0; i < a.length; i++) {
            values.add(i, a[i]);
        }
        return values;
    }

    public int getFocusControlCapability() {
        return focusControlCapability;
    }

    /**
     * True only when every code in arrow4WayKeyCodes was present.
     */
    boolean hasArrow4WayCapability() {
        return (focusControlCapability & (4)) == 4;
    }

    /**
     * @param compression
     *            the compression type
     * @return the debug string for the compression type
     */
    static String compressionTypeName(int compression) {
        // 7 is the three compression bits 1 | 2 | 4 combined.
        String name;
        switch (compression) {
        case 0:
            name = "None";
            break;
        case 7:
            name = "All";
            break;
        case 1:
            name = "JPEG";
            break;
        case 4:
            name = "Uncompressed";
            break;
        case 2:
            name = "ZLIB";
            break;
        default:
            name = "UNKNOWN_COMPRESSION_TYPE: [" + compression + "]";
            break;
        }
        return name;
    }

    /**
     * @param format
     *            the pixel format number
     * @return the debug name of the pixel format
     */
    private String pixelFormatName(int format) {
        String name;
        switch (format) {
        case 1:
            name = "RGB888";
            break;
        case 2:
            name = "RGB565";
            break;
        case 3:
            name = "ARGB8888";
            break;
        case 4:
            name = "RGBA888";
            break;
        default:
            name = "UNKNOWN_PIXELFORMAT: [" + format + "]";
            break;
        }
        return name;
    }

    /**
     * @param endianness
     *            the pixel endianness number
     * @return the debug name of the pixel endianness number
     */
    private String endiannessName(int endianness) {
        String name;
        switch (endianness) {
        case 1:
            name = "BigEndian";
            break;
        case 2:
            name = "LittleEndian";
            break;
        default:
            name = "UNKNOWN_PIXEL_ENDIANNESS: [" + endianness + "]";
            break;
        }
        return name;
    }

    /**
     * @param capabilities
     *            the bitfield value with set bits for the different capabilities
     * @return a string with the names of the set capabilities
     */
    private String capabilityNames(final int capabilities) {
        String names = "";
        // Only bits 1, 2, 8 and 16 are named. Example: 9 gives "InitiatePhoneCall;
        // PositionInformation; ", and 4 alone gives an empty string.
        if (capabilities == 0) {
            names = "None";
        } else if (capabilities == 2047) {
            names = "All";
        } else {
            if ((capabilities & 1) == 1) {
                names += "" + "InitiatePhoneCall; ";
            }
            if ((capabilities & 2) == 2) {
                names += "NavigateTo; ";
            }
            if ((capabilities & 8) == 8) {
                names += "PositionInformation; ";
            }
            if ((capabilities & (16)) == 16) {
                names += "AudioHandling; ";
            }
        }
        return names;
    }

    public int getPixelEndianness() {
        return pixelEndianness;
    }

    public int getEndianness() {
        return pixelEndianess;
    }

    @Override
    public String toString() {
        return "ClientData [_protocolVersion=" + majorVersion + "." + minorVersion + "." + buildVersion + "_name=" + name
                + ", _screenWidth=" + screenWidth + ", _screenHeight=" + screenHeight + ", _supportedCompressionTypes="
                + compressionTypeName(supportedCompressions) + ", _overrideCompressionType="
                + compressionTypeName(overrideCompression) + ", _pixelFormat=" + pixelFormatName(pixelFormat)
                + ", _pixelEndianness=" + endiannessName(pixelEndianess) + ", _capabilities="
                + capabilityNames(capabilities) + "]";
    }

    /**
     * Recomputes the frame compression right away, so this can throw just as initFromClientInit
     * can.
     */
    public void setOverrideCompression(int overrideCompression) {
        this.overrideCompression = overrideCompression;
        this.frameCompression = determineFrameCompression();
    }
}
