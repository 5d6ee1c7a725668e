package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;

/**
 * Icon inside a whitelist.
 */
public class WhitelistIcon {
    /**
     * Filled once by the constructor; getData returns this same array.
     */
    private final byte[] iconData;

    /**
     * Fetch the icon with the given id for the given whitelist app.
     *
     * @param appId the app id
     * @param iconId the icon id
     * @param requestInfo request information
     * @throws TException if the data cannot be read or parsed
     */
    public WhitelistIcon(final String appId, final String iconId, final RequestInformation2 requestInfo) throws TException {
        FileRequest request = new FileRequest();
        request.setUri("file:///whitelist/" + appId + "/icon/" + iconId);
        request.setRequestInfo(requestInfo);
        iconData = WhitelistTool.fetchBytes(request);
    }

    /**
     * @return the image data
     */
    public byte[] getData() {
        return iconData;
    }
}
