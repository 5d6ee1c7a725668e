/*
 * Checks the row views of NewsAdapter for one unread and one read item. Rows are inflated from
 * news_list_item. The test expects the headline and summary texts, a visible new marker only on
 * the unread row, and the unread or read headline color from the resources.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.NewsItem;
import com.bosch.myspin.keyboardlib.NewsItemImpl;
import com.bosch.myspin.keyboardlib.NewsMessage;
import com.bosch.myspin.launcherapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterNewsTest {

    /**
     * Builds an item around a message whose summary is the headline plus " summary", with a fixed
     * publish time.
     */
    static NewsItem item(String headline, boolean read) {
        NewsMessage message = new NewsMessage();
        message.setHeadline(headline);
        message.setSummary(headline + " summary");
        message.setPublishDate(1500000000L);
        // The read flag is passed once as is and once negated, so the unread item is also built
        // with the new flag set; the listener does nothing on state changes.
        return new NewsItemImpl(message, read, false, !read, new NewsItemImpl.StateChangeListener() {
            @Override
            public void onStateChanged(long messageId, boolean read, boolean deleted, boolean isNew) {
            }
        });
    }

    @Test
    public void rowShowsTheItemAndMarksOnlyUnreadOnesAsNew() {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter inflates the layout resource given here for every row.
        NewsAdapter adapter = new NewsAdapter(context, R.layout.news_list_item);
        adapter.add(item("Unread", false));
        adapter.add(item("Read", true));
        FrameLayout parent = new FrameLayout(context);

        // Passing null as the recycled view makes each row inflate fresh, so the two rows share no
        // view.
        View unread = adapter.getView(0, null, parent);
        View read = adapter.getView(1, null, parent);

        TextView headline = (TextView) unread.findViewById(R.id.news_item_headline);
        assertTrue(headline.getText().toString().contains("Unread"));
        assertTrue(((TextView) unread.findViewById(R.id.news_item_summary)).getText().toString().contains("Unread summary"));
        // The marker is shown for the unread row, and the headline color is checked against the
        // resource value rather than a literal.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.news_item_new_indicator).getVisibility());
        assertEquals(context.getResources().getColor(R.color.news_text_unread), headline.getCurrentTextColor());

        // Read rows hide the marker with GONE, which also removes its space from the layout.
        assertEquals(View.GONE, read.findViewById(R.id.news_item_new_indicator).getVisibility());
        assertEquals(context.getResources().getColor(R.color.news_text_read),
                ((TextView) read.findViewById(R.id.news_item_headline)).getCurrentTextColor());
    }
}
