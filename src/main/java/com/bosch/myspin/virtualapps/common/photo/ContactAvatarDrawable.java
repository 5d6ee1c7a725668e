package com.bosch.myspin.virtualapps.common.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bosch.myspin.launcherapp.R;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bosch.myspin.keyboardlib.UiPreferences;

/**
 * A drawable that draws the initials of the contact inside a circle, or the contact's photo in a {@link
 * RoundedBitmapDrawableFactory round bitmap}.
 */
public class ContactAvatarDrawable extends Drawable {

  // The default bitmap to draw as the photo, which is only lazily initialized and has a static cache for the
  // corresponding resource.
  private static RoundedBitmapDrawable defaultImage = null; // initially we have no image
  /**
   * Resource id that the shared defaultImage was decoded from. It is static, so building an avatar
   * with a different id replaces the default image for every instance, including ones already
   * created.
   */
  private static int defaultImageRes = 0;

  // the paint for the initials
  private final Paint textPaint;
  // the round bitmap to use as photo
  private RoundedBitmapDrawable photo;

  // the paint for the circle
  private final Paint circlePaint;

  // true, if the initials are drawn in reversed order (when the contacts are not sorted by given name)
  private boolean rtl;

  // first and last name of the contact
  private String firstName;
  private String lastName;

  /**
   * True only when a non-null bitmap was passed at build time.
   */
  private boolean photoLoaded;

  /**
   * A builder to build the drawable. Neither the photo nor the colors and size are mandatory. The photo is only
   * used, when it is not null in {@link #build(Context)}.
   */
  public static class Builder {
    /**
     * Fields left unset stay 0 and are handed to the drawable unchanged.
     */
    private int circleColor;
    private int textColor;
    private int textSize;
    private String firstName;
    private String lastName;
    private Bitmap photo;
    private int defaultImageRes;

    /**
     * Sets the name and the optional photo of the contact for which the drawable should be build.
     *
     * @param firstName The first name of the contacts.
     * @param lastName The last name of the contact.
     * @param photo The photo of the contact or {@code null}.
     * @return This builder for chaining.
     */
    public Builder withNameAndPhoto(String firstName, String lastName, Bitmap photo) {
      this.firstName = firstName;
      this.lastName = lastName;
      this.photo = photo;
      return this;
    }

    /**
     * Sets the resource to draw as default image.
     *
     * @param imageRes The default image resource as drawable.
     * @return This builder for chaining.
     */
    public Builder withDefaultImage(int imageRes) {
      this.defaultImageRes = imageRes;
      return this;
    }

    /**
     * Sets the colors for the circle behind the contact, the initials and the size of them. Please use
     * {@link AppResources.ColorRes} and {@link AppResources.SizeIds}.
     *
     * @param circleColor The color for the circle.
     * @param textColor The color for the initials.
     * @param textSize The size of the initials.
     * @return This builder for chaining.
     */
    public Builder withColorsAndSize(int circleColor, int textColor, int textSize) {
      this.circleColor = circleColor;
      this.textColor = textColor;
      this.textSize = textSize;
      return this;
    }

    /**
     * Builds an instance of the drawable.
     *
     * @param context The required context.
     * @return The built contact drawable.
     */
    public ContactAvatarDrawable build(Context context) {
      // The drawable is constructed first so its paints and the shared default image exist before
      // the names and photo are applied.
      ContactAvatarDrawable result = new ContactAvatarDrawable(context, defaultImageRes, circleColor, textColor,
          textSize);
      result.setNamesAndPhoto(context, firstName, lastName, photo);
      return result;
    }
  }

