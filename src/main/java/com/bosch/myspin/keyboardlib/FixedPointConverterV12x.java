package com.bosch.myspin.keyboardlib;

import java.util.Locale;

public class FixedPointConverterV12x {
    /**
     * Converts a double into the mySPIN decimal format: the digits of the value formatted with six fraction digits
     * become the significand, the negative count of fraction digits the base 10 exponent.
     */
	public static DecimalV12x fromDouble(double val) {
	    // Locale.GERMAN makes the decimal separator a comma, and %f always prints six fraction
	    // digits, so split[1] has six characters.
	    String str = String.format(Locale.GERMAN, "%f", val);
	    String[] split = str.split(",");
	    String digits = split[0]+split[1];
	    // Example: 0.25 gives "0,250000", so the digits are "0250000" (significand 250000) and the
	    // exponent is -6. NaN and infinity have no comma and throw.
	    int exponent = - split[1].length();
	    long significand = Long.parseLong(digits);
	    Int8V12x exp = new Int8V12x(exponent);
	    Int64V12x sig = new Int64V12x(significand);
	    
	    DecimalV12x decimal = new DecimalV12x();
	    // The exponent is stored in fractionPart and the significand in integerPart.
	    decimal.fractionPart = exp;
	    decimal.integerPart = sig;
	    return decimal;
	}
}
