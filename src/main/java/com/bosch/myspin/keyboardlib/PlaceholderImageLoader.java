package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads a placeholder image into an image view while loading the requested image in background.
 * Unlike {@link AsyncImageDrawable}, loads new and already loaded pictures each time to show
 * a custom placeholder.
 */
public class PlaceholderImageLoader extends AsyncImageDrawable {
    /**
     * Decoded once on first use and shared by every later call.
     */
    private static Bitmap placeholderBitmap;

    /**
     * Loads the placeholder and replaces it with the image provided by {@link Uri}.
     * @param resources {@link Resources}
     * @param uri Image path
     * @param image The {@link ImageView} to set the placeholder into
     */
    public static void loadWithPlaceholder(Resources resources, Uri uri, ImageView image) {
        if (placeholderBitmap == null) {
            placeholderBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_placeholder);
        }
        // Always uncached, so each call decodes again and the placeholder shows again, unless the
        // same Uri is already loading in this view.
        loadImageUncached(resources, placeholderBitmap, uri, image);
    }

    /**
     * Constructor
     */
    protected PlaceholderImageLoader() {
        super(null, null, null);
    }
}