  /**
   * Creates a new instance of the contact drawable. The {@link Builder} must be used instead of this constructor.
   */
  private ContactAvatarDrawable(Context context, int defaultImageRes, int circleColor, int textColor, int textSize) {
    super();

    textPaint = new Paint();
    textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.regular));
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setAntiAlias(true);

    circlePaint = new Paint();
    circlePaint.setColor(circleColor);
    circlePaint.setAntiAlias(true);

    // Read once here, so a later change to the sorting preference does not affect drawables that
    // already exist.
    this.rtl = !UiPreferences.getInstance(context).isSortingByGivenName();

    // cache the default image for all avatars
    if (defaultImage == null || defaultImageRes != ContactAvatarDrawable.defaultImageRes) {
      ContactAvatarDrawable.defaultImageRes = defaultImageRes;
      Bitmap originalImage = BitmapFactory.decodeResource(context.getResources(), defaultImageRes);
      defaultImage = RoundedBitmapDrawableFactory.create(context.getResources(), originalImage);
      defaultImage.setCircular(true);
    }
  }

  /**
   * Initializes the names and the photo.
   *
   * @param context The context.
   * @param firstName The first name of Contact.
   * @param lastName The last name of the Contact.
   * @param photo The photo.
   */
  private void setNamesAndPhoto(Context context, String firstName, String lastName, Bitmap photo) {
    this.firstName = firstName;
    this.lastName = lastName;

    if (photo != null) {
      photoLoaded = true;
      this.photo = RoundedBitmapDrawableFactory.create(context.getResources(), photo);
      this.photo.setCircular(true);
    } else {
      photoLoaded = false;
    }
  }

  @Override public void draw(Canvas canvas) {
    int x;
    int y;
    int length;
    // The side length is the shorter bound, except when the height is 1 or less, where the width
    // is used. For example, 200x100 bounds give length 100.
    int imageHeight = getBounds().height();
    int imageWidth = getBounds().width();
    if (imageWidth > imageHeight && imageHeight > 1) {
      length = imageHeight;
    } else {
      length = imageWidth;
    }
    RectF rectF = new RectF(0F, 0F, length, length);
    if (imageWidth > imageHeight) {
      int dx = (imageWidth - imageHeight) / 2;
      rectF.set(dx, 0, length + dx, length);
    } else if (imageWidth < imageHeight) {
      int dy = (imageHeight - imageWidth) / 2;
      rectF.set(dy, 0, length, length + dy);
    }
    if (photo != null) {
      // The photo always fills the top-left length x length square, whatever the offset of the
      // bounds.
      photo.setBounds(0, 0, length, length);
      photo.draw(canvas);
    } else {
      String initials = getInitials();
      if (!initials.isEmpty()) {
        // The text is centred on the full width, while the circle's y centre comes from length.
        x = imageWidth / 2;
        Rect textBounds = new Rect();
        textPaint.getTextBounds(initials, 0, initials.length(), textBounds);
        // The baseline sits half the text height below the square's centre, so the glyphs appear
        // vertically centred. With length 100 and a text height of 30, y = 15 + 50 = 65.
        y = (int)(textBounds.height() / 2 + (float)length * 0.5F);
        canvas.drawCircle(x, (length / 2), length / 2, circlePaint);
        canvas.drawText(initials, x, y, textPaint);
      } else {
        // When there are no initials, the circle is drawn first and the default image is painted
        // over it.
        x = length / 2;
        y = length / 2;
        canvas.drawCircle(x, y, length / 2, circlePaint);
        defaultImage.setBounds(0, 0, length, length);
        defaultImage.draw(canvas);
      }
    }
  }

  /**
   * Gets the string of initials.
   * <li>
   * <li>if only the first name is given and starts with a letter -> first name initial</li>
   * <li>if only the last name is given and starts with a letter -> last name initial</li>
   * <li>if both start with a letter -> first name initial + last name initial</li>
   * <li>if a given name starts with another char -> ""</li>
   * </li>
   * <p>
   * If the string is right to left, the char are reversed. Otherwise left to right is assumed. E.g. "AB".
   *
   * @return String of initials. Never {@code null} but maybe empty.
   */
  @NonNull private String getInitials() {
    // 0 means no initial was taken from that name.
    char initialFirst = 0;
    char initialLast = 0;
    boolean error = false;

    if (firstName != null && firstName.length() > 0) {
      char firstChar = firstName.charAt(0);
      // Only ASCII letters count. A first character outside A-Z or a-z in either name empties the
      // whole result, even when the other name starts with a letter.
      if (('A' <= firstChar && firstChar <= 'Z') || ('a' <= firstChar && firstChar <= 'z')) {
        initialFirst = Character.toUpperCase(firstChar);
      } else {
        error = true;
      }
    }

    if (lastName != null && lastName.length() > 0) {
      char lastChar = lastName.charAt(0);
      if (('A' <= lastChar && lastChar <= 'Z') || ('a' <= lastChar && lastChar <= 'z')) {
        initialLast = Character.toUpperCase(lastChar);
      } else {
        error = true;
      }
    }

    String result = "";
    if (initialFirst != 0) {
      result += initialFirst;
    }

    if (initialLast != 0) {
      result += initialLast;
    }

    if (error) {
      result = "";
    }

    //reverse char, if rtl is set to true
    result = rtl ? new StringBuilder(result).reverse().toString() : result;

    return result;
  }

  /**
   * The shared default image is not given the alpha.
   */
  @Override public void setAlpha(int alpha) {
    circlePaint.setAlpha(alpha);
    textPaint.setAlpha(alpha);
    if (photo != null) {
      photo.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // Only the paints get the filter; the photo and the default image are drawn unfiltered.
    circlePaint.setColorFilter(cf);
    textPaint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }

  /**
   * The intrinsic size comes from the shared default image rather than the contact photo, so every
   * avatar reports the same size.
   */
  @Override public int getIntrinsicHeight() {
    return defaultImage.getBitmap().getHeight();
  }

  @Override public int getIntrinsicWidth() {
    return defaultImage.getBitmap().getWidth();
  }

  /**
   * @return Was the photo loaded?
   */
  public boolean isPhotoLoaded() {
    return photoLoaded;
  }

}
