/*
 * Loads a contact's given and family name and its photo off the main thread, then sets a
 * ContactAvatarDrawable on an ImageView. The constructor tags the view with the contact id,
 * doInBackground calls loadContactPhoto, which fills the name fields and returns the bitmap, and
 * onPostExecute passes that bitmap to applyPhoto. applyPhoto skips the view if it has been
 * collected or re-tagged for another contact.
 */
package com.bosch.myspin.virtualapps.common.photo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bosch.myspin.launcherapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Base class for an async task to load the contact photos and to apply them to the view
 */
@SuppressWarnings("unchecked")
public class ContactPhotoTask extends AsyncTask {

  private final Context context;

  /**
   * Held weakly so a pending task does not keep the view alive, which means it may be null by the
   * time the photo is applied.
   */
  private final WeakReference<ImageView> imageViewRef;
  private int contactId;
  private String firstName;
  private String lastName;

  @Override
  protected Object doInBackground(Object[] params) {
    return loadContactPhoto();
  }

  @Override
  protected void onPostExecute(Object bitmap) {
    applyPhoto((Bitmap) bitmap);
  }

  public ContactPhotoTask(Context context, ImageView imageView, int contactId) {
    // Tag the ImageView with the contact ID to make sure that we always update the right ImageView
    imageView.setTag(contactId);
    imageViewRef = new WeakReference<>(imageView);
    this.context = context;
    this.contactId = contactId;
    // These empty defaults remain when the query finds no name row or contactId is negative; with
    // both names empty and no photo, the avatar draws its default image.
    firstName = "";
    lastName = "";
  }

  protected Bitmap loadContactPhoto(Integer... contactIds) {
    Bitmap result = null;
    if (context == null || contactId < 0) {
      return result;
    }

    String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
    String[] whereParameters = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
        String.valueOf(contactId) };

    Cursor cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);

    if (cursor != null) {
      // When there are several name rows, the last one read wins; getString may return null, which
      // the avatar treats as having no initial.
      while (cursor.moveToNext()) {
        firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
      }
      cursor.close();
    }

    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(
        context.getContentResolver(), contactUri);
    if (photoStream != null) {
      try {
        // decodeStream returns null when the data cannot be decoded, and the avatar then falls
        // back to initials.
        result = BitmapFactory.decodeStream(photoStream);
      } finally {
        try {
          photoStream.close();
        } catch (IOException ignored) {
          // nothing to do
        }
      }
    }

    return result;
  }

  protected void applyPhoto(Bitmap bitmap) {
    ImageView photoImage = imageViewRef.get();
    // A view reused for another contact carries a different tag, so a late result never overwrites
    // it.
    if (photoImage != null && contactId == (int) photoImage.getTag()) {
      int circleColor = ContextCompat.getColor(context, R.color.avatarCircle);
      int textColor = ContextCompat.getColor(context, R.color.avatarText);
      int textSize = context.getResources().getDimensionPixelSize(R.dimen.avatarTextSize);
      photoImage.setImageDrawable(new ContactAvatarDrawable.Builder()
          .withNameAndPhoto(firstName, lastName, bitmap)
          .withDefaultImage(R.drawable.default_avatar)
          .withColorsAndSize(circleColor, textColor, textSize)
          .build(context));
    }
  }
}
