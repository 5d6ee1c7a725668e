/*
 * Protocol major, minor and build numbers are final and set by the constructor. The screen, format
 * and capability fields stay mutable and are filled by subclasses after construction; until then
 * the name is null and the numbers are 0. getWidth and getHeight report the pixel size, while
 * getPhysicalWidth and getPhysicalHeight return the resolution fields.
 */
package com.bosch.myspin.keyboardlib;

/**
 * What the head unit (the mySPIN client) told about itself during the handshake, common to the
 * protocol generations: protocol version, name, screen size in pixels, physical screen size,
 * pixel format and capabilities. Each generation's ClientData fills it from its init packet.
 */
public class ClientDataBase {

    /**
     * getProtocolRevision returns buildVersion.
     */
    protected final int majorVersion;
    protected final int minorVersion;
    protected final int buildVersion;

    protected String name;
    /** Screen size of the head unit in pixels. */
    protected int screenWidth;
    protected int screenHeight;
    /** Physical size of the head unit's screen. */
    protected int resolutionWidth;
    protected int resolutionHeight;
    /**
     * Pixel format and endianness are plain ints that their getters pass through unchanged.
     */
    protected int pixelFormat;
    protected int pixelEndianess;
    /**
     * No getter here reads capabilities, so only subclasses and classes in this package see it.
     */
    protected int capabilities;

    protected ClientDataBase(final int majorVersion, final int minorVersion, final int buildVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.buildVersion = buildVersion;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    public int getPhysicalWidth() {
        return resolutionWidth;
    }

    public int getPhysicalHeight() {
        return resolutionHeight;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getPixelEndianness() {
        return pixelEndianess;
    }

    public int getProtocolMajor() {
        return majorVersion;
    }

    public int getProtocolMinor() {
        return minorVersion;
    }

    public int getProtocolRevision() {
        return buildVersion;
    }
}
