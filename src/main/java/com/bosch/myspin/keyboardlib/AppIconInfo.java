/*
 * Copies the fields of an incoming icon request packet into plain values, so
 * DeepHmiManager.prepareIconForHMI can read the requested size, app name, pixel format and
 * endianness through getters without touching the packet.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Class for holding the information of the app icon.
 */
public class AppIconInfo {

    private int width;

    private int height;

    private String appName;

    private int compressionType;

    private int pixelFormat;

    private int endianness;

    private int sizeHint;

    /**
     * The packet's icon-data frame type, frame mode and frame flags are stored as compression
     * type, pixel format and endianness. The packet and each nested field must be non-null, since
     * every one is dereferenced.
     */
    public AppIconInfo(PacketClientRequestAppIcon iconRequestPacket) {
        this.width = iconRequestPacket.iconWidth.getValue();
        this.height = iconRequestPacket.iconHeight.getValue();
        this.appName = iconRequestPacket.iconName.getText();
        this.compressionType = iconRequestPacket.iconData.frameType;
        this.pixelFormat = iconRequestPacket.iconData.frameMode;
        this.endianness = iconRequestPacket.iconData.frameFlags;
        this.sizeHint = iconRequestPacket.iconData.options.getValue();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAppName() {
        return appName;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getEndianness() {
        return endianness;
    }
}
