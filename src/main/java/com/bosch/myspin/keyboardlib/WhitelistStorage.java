package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class providing access to the whitelist/whitelist updates files.
 */
public class WhitelistStorage {
    /**
     * Static state shared by the whole process; init must run before any other method, since the
     * file fields stay null until then.
     */
    private static byte[] key;
    private static File currentFile;
    private static File updatedFile;
    private static final Logger logger = LoggerFactory.getLogger("CryptoFileTool");

    /**
     * Initialize whitelist storage.
     *
     * @param vendorKey the key used to encrypt the whitelist files.
     * @param dir the directory containing the whitelist files.
     */
    public static void init(final byte[] vendorKey, final String dir) {
        key = vendorKey;
        currentFile = new File(dir + File.separator + "current_wl");
        updatedFile = new File(dir + File.separator + "updated_wl");
    }

    /**
     * oldStyle selects the CBC mode kept for reading files written before the switch to GCM; new
     * files are always written in GCM.
     */
    private static Cipher createCipher(final int mode, final boolean oldStyle) {
        Cipher c;
        try {
            // The "BC" provider must be registered, otherwise getInstance throws and no AES cipher
            // is built.
            c = Cipher.getInstance(oldStyle ? "AES/CBC/PKCS5Padding" : "AES/GCM/NoPadding", "BC");
            // The key must have a valid AES length (16, 24 or 32 bytes) or init fails.
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            byte[] iv = new byte[16];
            byte[] defaultIv = "com.bosch.myspin".getBytes();
            // Copies at most iv.length bytes; a shorter source leaves the remaining IV bytes zero.
            System.arraycopy(defaultIv, 0, iv, 0, (defaultIv.length > iv.length) ? iv.length : defaultIv.length);
            c.init(mode, keySpec, new IvParameterSpec(iv));
            return c;
        } catch (GeneralSecurityException e) {
            logger.error(e.getMessage(), e);
        }
        return new NullCipher();
    }

    /**
     * Read the current whitelist.
     *
     * @return the current whitelist
     * @throws IOException if the whitelist cannot be read
     */
    public static WhitelistResponse readCurrent() throws IOException {
        return readWhitelist(currentFile);
    }

    /**
     * Read the whitelist update.
     *
     * @return the whitelist update
     * @throws IOException if the whitelist update cannot be read
     */
    public static WhitelistResponse readUpdated() throws IOException {
        return readWhitelist(updatedFile);
    }

    /**
     * @return the modification time of the whitelist update if it exists, otherwise
     *         that of the current whitelist.
     */
    public static Date getLastModified() {
        if (updatedFile.exists()) {
            return new Date(updatedFile.lastModified());
        }
        return new Date(currentFile.lastModified()); // time = 0 if current file doesn't exist
    }

    /**
     * Read an encrypted whitelist from the given file.
     *
     * @param wlFile a whitelist file
     * @return the whitelist
     * @throws IOException if the whitelist cannot be read
     */
    public static WhitelistResponse readWhitelist(final File wlFile) throws IOException {
        // Tries the current GCM format first and falls back to the old CBC format on any
        // IOException. If both fail, the second exception propagates.
        byte[] bytes;
        try {
            bytes = readEncrypted(wlFile, false);
        } catch (IOException e) {
            logger.warn("Whitelist decryption failed. For backwards compatibility: "
                    + "Retry to decrypt with old encryption mode used before v2.9", e);
            bytes = readEncrypted(wlFile, true);
        }
        return WhitelistTool.readWhitelist(new ByteArrayInputStream(bytes));
    }

    /**
     * Read a whitelist from the given InputStream.
     *
     * @param stream an input stream
     * @return the whitelist from that stream
     * @throws IOException if the whitelist cannot be read
     */
    public static WhitelistResponse readFrom(final InputStream stream) throws IOException {
        return WhitelistTool.readWhitelist(stream);
    }

    /**
     * Save a whitelist to the current whitelist location.
     *
     * @param whitelist the whitelist
     * @throws TException if the whitelist cannot be serialized
     * @throws IOException if the whitelist cannot be written
     */
    public static void saveCurrent(final WhitelistResponse whitelist) throws TException, IOException {
        writeWhitelist(currentFile, whitelist);
    }

    /**
     * Save a whitelist to the whitelist update location.
     *
     * @param whitelistUpdate the whitelist update
     * @throws TException if the whitelist cannot be serialized
     * @throws IOException if the whitelist cannot be written
     */
    public static void saveUpdated(final WhitelistResponse whitelistUpdate) throws TException, IOException {
        writeWhitelist(updatedFile, whitelistUpdate);

    }

    private static void writeWhitelist(final File wlFile, final WhitelistResponse whitelist)
            throws TException, IOException {
        String wlXml = WhitelistTool.serializeWhitelist(whitelist);
        writeEncrypted(wlXml, wlFile);
    }

    /**
     * Apply a whitelist update, replacing the current whitelist by the update.
     * If this fails, the current whitelist will be deleted.
     */
    public static void applyUpdate() {
        deleteCurrent();
        updatedFile.renameTo(currentFile);
    }

    /**
     * @return true if a whitelist file exists, false otherwise
     */
    public static boolean hasCurrent() {
        return isRegularFile(currentFile);
    }

    /**
     * @return true if a whitelist update file exists, false otherwise
     */
    public static boolean hasUpdated() {
        return isRegularFile(updatedFile);
    }

    private static boolean isRegularFile(final File file) {
        return file.exists() && file.isFile();
    }

    /**
     * Delete the current whitelist.
     */
    public static void deleteCurrent() {
        deleteFile(currentFile);
    }

    /**
     * Delete the whitelist update.
     */
    public static void deleteUpdated() {
        deleteFile(updatedFile);
    }

    private static void deleteFile(final File file) {
        // Null check tolerates calls made before init.
        if (file != null && file.delete()) {
            // the result of the deletion is ignored
        }
    }

    /**
     * Overwrites dstFile completely; a failure midway can leave a truncated file.
     */
    private static void writeEncrypted(final String content, final File dstFile) throws IOException {
        // Resources close in reverse order, so the CipherOutputStream closes first and writes its
        // final block before the buffer is flushed to the file.
        try (FileOutputStream out = new FileOutputStream(dstFile);
             BufferedOutputStream cipherOutStream = new BufferedOutputStream(out);
             CipherOutputStream os = new CipherOutputStream(cipherOutStream, createCipher(Cipher.ENCRYPT_MODE, false))) {
            os.write(content.getBytes());
        }
    }
    
    /**
     * Decryption errors must surface as IOException for the fallback in readWhitelist to apply.
     */
    private static byte[] readEncrypted(final File encFile, final boolean oldStyle) throws IOException {
        try (InputStream inStream = new FileInputStream(encFile);
             BufferedInputStream cipherInStream = new BufferedInputStream(inStream);
             CipherInputStream is = new CipherInputStream(cipherInStream, createCipher(Cipher.DECRYPT_MODE, oldStyle))) {
            return FileHashUtils.readAllBytes(is);
        }
    }
}
