/*
 * Shows the EULA in the base fragment's WebView. When the launcher reports a connection, it needs
 * READ_EXTERNAL_STORAGE to read EULA.html from the app's external files folder. It asks for that
 * permission with request code 1 and carries on in onRequestPermissionsResult. Otherwise, or when
 * the file is missing, empty or the permission is refused, it shows the localized "eula" page from
 * the raw resource. onAttach must run first, because that fallback reads pageLoader.
 */
package com.bosch.myspin.keyboardlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.WebSettings;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.LegalLinkClient;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Displays the EULA.
 */
public class EulaFragment extends WebContentFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageLoader = new WebPageResolver(getActivity(), R.raw.eula);
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.eulaTitle));
    }

    @Override
    protected void loadFallbackContent() {
        // These settings are applied before either load path below, so the stored file and the
        // localized page both render with the single-column layout and pass link clicks to
        // LegalLinkClient.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new LegalLinkClient());

        if (LauncherRegistry.getInstance().getLauncher().isConnected()) {
            boolean hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                loadEulaFromStorage();
            } else {
                // The page stays empty until the user answers. Request code 1 must match the check
                // in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            loadLocalizedPage("eula", "EULA not found");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array, as when the request is cancelled, counts as a refusal
            // and shows the localized page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadEulaFromStorage();
            } else {
                loadLocalizedPage("eula", "EULA not found");
            }
        }
    }

    /**
     * Loads the debug EULA from storage or falls back to the default EULA
     */
    protected void loadEulaFromStorage() {
        Context context = getContext();
        // The connection is read again because this method also runs from the permission callback,
        // and the state may have changed by then.
        boolean connected = LauncherRegistry.getInstance().getLauncher().isConnected();

        String body = null;
        if (connected) {
            final String filename = "EULA.html";
            // For an external files dir of /x/files this gives /x/files/myspin/, so the file read
            // is /x/files/myspin/EULA.html.
            final String eulaFolderPath = context.getExternalFilesDir(null) + File.separator + "myspin" + File.separator;
            final File eula = new File(eulaFolderPath + filename);

            if (eula.exists()) {
                StringBuilder text = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new FileReader(eula))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so a newline is added back after each line.
                        text.append(line).append('\n');
                    }
                } catch (IOException e) {
                    Log.e("MySpin:EulaFrag", "Debug Eula can't be read");
                }
                // After an IOException the body keeps the lines read before it. If none were read,
                // the empty body falls through to the localized page.
                body = text.toString();
            }
        }

        // Load the standard EULA file if no one from above was found
        if (connected && (body != null) && !body.isEmpty()) {
            // The base URL lets relative references in the stored HTML resolve against the app's
            // css asset folder, just as for the localized pages.
            webView.loadDataWithBaseURL("file:///android_asset/css/", body, "text/html", "UTF-8", null);
        } else {
            loadLocalizedPage("eula", "EULA not found");
        }
    }
}
