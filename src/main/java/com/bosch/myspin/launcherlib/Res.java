/*
 * Groups fixed integer resource ids by resource kind into nested holder classes, so callers reach
 * them without creating an instance. Each value is a compile-time constant.
 */
package com.bosch.myspin.launcherlib;

/**
 * Resource ids of the launcher library
 */
public final class Res {

    /**
     * Attribute ids.
     */
    public static final class AttrIds {

        public static final int attrRes1 = 2130903041;
        public static final int attrRes2 = 2130903042;
    }

    /**
     * Boolean resource ids.
     */
    public static final class BoolIds {

        public static final int boolRes1 = 2131034116;
        public static final int boolRes2 = 2131034117;
    }

    /**
     * Colour resource id.
     */
    public static final class ColorIds {

        public static final int colorRes = 2131230923;
    }

    /**
     * Dimension resource ids.
     */
    public static final class DimenIds {

        public static final int dimenRes1 = 2131427338;
        public static final int dimenRes2 = 2131427339;
        public static final int dimenRes3 = 2131427340;
        public static final int dimenRes4 = 2131427341;
    }

    /**
     * Drawable resource id.
     */
    public static final class DrawableIds {

        public static final int drawableRes = 2131623946;
    }

    /**
     * Layout resource id.
     */
    public static final class LayoutIds {

        public static final int layoutRes = 2131493021;
    }

    /**
     * String resource ids; the numbers are not contiguous.
     */
    public static final class StringIds {

        public static final int stringRes1 = 2131689536;
        public static final int stringRes2 = 2131689537;
        public static final int stringRes3 = 2131689538;
        public static final int stringRes4 = 2131689539;
        public static final int stringRes5 = 2131689540;
        public static final int stringRes6 = 2131689541;
        public static final int stringRes7 = 2131689542;
        public static final int stringRes8 = 2131689543;
        public static final int stringRes9 = 2131689544;
        public static final int stringRes10 = 2131689545;
        public static final int stringRes11 = 2131689546;
        public static final int stringRes12 = 2131689547;
        public static final int stringRes13 = 2131689592;
        public static final int stringRes14 = 2131689596;
        public static final int stringRes15 = 2131689682;
        public static final int stringRes16 = 2131689784;
        public static final int stringRes17 = 2131689854;
        public static final int stringRes18 = 2131689878;
        public static final int stringRes19 = 2131689879;
    }

    /**
     * Style resource id.
     */
    public static final class StyleIds {

        public static final int styleRes = 2131886084;
    }

    /**
     * View id.
     */
    public static final class ViewIds {

        public static final int idRes = 2131361855;
    }
}
