package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bosch.myspin.launcherapp.R;
import android.support.v4.content.res.ResourcesCompat;
import com.bosch.myspin.keyboardlib.WebPageResolver;
import com.bosch.myspin.launcherlib.Region;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Fragment base class for setup content.
 */
@SuppressWarnings("PMD")
public abstract class BaseSetupFragment extends Fragment {

    /** Beginning of the page shown if the content can't be loaded. */
    private static final String FALLBACK_HTML_HEADER = "<!doctype html>\n<html>\n     <head>\n         <meta content='text/html; charset=utf-8' http-equiv='content-type'>\n         <style type=\"text/css\">\n             @font-face{\n                 font-family: \"Bosch\";\n                 src: url('file:///android_asset/fonts/BOSAN02.TTF');\n             }\n             body {\n                 font-family: \"Bosch\";\n                 opacity: 0.6;\n              }\n         </style>\n     </head>\n        <body>\n         <p style=\"text-align: center; font-size:14px;              font-family: Bosch; color: rgb(255, 255, 255);\" >";

    /** End of the page shown if the content can't be loaded. */
    private static final String FALLBACK_HTML_FOOTER = "<p/>\n</body>\n</html>\n";

    /**
     * Holds an instance of the activity that contains the fragments. Used to map
     * events to the click listener in the host activity.
     */
    protected InitialSetupCallback callback;

    /** Web View containing text content of each page for the entire setup. */
    protected WebView webView;

    /** Checkbox to confirm agreement to EULA or Data Privacy statement. */
    protected CheckBox checkBox;

    /** Content loader client, to load resources for each setup page. */
    protected WebPageResolver contentLoader;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The host must implement InitialSetupCallback, or attaching fails with a
        // RuntimeException; onCreateView needs callback to get the region.
        if (getActivity() instanceof InitialSetupCallback) {
            callback = (InitialSetupCallback) getActivity();
        } else {
            throw new RuntimeException("The calling activity of this fragment must be an" +
                    " InitialSetupCallback");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_setup_web_view, container, false);

        webView = (WebView) root.findViewById(R.id.setupWebView);
        // A transparent background lets the activity's background color show through the page.
        webView.setBackgroundColor(0);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(false);

        // The checkbox must be found before loadContent, which enables or disables it.
        checkBox = (CheckBox) root.findViewById(R.id.setupCheckBox);
        final Typeface font = ResourcesCompat.getFont(getContext(), R.font.check_box_font);
        checkBox.setTypeface(font);

        // Subclasses assign contentLoader in onAttach, which runs before this point; loadContent
        // fails without it.
        loadContent(callback.getRegion());
        return root;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving scroll position of web view.
        outState.putInt("scrollpos", webView.getScrollY());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // restores scroll position on rotation, where onSaveInstanceState is called.
        if (savedInstanceState != null) {
            // Restores the offset saved in onSaveInstanceState; 0 if none was stored.
            webView.setScrollY(savedInstanceState.getInt("scrollpos", 0));
        }

    }

    /**
     * Tries to load the content corresponding to the given region, and sets it as {@link
     * android.webkit.WebView#loadDataWithBaseURL(String, String, String, String, String)}
     * source. If there is no corresponding web page, for example because that specific
     * content does not exist yet, an information is loaded instead.
     * @param region The region object containing the code to load the valid content from.
     */
    protected void loadContent(final Region region) {
        // The asset read is contentName/path.html, so with content name "eula" and resolved path p
        // the file is eula/p.html. Each line keeps a line break. The checkbox is enabled
        // only when the text loaded; every fallback disables it so nothing can be agreed to
        // without content.
        final StringBuilder html = new StringBuilder("");

        if (region != null) {
            String localizedPath = contentLoader.resolvePath(getContentName(), region.getCountryCode());
            Context context = getActivity();
            if (localizedPath != null && context != null) {
                try (InputStream stream = context.getAssets().open(getContentName()
                        + File.separator + localizedPath + ".html");
                     InputStreamReader inputS = new InputStreamReader(stream, "UTF-8");
                     BufferedReader buffR = new BufferedReader(inputS)
                ) {
                    String line;
                    while ((line = buffR.readLine()) != null) {
                        html.append(line).append('\n');
                    }
                    checkBox.setEnabled(true);
                } catch (IOException e) {
                    Log.e("MS:InitSetupWebViewFrag", "Can't load the requested WebView content.");
                    html.append(FALLBACK_HTML_HEADER).append(getFallbackMessage())
                            .append(FALLBACK_HTML_FOOTER);
                    checkBox.setEnabled(false);
                }
            } else {
                Log.e("MS:InitSetupWebViewFrag", "Can't load the requested WebView content. "
                        + "No file available for: " + region.getCountryCode());
                html.append(FALLBACK_HTML_HEADER).append(getFallbackMessage())
                        .append(FALLBACK_HTML_FOOTER);
                checkBox.setEnabled(false);
            }
        } else {
            Log.e("MS:InitSetupWebViewFrag", "Can't load the requested WebView content. Region code is null");
            html.append(FALLBACK_HTML_HEADER).append(getFallbackMessage())
                    .append(FALLBACK_HTML_FOOTER);
            checkBox.setEnabled(false);
        }
        // Relative references in the page resolve against the css asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/css/", html.toString(),
                "text/html", "UTF-8", null);
    }

    /** @return The fallback message to display in case that content fails to load. */
    protected abstract String getFallbackMessage();

    /** @return The name to find the corresponding assets under, e.g. "eula". */
    protected abstract String getContentName();
}
