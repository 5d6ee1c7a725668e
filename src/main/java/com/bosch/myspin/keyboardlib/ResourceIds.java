/*
 * Holds fixed integer resource ids grouped by kind in nested holder classes, plus arrays of
 * attribute ids. The index constants give positions into those arrays.
 */
package com.bosch.myspin.keyboardlib;

public final class ResourceIds
{
  public static final class DimenIds
  {
    public static final int dimenValue = 2131755409;
  }

  public static final class LayoutIds
  {
    public static final int layoutValue = 2130968706;
  }

  public static final class StyleableIds
  {
    public static final int attrEnd = 1;

    public static final int attrStart = 0;

    public static final int[] attrListB = { 16842931, 2130968800, 2130968801, 2130968802, 2130968846, 2130968855, 2130968856 };

    /**
     * attrIndexE through attrIndexK run 0 to 6, one per entry of the seven-element attrListB in
     * order. Reordering that array shifts what each index selects.
     */
    public static final int attrIndexE = 0;

    public static final int attrIndexF = 1;

    public static final int attrIndexG = 2;

    public static final int attrIndexH = 3;

    public static final int attrIndexI = 4;

    public static final int attrIndexJ = 5;

    public static final int attrIndexK = 6;

    public static final int[] attrListL = { 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755 };

    public static final int[] attrListM = { 16844082, 16844083, 16844095, 2130968748, 2130968756, 2130968757 };

    public static final int[] pairAttrs = { 2130968793, 2130968951 };
  }
}
