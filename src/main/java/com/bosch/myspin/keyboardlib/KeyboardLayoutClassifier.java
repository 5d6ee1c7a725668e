package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

/**
 * Helper for calculating the keyboard layout based on the physical keyboard height.
 */
public class KeyboardLayoutClassifier {

  /** Highest height that still uses layout 5 */
  private static final int AOSP_THRESHOLD = 75;
  /** Highest height that still uses the default layout */
  private static final int LG_THRESHOLD = 100;

  /** Value of the default layout that will be returned*/
  private static final int DEFAULT_LOWEST_LAYOUT = 6;
  /** Value of the layout that will be returned for heights above 125 */
  private static final int DEFAULT_HIGHEST_LAYOUT = 8;

  /**
   * Classify the layout of the keyboard based on its physical height.
   *
   * @param info A {@link Bundle} with an integer entry {@code com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT},
   *             containing the value of the physical keyboard height,
   *             can be <code>null</code>
   * @return the layout value; the default layout if no positive height is supplied
   */
  public int classifyPhysicalHeight(Bundle info) {
    // The default is kept when info is null, the key is missing, or the height is zero or
    // negative.
    int layout = DEFAULT_LOWEST_LAYOUT;
    int physicalKeyboardHeightPx = 0;

    if (info != null) {
      physicalKeyboardHeightPx = info.getInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", 0);
    }

    // Heights 1..75 map to 5, 76..100 to 6, 101..125 to 7 and above 125 to 8. For example, 80
    // gives 6 and 126 gives 8.
    if (physicalKeyboardHeightPx > 0) {
      if (physicalKeyboardHeightPx <= AOSP_THRESHOLD) {
        layout = 5;
      } else if (physicalKeyboardHeightPx <= LG_THRESHOLD) {
        layout = DEFAULT_LOWEST_LAYOUT;
      } else {
        layout = 7;
        if (physicalKeyboardHeightPx > 125) {
          layout = DEFAULT_HIGHEST_LAYOUT;
        }
      }
    }
    return layout;
  }
}
