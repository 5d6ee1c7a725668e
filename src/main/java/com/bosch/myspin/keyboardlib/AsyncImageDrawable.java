/*
 * Loads image files into ImageViews off the UI thread, downsampled to the list row height. A
 * placeholder drawable that weakly references its load task goes into the view first. A later
 * request for the same view can then find that task and cancel it. A finished task sets its bitmap
 * only if it is still the task attached to the view. Cached loads read and fill the shared
 * BitmapCache, and uncached loads bypass it.
 */
package com.bosch.myspin.keyboardlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * {@link BitmapDrawable} that loads an image asynchronously.
 */
public class AsyncImageDrawable extends BitmapDrawable {
    /**
     * The reference is weak so the drawable does not keep a finished or abandoned task alive.
     * getLoadTask can therefore return null.
     */
    private final WeakReference<BitmapLoadTask> taskRef;

    /**
     * Constructor
     * @param resources {@link Resources}
     * @param bitmap Placeholder {@link Bitmap}
     * @param task {@link BitmapLoadTask}
     */
    AsyncImageDrawable(Resources resources, Bitmap bitmap, BitmapLoadTask task) {
        super(resources, bitmap);
        taskRef = new WeakReference<BitmapLoadTask>(task);
    }

    /**
     * Cache and load image into image view
     * @param resources {@link Resources}
     * @param placeholder Placeholder {@link Bitmap}
     * @param uri Image {@link Uri}
     * @param imageView {@link ImageView} to set image into
     */
    public static void loadImage(Resources resources, Bitmap placeholder, Uri uri, ImageView imageView) {
        // A view already loading the identical Uri is left alone. Any other pending task is
        // cancelled before the new load starts.
        if (shouldStartLoad(uri, imageView)) {
            Bitmap cached = BitmapCache.getInstance().get(uri);
            if (cached != null) {
                // A cache hit replaces any placeholder drawable, so getLoadTask finds no task for
                // this view afterwards.
                imageView.setImageBitmap(cached);
            } else {
                BitmapLoadTask task = new BitmapLoadTask(imageView, true);
                AsyncImageDrawable drawable = new AsyncImageDrawable(resources, placeholder, task);
                // The drawable must be in the view before execute, so that showBitmap's check
                // finds this task attached when the load finishes.
                imageView.setImageDrawable(drawable);
                task.execute(uri);
            }
        }
    }

    /**
     * Load image uncached into image view
     * @param resources {@link Resources}
     * @param placeholder Placeholder {@link Bitmap}
     * @param uri Image {@link Uri}
     * @param imageView {@link ImageView} to set image into
     */
    public static void loadImageUncached(Resources resources, Bitmap placeholder, Uri uri, ImageView imageView) {
        if (shouldStartLoad(uri, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(imageView, false);
            AsyncImageDrawable drawable = new AsyncImageDrawable(resources, placeholder, task);
            imageView.setImageDrawable(drawable);
            task.execute(uri);
        }
    }

    /**
     * Returns false only when the view's current task recorded the same Uri reference, compared
     * with != rather than equals. A task whose uri is still null cancels too, because decode sets
     * uri on the background thread.
     */
    private static boolean shouldStartLoad(Uri uri, ImageView imageView) {
        boolean shouldLoad = true;

        BitmapLoadTask loadTask = getLoadTask(imageView);
        if (loadTask != null) {
            Uri oldUri = loadTask.uri;
            if (oldUri == null || oldUri != uri) {
                loadTask.cancel(true);
            } else {
                shouldLoad = false;
            }
        }
        return shouldLoad;
    }

    /**
     * Returns null for a null view, for any drawable that is not an AsyncImageDrawable, and when
     * the weakly held task has been collected.
     */
    private static BitmapLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncImageDrawable) {
                final AsyncImageDrawable downloadedDrawable = (AsyncImageDrawable) drawable;
                return downloadedDrawable.taskRef.get();
            }
        }
        return null;
    }

    static class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {
        private final WeakReference<ImageView> viewRef;
        /**
         * Shared by all tasks and taken from the row height on the first construction. Zero means
         * it has not been set yet.
         */
        private static int targetSize = 0;
        private Uri uri;
        private boolean cacheResult;

        private BitmapLoadTask(ImageView imageView, boolean cache) {
            viewRef = new WeakReference<ImageView>(imageView);
            if (targetSize == 0) {
                targetSize = (int) ScreenHelper.getRowHeight();
            }
            cacheResult = cache;
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            return decode(uris);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap decode(Uri... uris) {
            // Kept so shouldStartLoad can compare a new request against it.
            uri = uris[0];
            // Decoding is skipped when the view has already been collected.
            if (viewRef.get() != null) {
                Bitmap bitmap = decodeSampled(uri, targetSize, targetSize);
                if (cacheResult) {
                    // BitmapCache.put ignores null bitmaps and Uris that are already stored, so a
                    // failed decode is never cached.
                    BitmapCache.getInstance().put(uri, bitmap);
                }
                return bitmap;
            }
            return null;
        }

        protected void showBitmap(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            if (viewRef.get() != null && bitmap != null) {
                final ImageView imageView = viewRef.get();
                final BitmapLoadTask task = getLoadTask(imageView);
                // Only the task still attached to the view may set its image, so a slow older load
                // cannot overwrite a newer one in a reused row.
                if (this == task) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Example: a 1000x800 image with a 100x100 target has halves of 500x400. The size doubles
         * from 1 to 2, then 4, then 8, because 125/100 still passes at 4. At 8 the test gives 62
         * and 50, so 8 is returned and the image decodes to 125x100.
         */
        private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        private static Bitmap decodeSampled(Uri uri, int reqWidth,
                                             int reqHeight) {

            if (uri != null) {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The bounds-only pass fills outWidth and outHeight without allocating pixels. The
                // Uri string serves as a file path.
                BitmapFactory.decodeFile(uri.toString(), options);

                // Calculate inSampleSize
                options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(uri.toString(), options);
            }

            return null;
        }
    }
}
