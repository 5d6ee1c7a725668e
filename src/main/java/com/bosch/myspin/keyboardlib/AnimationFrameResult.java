/*
 * A mutable holder that lets one step return a new value and velocity together.
 */
package com.bosch.myspin.keyboardlib;

/** Position and velocity of an animation after one step. */
final class AnimationFrameResult {
    float value;
    float velocity;
}
