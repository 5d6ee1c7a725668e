package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Representation of a link item in the main menu.
 */
class LinkEntry implements MenuEntry {
    private String label; ///< The label of the link item.
    private String url; ///< The url the link item is pointing to.

    /**
     * Creates a link item.
     * @param label the label
     * @param url the url
     */
    LinkEntry(String label, String url) {
        this.label = label;
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment createFragment(Context context) {
        // Links open through createIntent only; callers must handle the null fragment.
        return null; // No fragment for a link
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The url from the resources is parsed as given; an ACTION_VIEW intent hands it to
        // whichever app handles it.
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOrder() {
        return 0xbeed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(Context context) {
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasBadge(Context context) {
        // Links never show a badge; getView hides the badge view for them.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getIcon(Context context) {
        // No icon; getView sets a null drawable, so the icon view stays empty.
        return null;
    }

}
