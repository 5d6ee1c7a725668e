package com.bosch.myspin.disconnected.launcher.guide.qsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.keyboardlib.MenuEntry;

/**
 * The menu entry fragment, which displays the quick start guide in the disconnected application.
 */
public class QsgIntroFragment extends BasePageFragment implements MenuEntry {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qsg_menu_page, container, false);
        MainPageHeaderView headerView = (MainPageHeaderView) view.findViewById(R.id.main_page_header);
        // The header and the embedded pager report to the same listener inherited from
        // BasePageFragment.
        headerView.setListener(listener);
        // The embedded guide uses QsgLastPageFragment, so its last page leads back to the start
        // instead of finishing the setup.
        QsgLastPageFragment fragment = new QsgLastPageFragment();
        fragment.setPageListener(listener);
        getChildFragmentManager().beginTransaction().replace(R.id.qsg_container, fragment).commit();
        return view;
    }

    @Override
    public Fragment createFragment(Context context) {
        // Returns this very instance, so every call yields the same fragment.
        return this;
    }

    @Override
    public Intent createIntent(Context context) {
        // No intent; this entry is shown only through createFragment.
        return null;
    }

    @Override
    public int getOrder() {
        return 47806;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.qsg_menu_title);
    }

    @Override
    public boolean hasBadge(Context context) {
        return false;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.qsg_menu_icon);
    }

    /**
     * The {@link QsgPagerFragment} as shown within the menu page.
     * On the last page, a click on the title returns to the first page instead of finishing the setup.
     */
    public static class QsgLastPageFragment extends QsgPagerFragment {

        /** The listener which gets informed about the user interactions. */
        private PageHeaderListener pageListener;
        /** The mark whether the title was clicked on the last page and the listener still has to be informed. */
        private boolean finishPending;

        @Override
        protected void updateNavigationBar() {
            super.updateNavigationBar();
            int position = viewPager.getCurrentItem();
            // On the finishing page (last index in LTR, index 0 in RTL) the inherited finish title
            // is replaced by the back-to-first-page text.
            if ((!rightToLeft && position == pageCount - 1) || (rightToLeft && position == 0)) {
                navigationBar.setTitle(getString(R.string.qsg_back_to_first_page));
            }
        }

        @Override
        public void onTitleClick() {
            if ((!rightToLeft && viewPager.getCurrentItem() == pageCount - 1) || (rightToLeft && viewPager.getCurrentItem() == 0)) {
                // Goes to the logical first page, which is index pageCount - 1 in RTL and 0
                // otherwise; finishPending records that the listener must still be told.
                int destination = rightToLeft ? pageCount - 1 : 0;
                viewPager.setCurrentItem(destination);
                finishPending = true;
            } else if (rightToLeft) {
                // On any other page, one step forward in reading order, clamped to the valid index
                // range.
                viewPager.setCurrentItem(Math.max(viewPager.getCurrentItem() - 1, 0));
            } else {
                viewPager.setCurrentItem(Math.min(viewPager.getCurrentItem() + 1, pageCount - 1));
            }
        }

        public void setPageListener(PageHeaderListener listener) {
            this.pageListener = listener;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            // onClose runs on every call with position 0, so pageListener must be set beforehand.
            if (position == 0) {
                pageListener.onClose();
                // A click on the title of the last page is reported only once.
                if (finishPending) {
                    pageListener.onMenuClicked();
                    finishPending = false;
                }
            }
        }
    }
}
