/*
 * Handles the reply to an icon file request by deserializing the payload into a file response,
 * writing its content to the target file and checking that content against the hash given by the
 * file's name. The outcome is shared with the requester through the AtomicBoolean, which only this
 * class sets to false, and through the latch, which is counted down once per response or error.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Response listener for fetching icons.
 */
public class IconResponseListener implements ResponseCallback<ByteBuffer> {

    private static final Logger logger = LoggerFactory.getLogger("IconResponseListener");
    /**
     * The file's name doubles as the expected hash of the icon content.
     */
    private final File file;
    private final CountDownLatch doneLatch;
    private final AtomicBoolean succeeded;

    /**
     * @param iconFile the file the received icon is written to
     * @param countDownLatch counted down when the response has been handled
     * @param success set to false if receiving the icon fails
     */
    public IconResponseListener(final File iconFile, final CountDownLatch countDownLatch, final AtomicBoolean success) {
        file = iconFile;
        doneLatch = countDownLatch;
        succeeded = success;
    }

    @Override
    public void onResponse(final ByteBuffer payload) {

        BufferedOutputStream bos = null;
        try {
            TFileResponse tFileResponse = new TFileResponse();
            WhitelistTool.deserializeResponse(payload.array(), tFileResponse);
            // A nonzero response code counts as failure, and the method returns before any file is
            // opened.
            if (tFileResponse.getResponseInfo().getCode() != 0) {
                succeeded.set(false);
                return;
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(tFileResponse.getContent());
            succeeded.compareAndSet(true, true);
            String hash = file.getName();
            // The check runs on the received bytes, while the logged actual hash is computed from
            // the file just written.
            if (!FileHashUtils.checkHash(tFileResponse.getContent(), hash)) {
                logger.warn("Error receiving icon {}. Expected hash {} and actual hash {} differ!",
                        file, hash, FileHashUtils.hashFile(file));
                succeeded.set(false);
            }
        } catch (TException | IOException e) {
            logger.error("Error receiving icon " + file + ":" + e.getMessage(), e);
            succeeded.set(false);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
            // Counting down in finally releases a waiting thread on every path, including the
            // early return and caught exceptions.
            doneLatch.countDown();
        }
    }

    @Override
    public void onError(final ProtocolException e) {
        // The flag is set before the countdown, so a thread released by the latch already sees the
        // failure.
        succeeded.set(false);
        doneLatch.countDown();
        logger.error("Error receiving icon " + file + ":" + e.getMessage(), e);
    }
}
