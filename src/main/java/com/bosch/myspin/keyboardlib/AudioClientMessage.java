/*
 * A plain enum with no numeric codes, so only its name and ordinal identify a constant.
 */
package com.bosch.myspin.keyboardlib;

/**
 * What a client app says about an audio channel.
 */
public enum AudioClientMessage {
    Request,
    Release
}
