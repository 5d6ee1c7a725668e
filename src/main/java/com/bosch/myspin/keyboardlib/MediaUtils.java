/*
 * Holds static helpers for the music screens. They build media-session queue items from media
 * items or music entities, format millisecond durations as minutes and seconds, apply a list
 * background with uniform padding, and tint bitmaps with a single colour.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaUtils {

    public static List<MediaSessionCompat.QueueItem> toQueueItems(List<MediaBrowserCompat.MediaItem> items) {
        List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each queue id is the item's index; for example, the third item gets id 2.
            queueItems.add(new MediaSessionCompat.QueueItem(items.get(i).getDescription(), i));
        }
        return queueItems;
    }

    public static List<MediaSessionCompat.QueueItem> musicItemsToQueue(List<? extends MusicEntity> items) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for (MusicEntity item : items) {
            // Entities are turned into media items first and then share toQueueItems.
            mediaItems.add(item.toMediaItem());
        }
        return toQueueItems(mediaItems);
    }

    public static String formatDuration(long duration) {
        // For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05"; minutes
        // are not capped, so 3600000 gives "60:00".
        return String.format(Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(duration),
            TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }


    public static void applyBackground(Context context, View view, int backgroundId) {
        applyBackgroundAndPadding(context, view, true, true, true, true, backgroundId);
    }

    public static void applyDefaultBackground(Context context, View view) {
        // 0 selects the default list background.
        applyBackgroundAndPadding(context, view, true, true, true, true, 0);
    }

    public static void applyBackgroundAndPadding(Context context, View view, boolean left, boolean top, boolean right, boolean bottom, int backgroundId) {
        if (backgroundId == 0) {
            backgroundId = R.drawable.list_background;
        }
        view.setBackgroundResource(backgroundId);
        // getDimension returns pixels as a float, which is cut to an int here.
        int perivePadding = (int) context.getResources().getDimension(R.dimen.backgroundPadding);
        int paddingLeft = (left) ? perivePadding : 0;
        int paddingTop = (top) ? perivePadding : 0;
        int paddingRight = (right) ? perivePadding : 0;
        int paddingBottom = (bottom) ? perivePadding : 0;
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint p = new Paint();
        // SRC_IN keeps the bitmap's alpha shape and replaces its colour with the given one.
        p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        // Drawn into a new ARGB_8888 bitmap, so the input bitmap is left unchanged.
        Bitmap returnBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnBitmap);
        canvas.drawBitmap(bitmap, 0, 0, p);
        return returnBitmap;
    }
}
