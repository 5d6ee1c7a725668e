package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class for the content generator. Providing commonly used method.
 */
public class ContentGenUtil {

    /**
     * Load a html content from the given path and language. It will return an html string if successful. In case of a
     * failure it will return an html with an error message.
     *
     * @param aResolver  The resolver for the path.
     * @param aFolder    The folder which should be used.
     * @param aErrorLine The string to show in case of a failure.
     * @param aRegion    The current region (language / country) which should be shown.
     * @param aContext   The context to access the asset resources.
     * @return The html code as string or a message as string.
     */
    public static String loadHtmlContent(final WebPageResolver aResolver, final String aFolder, final String aErrorLine,
                                         final Region aRegion, final Context aContext) {
        // Every path fills this builder, so the method never returns null; failures yield a small
        // HTML error page instead.
        final StringBuilder content = new StringBuilder();
        if (aRegion != null) {
            // A null result means no file exists for this region code, which leads to the error
            // page below.
            final String path = aResolver.resolvePath(aFolder, aRegion.getCountryCode());
            if (path != null) {
                BufferedReader reader = null;
                try {
                    // Opens the asset "folder/resolved-name.html" and decodes it explicitly as
                    // UTF-8, independent of the platform default charset.
                    reader = new BufferedReader(
                            new InputStreamReader(aContext.getAssets()
                                    .open(aFolder + File.separator + path + ".html"),
                                    "UTF-8"));
                    String line;
                    // readLine drops line terminators, so a newline is added back after each line.
                    while ((line = reader.readLine()) != null) {
                        content.append(line).append('\n');
                    }
                    reader.close();
                } catch (IOException e) {
                    Log.e("MySpin:ContentGen.Util", "Can't load the requested WebView content.");
                    // This error page is built identically in three branches; change all of them
                    // together.
                    content.append("<!DOCTYPE HTML><html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\"><link rel=\"stylesheet\" href=\"webViewStyle.css\" type=\"text/css\" media=\"screen\"></head><body>");
                    content.append("<p>");
                    content.append(aErrorLine);
                    content.append("</p>");
                    content.append("</body></html>");
                } finally {
                    // On success the reader was already closed above; closing a closed reader
                    // again has no effect.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e("MySpin:ContentGen.Util", "Can't close the BufferedReader while reading the Eula.");
                        }
                    }
                }
            } else {
                // The region is known but no matching page was resolved for it.
                Log.e("MySpin:ContentGen.Util", "Can't load the requested WebView content. No file available for: "
                        + aRegion.getCountryCode());
                content.append("<!DOCTYPE HTML><html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\"><link rel=\"stylesheet\" href=\"webViewStyle.css\" type=\"text/css\" media=\"screen\"></head><body>");
                content.append("<p>");
                content.append(aErrorLine);
                content.append("</p>");
                content.append("</body></html>");
            }
        } else {
            // A null region skips resolving entirely.
            Log.e("MySpin:ContentGen.Util", "Can't load the requested WebView content. Region code is null");
            content.append("<!DOCTYPE HTML><html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\"><link rel=\"stylesheet\" href=\"webViewStyle.css\" type=\"text/css\" media=\"screen\"></head><body>");
            content.append("<p>");
            content.append(aErrorLine);
            content.append("</p>");
            content.append("</body></html>");
        }
        return content.toString();
    }
	
	/**
     * Helper method for create a copy of the information.pdf inside the cache.
     *
     * @param aContext The context used for copy operation.
     * @return the copied file that can be shared.
     */
    private static File copyInformationPdf(final Context aContext) {
        // Stays null when no region or path is available, the asset can't be opened, or the
        // directory can't be created.
        File file = null;

        final WebPageResolver resolver = new WebPageResolver(aContext, R.raw.information_pdf,
                ".pdf");
        // The path is resolved only for a non-null region.
        final Region currentRegion = LauncherRegistry.getInstance().getLauncher().getRegion();
        String path = null;
        if (currentRegion != null) {
            path = resolver.resolvePath("information", currentRegion.getCountryCode());
        }
        final AssetManager assetManager = aContext.getAssets();
        if (path != null) {
            final String pdfFile = path + ".pdf";
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // Reads the asset "information/resolved-name.pdf". Assets are packed inside the
                // APK and are not files, so a copy is needed before FileProvider can serve one.
                inputStream = assetManager.open("information" + File.separator + pdfFile);

                final File outputDirectory = new File(aContext.getCacheDir().getAbsolutePath()
                        + File.separator + "information");
                // mkdir creates only this single level, which is enough because the cache
                // directory itself already exists.
                if (outputDirectory.exists() || outputDirectory.mkdir()) {
                    file = new File(outputDirectory, pdfFile);
                    file.deleteOnExit();
                    outputStream = new FileOutputStream(file);
                    // Copies in 1 KiB chunks and writes only the bytes actually read, because the
                    // last chunk is usually shorter.
                    final byte[] buffer = new byte[1024];
                    int read = -1;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                } else {
                    // Thrown so that this failure is logged by the same catch block as read and
                    // write errors.
                    throw new IOException("Directory could not be created");
                }

            } catch (final IOException e) {
                Log.e("MySpin:ContentGen.Util", "Could not create copy of pdf. " + e);
            } finally {
                // Both streams are closed independently, so one failed close doesn't keep the
                // other open.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // a failure here is ignored
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // a failure here is ignored
                    }
                }
            }
        }
        return file;
    }

    /**
     * Helper method for creating an intent for sharing information.pdf
     *
     * @param aContext     the context for copying the pdf to cache.
     * @param aPackageName the package name of the application.
     * @return the intent that can be used to share the information.pdf or <code>null</code> it the pdf could not be
     * copied.
     */
    public static Intent createShareIntent(final Context aContext, final String aPackageName) {
        Intent intent = null;
        // A null file means the copy failed, and null is returned instead of an intent.
        final File sharedFile = copyInformationPdf(aContext);
        if (sharedFile != null) {
            // The authority must match a FileProvider declared for this package; otherwise
            // getUriForFile throws for files outside its configured paths.
            final Uri uri = FileProvider.getUriForFile(aContext, aPackageName
                            + ".fileprovider", sharedFile);
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI. setFlags replaces any previously set
            // flags.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");
        }
        return intent;
    }

}
