package com.bosch.myspin.keyboardlib;

/**
 * A guide line: side anchors may also attach to its center anchors (see
 * {@link ConstraintAnchor#isValidConnection}).
 */
public class GuidelineWidget extends CacheStore {
}
