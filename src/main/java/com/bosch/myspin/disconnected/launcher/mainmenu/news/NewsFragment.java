/*
 * Shows one news item that setNewsItem must supply before the view is created. onCreateView reads
 * the item's index.html from its content directory as UTF-8. It loads the page into a WebView with
 * that directory as base URL, so relative references in the page resolve against it. A missing
 * item or a failed read leads to a short fallback page styled from the app's asset CSS. http and
 * https links leave the WebView and open through an ACTION_VIEW intent. The header's action button
 * opens a delete dialog; confirming flags the item deleted, which makes NewsListFragment drop it,
 * and asks the page listener to go back.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.keyboardlib.DialogCreator;
import com.bosch.myspin.keyboardlib.NewsItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Concrete implementation of {@link BasePageFragment} - it shows the details of a single news item. <br>
 * The news content is loaded into a {@link WebView}.
 */
public class NewsFragment extends BasePageFragment implements NewsFragmentHeaderView.OnHeaderClickListener {
    /**
     * Set by setNewsItem before onCreateView; while null, onCreateView shows the fallback page and
     * confirming the delete dialog deletes nothing.
     */
    private NewsItem newsItem;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // listener comes from BasePageFragment; without it no view is built and null is returned.
        if (listener == null) {
            Log.w("MySpin:NewsFragment", "onCreateView: null view returned, this fragment should be removed!");
        } else {
            view = inflater.inflate(R.layout.news_fragment, container, false);
            NewsFragmentHeaderView newsFragmentHeaderView = (NewsFragmentHeaderView) view
                    .findViewById(R.id.news_fragment_header);
            // the button click is handled here to show a confirmation dialog
            newsFragmentHeaderView.setOnHeaderClickListener(this);
            // The header gets the page listener as well as the click listener set just above.
            newsFragmentHeaderView.setListener(listener);
            WebView webView = (WebView) view.findViewById(R.id.news_web_view);
            // Colour 0x00000000 has alpha 0, so the layout behind shows through the page.
            webView.setBackgroundColor(0x00000000);
            // LOAD_NO_CACHE makes the WebView load resources afresh rather than from its cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // Returning true cancels the load in the WebView. Other schemes, and web links
                    // while the fragment has no activity, return false and load inside the
                    // WebView.
                    if ((url.startsWith("http://") || url.startsWith("https://")) && getActivity() != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(i);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            StringBuilder doc = new StringBuilder();
            String baseUrl;
            try {
                String baseDoc;
                // Throwing here sends a missing item into the same catch as an unreadable file, so
                // both show the fallback page.
                if (newsItem == null) {
                    throw new IOException("There are no arguments supplied to the Fragment. Can't read the news file.");
                }
                newsFragmentHeaderView.setDate(newsItem.getPublishDateText());
                baseDoc = newsItem.getContentPath() + File.separator;
                baseUrl = "file://" + baseDoc;
                // try-with-resources closes the reader chain and stream even if readLine throws.
                try (FileInputStream inputStream = new FileInputStream(baseDoc + "index.html");
                     InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                     BufferedReader br = new BufferedReader(inputStreamReader)) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line endings, so a newline is added back after each
                        // line.
                        doc.append(line).append('\n');
                    }
                }
            } catch (IOException e) {
                // The relative href "webView.css" in the fallback page resolves against this asset
                // directory.
                baseUrl = "file:///android_asset/css/";
                doc.append("<!DOCTYPE HTML><html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">" +
                        "<link rel=\"stylesheet\" href=\"webView.css\" type=\"text/css\" media=\"screen\"></head><body>");
                doc.append("<p/><p>News file could not be found.</p>");
                doc.append("</body></html>");
                Log.e("MySpin:NewsFragment", "Could not read news item file.", e);
            }
            // The "UTF-8" passed here matches the charset the file was decoded with; history URL
            // is null.
            webView.loadDataWithBaseURL(baseUrl, doc.toString(), "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onHeaderClick() {
        // Only the positive button gets a listener in this method.
        final DialogCreator dialog =
                new DialogCreator(getActivity(), true, R.string.delete_news_dialog_title,
                        R.string.delete_news_dialog_message,
                        R.string.delete_news_dialog_confirm,
                        R.string.delete_news_dialog_cancel);
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The dialog is dismissed before leaving the page; the item is only flagged
                // deleted, and removal happens where lists are filtered by isDeleted().
                dialog.dismiss();
                if (newsItem != null) {
                    newsItem.setDeleted(true);
                }
                listener.onBackClicked();
            }
        });

    }

    /**
     * Set the news item, passed to the fragment.
     *
     * @param newsItem the news item
     */

    public void setNewsItem(final NewsItem newsItem) {
        // Must be called before the fragment's view is created, since onCreateView reads the item.
        this.newsItem = newsItem;
    }

}
