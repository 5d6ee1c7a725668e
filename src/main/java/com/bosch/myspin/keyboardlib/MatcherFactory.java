package com.bosch.myspin.keyboardlib;

/**
 * This class is for creating matcher that is needed in {@link QueryHandler}.
 * <p>
 * <b>Strict matcher works as follows (Permissive matcher, as the name
 * tells, is the opposite):</b>
 * <ul>
 * <li>For strict matcher:
 * <ul>
 * <li>isValidAddress - The method will return a {@code true} value only if
 * the address is using standard value for BT mac address, e.g.
 * "FF:EE:DD:01:02:03".</li>
 * <li>matches - The method will make a case-insensitive comparison the BT mac
 * addresses, e.g.:
 * <p>
 * Address1: <code> "AA:11:12:13:14:15" </code>
 * <p>
 * Address2:<code> "aa:11:12:13:14:15" </code>
 * <p>
 * Both address will be considered as same address.</li>
 * </ul>
 * </li>
 * <li>For permissive matcher:
 * <ul>
 * <li>isValidAddress - The method will always return a {@code true} value
 * regardless the address is using standard value or not.</li>
 * <li>matches - The method will always return a {@code true} value regardless
 * of any BT address used.</li>
 * </ul>
 * </li>
 * </ul>
 */
public class MatcherFactory {
    /**
     * Creates strict matcher.
     *
     * @return Strict matcher.
     */
    public static AddressMatcher createStrictMatcher() {
        // Returns a new instance on every call. StrictMatcher has no fields, so instances are
        // interchangeable.
        return new StrictMatcher();
    }

    /**
     * Creates permissive matcher.
     *
     * @return Permissive matcher.
     */
    public static AddressMatcher createPermissiveMatcher() {
        // With this matcher any connected device on a profile counts as the target, and no address
        // is rejected.
        return new PermissiveMatcher();
    }
}
