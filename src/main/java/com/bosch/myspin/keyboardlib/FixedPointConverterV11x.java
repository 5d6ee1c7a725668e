package com.bosch.myspin.keyboardlib;

import java.util.Locale;

public class FixedPointConverterV11x {
    /**
     * Converts a double into the mySPIN decimal format: the digits of the value formatted with six fraction digits
     * become the significand, the negative count of fraction digits the base 10 exponent.
     */
    public static Decimal fromDouble(double d) {
        // Locale.GERMAN makes the decimal separator a comma, and %f always prints six fraction
        // digits without grouping.
        String doubleStr = String.format(Locale.GERMAN, "%f", d);
        // NaN and infinity print without a comma, so split[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] split = doubleStr.split(",");
        String intDigitsStr = split[0] + split[1];
        // Example: 3.5 gives "3,500000", so the significand is 3500000 and the exponent is -6.
        // With -3.5 the sign stays in split[0].
        int numDecimalDigits = -split[1].length();
        // Magnitudes of about 9.22e12 and above exceed a long once six digits are appended, and
        // throw NumberFormatException.
        long significand = Long.parseLong(intDigitsStr);
        Int8 exponent = new Int8(numDecimalDigits);
        Int64 signif = new Int64(significand);
        Decimal decimal = new Decimal();
        decimal.int8Field = exponent;
        decimal.int64Field = signif;
        return decimal;
    }

}
