/*
 * Sub-page header for the news screens, with a second title line and a back button whose clicks go
 * to a BackClickListener. initView must run before setBackListener, because that method uses the
 * back button found there.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.SubPageHeaderView;

import com.bosch.myspin.launcherapp.R;

public final class NewsFragmentHeaderView extends SubPageHeaderView {
    private TextView titleView2;
    private ImageView backButton;
    private BackClickListener backListener;



    public interface BackClickListener {
        void onBackClicked();
    }

    public NewsFragmentHeaderView(Context context) {
        super(context);
    }

    public NewsFragmentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsFragmentHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignores the layout id passed in, always inflates news_header_view, then looks up the title
     * and back views in it.
     */
    @Override
    protected void initView(int layoutResId, AttributeSet attrs) {
        super.initView(R.layout.news_header_view, attrs);
        titleView2 = (TextView) findViewById(R.id.news_header_title);
        backButton = (ImageView) findViewById(R.id.news_header_back);
    }

    /**
     * The click handler reads backListener at click time, so a later call with null makes the
     * button do nothing.
     */
    public void setBackListener(BackClickListener listener) {
        backListener = listener;
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClicked();
                }
            }
        });
    }

    void setTitle2(String title) {
        // findViewById returns null when the layout lacks the title view, so the text is set only
        // if the view exists.
        if (titleView2 != null) {
            titleView2.setText(title);
        }
    }

}
