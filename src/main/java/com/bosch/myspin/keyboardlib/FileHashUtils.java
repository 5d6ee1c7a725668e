/*
 * Reads, writes and deletes files, and checks file contents against MD5 hex digests. readFileBytes
 * opens a file and drains it through readAllBytes, and checkFileHash and hashFile pass those bytes
 * to HashUtils.md5Hex.
 */
package com.bosch.myspin.keyboardlib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class FileHashUtils {

    public static void writeBytes(String fileName, byte[] bytes) throws IOException {
        File file = new File(fileName);
        // mkdirs also returns false when the folder already exists, so the isDirectory check
        // throws only when the folder is really missing.
        if (file.getParentFile() != null && !file.getParentFile().mkdirs()
                && !file.getParentFile().isDirectory()) {
            throw new IOException("Could not create folder for file " + fileName);
        }

        // An existing file is overwritten, and the finally block closes the stream even when the
        // write fails.
        FileOutputStream fileOut = new FileOutputStream(file);
        try {
            fileOut.write(bytes);
        } finally {
            fileOut.close();
        }
    }

    public static void deleteRecursively(File folder) throws IOException {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            // Children are removed first because File.delete fails on a non-empty directory.
            for (File file : files) {
                deleteRecursively(file);
            }
        }

        if (folder.exists() && !folder.delete()) {
            throw new IOException("Could not delete file '" + folder + "'");
        }
    }

    public static byte[] readAllBytes(InputStream iS) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream o = new BufferedOutputStream(baos);
        try {
            byte[] b = new byte[32768];
            int cnt;
            // Copies in 32 KiB chunks until read reports no more bytes; the caller's stream stays
            // open.
            while ((cnt = iS.read(b)) > 0) {
                o.write(b, 0, cnt);
            }
        } finally {
            // Closing flushes the buffered tail into baos, which must happen before toByteArray or
            // the last bytes would be missing.
            if (o != null) {
                    o.close();
            }
        }

        return baos.toByteArray();
    }

    public static boolean checkFileHash(File file, String expectedMd5Hex) throws IOException {
        byte[] bytes = readFileBytes(file);
        return checkHash(bytes, expectedMd5Hex);
    }

    public static boolean checkHash(byte[] bytes, String expectedMd5Hex) {
        String actualHash = HashUtils.md5Hex(bytes);

        // The comparison ignores case, so an uppercase expected hex also matches; a null expected
        // hash gives false.
        return expectedMd5Hex != null && actualHash != null
                && expectedMd5Hex.equalsIgnoreCase(actualHash);
    }

    public static String hashFile(File file) throws IOException {
        byte[] bytes = readFileBytes(file);
        return HashUtils.md5Hex(bytes);
    }

    public static File fileFromUri(String pathUri) {
        // Throws IllegalArgumentException for bad syntax or for a URI that is not an absolute file
        // URI.
        URI uri = URI.create(pathUri);
        return new File(uri);
    }

    private static byte[] readFileBytes(File file) throws IOException {
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            return readAllBytes(inputStream);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
