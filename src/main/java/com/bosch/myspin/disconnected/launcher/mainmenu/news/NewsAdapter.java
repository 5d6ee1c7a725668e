/*
 * Binds news items to list rows: a row view is inflated only when no recycled one is given, then
 * filled with the item's headline, summary and date, a new-marker and text colour chosen by read
 * state, and an icon decoded from the item's file path. Read items get their icon greyed and half
 * transparent. When no icon path is set, or the file can't be opened or decoded, the built-in news
 * icon is shown. The items come from the ArrayAdapter's own list, which the caller fills.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.text.BidiFormatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.NewsItem;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Adapter for the News List - has an instance of {@link NewsItem} and can set it into the related views in the News
 * list item.
 */
public class NewsAdapter extends ArrayAdapter<NewsItem> {

    /**
     * The resource id only goes to the base class; getView inflates news_list_item itself, so the
     * base class never builds rows here.
     */
    NewsAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(final int position, final View aConvertView, final ViewGroup parent) {
        // A recycled row is reused as is; only a null one triggers inflation.
        View convertView = aConvertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the row itself; parent is still
            // passed so the layout's params are resolved against it.
            convertView = inflater.inflate(R.layout.news_list_item, parent, false);
        }

        TextView headlineView = (TextView) convertView.findViewById(R.id.news_item_headline);
        TextView summaryView = (TextView) convertView.findViewById(R.id.news_item_summary);
        TextView dateView = (TextView) convertView.findViewById(R.id.news_item_date);
        TextView newIndicator = (TextView) convertView.findViewById(R.id.news_item_new_indicator);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.news_item_icon);

        NewsItem newsItem = getItem(position);
        // unicodeWrap marks text whose direction differs from the context, so mixed left-to-right
        // and right-to-left strings show in the right order.
        BidiFormatter calendarTextFormatter = BidiFormatter.getInstance();
        headlineView.setText(calendarTextFormatter.unicodeWrap(newsItem.getHeadline()));
        summaryView.setText(calendarTextFormatter.unicodeWrap(newsItem.getSummary()));
        dateView.setText(calendarTextFormatter.unicodeWrap(newsItem.getPublishDateText()));
        // Since rows are recycled, every read-dependent property is set on each call; skipping one
        // would leave the look of whatever item the row showed before.
        newIndicator.setVisibility(newsItem.isRead() ? View.GONE : View.VISIBLE);
        int textColor = newsItem.isRead()
                ? getContext().getResources().getColor(R.color.news_text_read)
                : getContext().getResources().getColor(R.color.news_text_unread);
        headlineView.setTextColor(textColor);
        summaryView.setTextColor(textColor);

        Drawable drawable = null;
        if (newsItem.getIconPath() != null) {
            try {
                // The icon is decoded from the file on every bind. If opening or reading fails,
                // the IOException is logged and drawable stays null.
                FileInputStream fis = new FileInputStream(newsItem.getIconPath());
                drawable = BitmapDrawable.createFromStream(fis, null);
                fis.close();
            } catch (IOException e) {
                Log.e("MySpin:NewsAdapter", "Could not read icon of news item.", e);
            }
            if (newsItem.isRead()) {
                ColorMatrix colorMatrix = new ColorMatrix();
                // Saturation 0 turns the icon greyscale; alpha 127 out of 255 makes it about half
                // opaque.
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                // The filter is only applied when decoding produced a drawable.
                if (drawable != null) {
                    drawable.setColorFilter(colorMatrixColorFilter);
                    drawable.setAlpha(127);
                }
            }
        }

        // With no icon path, or a failed read or decode, the image view shows the default icon.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(R.drawable.news_icon);
        }

        return convertView;
    }
}
