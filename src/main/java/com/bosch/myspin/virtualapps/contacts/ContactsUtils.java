package com.bosch.myspin.virtualapps.contacts;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.virtualapps.common.photo.ContactAvatarDrawable;

/**
 * Utils which are needed for contact application's correct work.
 *
 */
public class ContactsUtils {

    /**
     * Convert a loaded contact photo to gray scale.
     *
     * @param imageView whose drawable should be converted.
     */
    public static void toGrayscale(final ImageView imageView) {
        final ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, leaving grey values.
        matrix.setSaturation(0);

        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        final Drawable drawable = imageView.getDrawable();
        // Only loaded photos are greyed and faded to alpha 127 out of 255. Placeholder avatars and
        // other drawables are left unchanged.
        if (drawable instanceof ContactAvatarDrawable && ((ContactAvatarDrawable) drawable).isPhotoLoaded()) {
            drawable.setColorFilter(filter);
            drawable.setAlpha(127);
        }
    }

    /**
     * Check, that navigation available.
     *
     * @return true, if navigation is available, false otherwise.
     */
    public static boolean isNavigationAvailable() {
        // The start value is not 0, so an SDK failure reports navigation as unavailable.
        int available = Integer.MAX_VALUE;
        try {
            available = MySpinServerSdk.getInstance().getNavigationCapability();
        } catch (SdkException e) {
            Log.e("MySpin:Contacts:Utils", "Could not get navigation capability from MySpinSdk!", e);
        }
        // Only a capability of exactly 0 counts as available.
        return available == 0;
    }

}
