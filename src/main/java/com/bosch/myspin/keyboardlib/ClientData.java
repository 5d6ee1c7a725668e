/*
 * Holds the properties of the connected client, starting from its protocol version and then filled
 * in from a client init packet. Either constructor passes three version numbers to the base class,
 * and updateFromPacket then sets the inherited name, screen, pixel and capability fields plus the
 * local compression type. The capability checks test single bits of the stored capabilities value.
 * toString renders the numeric codes as readable names through the private mapping helpers.
 */
package com.bosch.myspin.keyboardlib;

import android.graphics.Point;

/**
 * Client data which have been retrieved from the server. Refer
 * {@link #updateFromPacket(PacketClientInit)}.
 */
public class ClientData extends ClientDataBase {

    // compression type received with the client init packet
    private int compressionType;

    /**
     * Constructor to create a ClientData object based on the {@link PacketClientProtocolVersion} object.
     * @param version container with version fields
     */
    public ClientData(PacketClientProtocolVersion version) {
        // Takes the major, minor and patch values out of the version packet's nested version
        // block.
        super(version.version.major.getValue(), version.version.minor.getValue(), version.version.patch.getValue());
    }

    /**
     * Constructor to create a ClientData object based on the {@link ClientProtocolVersion} object.
     * @param version container with version fields
     */
    public ClientData(ClientProtocolVersion version) {
        // The build number is passed as the third version component, in the same slot as the
        // packet's patch value.
        super(version.getMajor(), version.getMinor(), version.getBuild());
    }

    /**
     * Overwrites all packet-derived fields on each call, so a second init packet replaces the
     * first. A null packet throws before any field changes.
     */
    public void updateFromPacket(PacketClientInit configData) {
        if (configData == null) {
            throw new IllegalArgumentException("packet is null!");
        }
        name = configData.origin.getText();
        // The width comes from clipRegion and the height from dirtyRegion of the init packet.
        screenWidth = configData.clipRegion.getValue();
        screenHeight = configData.dirtyRegion.getValue();
        compressionType = configData.flagOne;
        pixelFormat = configData.flagTwo;
        pixelEndianess = configData.flagThree;
        capabilities = configData.extra.value;
        // The resolution depends only on the current connection type, because zero is passed for
        // both default dimensions; it does not use the screen size read above.
        Point adjustedResolution = ResolutionCorrector.adjustDefaultResolution(ConnectionHolder.getInstance().getConnectionType(),
                0, 0);
        resolutionWidth = adjustedResolution.x;
        resolutionHeight = adjustedResolution.y;
    }

    public int getCompressionType() {
        return compressionType;
    }

    /**
     * Bit 0 of capabilities: a value of 3 gives true here and in the route guidance check.
     */
    public boolean hasPhoneCallCapability() {
        return (capabilities & 1) > 0;
    }

    public boolean hasRouteGuidanceCapability() {
        return (capabilities & 2) > 0;
    }

    /**
     * Always true; no field is checked.
     */
    public boolean isSupported() {
        return true;
    }

    private String compressionTypeName(int value) {
        switch (value) {
            case 1:
                return "JPEG";

            case 0:
                return "NONE";

            case 2:
                return "ZLIB";

            default:
                return "UNKNOWN_COMPRESSION_TYPE: [" + value + "]";
        }
    }

    private String pixelFormatName(int value) {
        switch (value) {
            case 3:
                return "ARGB8888";

            case 4:
                return "RGBA888";

            case 2:
                return "RGB565";

            default:
                return "UNKNOWN_PIXELFORMAT: [" + value + "]";
        }
    }

    private String pixelEndianessName(int value) {
        switch (value) {
            case 1:
                return "BigEndian";

            case 2:
                return "LittleEndian";

            default:
                return "UNKNOWN_PIXELENDIANESS: [" + value + "]";
        }
    }

    /**
     * Returns "None" for 0 and "All" for 31; otherwise it joins the names of set bits, so 3 gives
     * "InitiatePhoneCall; StartRouteGuidance; " and 4 gives an empty string.
     */
    private String capabilitiesName(int value) {
        String s = "";
        if (value == 0)
            s = "None";
        else if (value == 31)
            s = "All";
        else {
            if ((value & 1) > 0)
                s += "InitiatePhoneCall; ";
            if ((value & 2) > 0)
                s += "StartRouteGuidance; ";
        }
        return s;
    }

    @Override
    public String toString() {
        return "ClientData [_protocolVersion=" + majorVersion + "." + minorVersion + "." + buildVersion + "_name=" + name + ", _screenWidth=" + screenWidth + ", _screenHeight=" + screenHeight
                + ", _compressionType=" + compressionTypeName(compressionType) + ", _pixelFormat=" + pixelFormatName(pixelFormat)
                + ", _pixelEndianess=" + pixelEndianessName(pixelEndianess) + ", _capabilities=" + capabilitiesName(capabilities) + "]";
    }
}
