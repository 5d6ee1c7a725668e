/*
 * Computes SHA-256 digests and MD5 digests rendered as 32-character lowercase hex.
 */
package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final Logger LOG = LoggerFactory.getLogger("HashTool");

    public static byte[] sha256(final String input) {
        MessageDigest digest;
        byte[] digestBytes = new byte[0];
        try {
            digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset; if SHA-256 is unavailable, the error is
            // logged and an empty array is returned.
            digestBytes = digest.digest(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Could not calculate hash: {}", e.getLocalizedMessage());
        }
        return digestBytes;
    }

    public static String md5Hex(final byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return toHex32(digest);
        } catch (NoSuchAlgorithmException e) {
            //this should never happen, because JVMs are required to support MD5
            throw new RuntimeException("JVM does not support MD5", e);
        }
    }

    private static String toHex32(final byte[] digest) {
        // Signum 1 reads the bytes as unsigned and %032x zero-pads, so a digest starting with byte
        // 0x0a still gives 32 characters beginning "0a".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
