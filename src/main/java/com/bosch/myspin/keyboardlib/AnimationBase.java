/*
 * Drives a value from Choreographer frame callbacks. start posts the first callback. The first
 * frame only records the time and writes the start value; each later frame asks the subclass's
 * doAnimationFrame to advance value and velocity over the elapsed milliseconds. The result is
 * clamped to the min/max range, written to the target property and passed to the update listeners.
 * The loop re-posts itself until the subclass reports done or cancel removes it, and then the end
 * listeners get the final value and velocity. All of this runs on the thread that called start.
 */
package com.bosch.myspin.keyboardlib;

import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;

/**
 * Base of the physics-based animations ({@link SpringAnimation}, {@link FrictionScroller}): runs the subclass's
 * frame step on every display frame, writes the value to the animated property and tells the listeners.
 *
 * @param <T> the concrete animation, returned by the chaining setters
 */
public abstract class AnimationBase<T extends AnimationBase<T>> implements Choreographer.FrameCallback {

    /** Called when the animation ends, either at rest or cancelled. */
    public interface EndListener {
        void onEnd(AnimationBase animation, boolean canceled, float value, float velocity);
    }

    /** Called on every frame with the new value. */
    public interface UpdateListener {
        void onUpdate(AnimationBase animation, float value, float velocity);
    }

    /** The vertical scroll position of a view. */
    public static final FloatProperty<View> SCROLL_Y = new FloatProperty<View>("scrollY") {
        @Override
        public float getValue(View view) {
            return view.getScrollY();
        }

        @Override
        public void setValue(View view, float value) {
            // The int cast truncates, so a value of 10.9 scrolls to 10.
            view.setScrollY((int) value);
        }
    };

    // A change smaller than one pixel is not visible; 3/4 of it is the value threshold.
    private static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;
    private static final float THRESHOLD_MULTIPLIER = 0.75f;

    float value = 0;
    float velocity = 0;
    /**
     * The defaults span every float, so nothing is clamped until a range is set.
     */
    float maxValue = Float.MAX_VALUE;
    float minValue = -Float.MAX_VALUE;

    private final Object target;
    private final FloatProperty property;
    private boolean startValueIsSet = false;
    private boolean running = false;
    /**
     * Zero means no frame has run yet; doFrame treats the next frame as the first.
     */
    private long lastFrameTime = 0;
    private final ArrayList<EndListener> endListeners = new ArrayList<>();
    private final ArrayList<UpdateListener> updateListeners = new ArrayList<>();

    <K> AnimationBase(K object, FloatProperty<K> property) {
        this.target = object;
        this.property = property;
    }

    /** Starts from this value instead of the property's current one. */
    @SuppressWarnings("unchecked")
    public T setStartValue(float startValue) {
        value = startValue;
        startValueIsSet = true;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setStartVelocity(float startVelocity) {
        velocity = startVelocity;
        return (T) this;
    }

    /**
     * Returns AnimationBase<T> rather than T, so chaining a subclass setter after this needs a
     * cast.
     */
    public AnimationBase<T> setMaxValue(float max) {
        maxValue = max;
        return this;
    }

    public AnimationBase<T> setMinValue(float min) {
        minValue = min;
        return this;
    }

    @SuppressWarnings("unchecked")
    public T addEndListener(EndListener listener) {
        // Adding the same listener twice has no effect.
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addUpdateListener(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return (T) this;
    }

    float getValueThreshold() {
        // Evaluates to 1 * 0.75 = 0.75 in the property's units.
        return MIN_VISIBLE_CHANGE_PIXELS * THRESHOLD_MULTIPLIER;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts on the next frame; must be called on the main thread. */
    @SuppressWarnings("unchecked")
    public void start() {
        // A second start while running is ignored and keeps the current value and velocity.
        if (running) {
            return;
        }
        running = true;
        if (!startValueIsSet) {
            value = property.getValue(target);
        }
        lastFrameTime = 0;
        // Choreographer.getInstance is per thread and throws on a thread without a Looper, hence
        // the main-thread rule.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** Ends the animation where it is; the end listeners are told it was cancelled. */
    public void cancel() {
        if (running) {
            Choreographer.getInstance().removeFrameCallback(this);
            endAnimation(true);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doFrame(long frameTimeNanos) {
        // Frame time arrives in nanoseconds, and dividing by 1,000,000 gives milliseconds; frames
        // 16,666,667 ns apart give a deltaT of about 16 ms.
        long frameTime = frameTimeNanos / 1000000L;
        if (lastFrameTime == 0) {
            lastFrameTime = frameTime;
            // The first frame has no elapsed time, so it only writes the start value and waits for
            // the next frame.
            property.setValue(target, value);
            Choreographer.getInstance().postFrameCallback(this);
            return;
        }
        long deltaT = frameTime - lastFrameTime;
        lastFrameTime = frameTime;
        boolean finished = doAnimationFrame(deltaT);
        // Clamping after the step keeps the value in [minValue, maxValue] whatever the subclass
        // computed; the velocity is not clamped.
        value = Math.min(Math.max(value, minValue), maxValue);
        property.setValue(target, value);
        // Iterating a copy lets a listener add or remove listeners during the callback.
        for (UpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(this, value, velocity);
        }
        if (!running) {
            // An update listener cancelled it.
            return;
        }
        if (finished) {
            // When the step is finished, nothing is posted, so the loop stops here.
            endAnimation(false);
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    private void endAnimation(boolean canceled) {
        running = false;
        lastFrameTime = 0;
        // Resetting this makes the next start read the property unless setStartValue is called
        // again.
        startValueIsSet = false;
        // The end listeners already see running as false, so they may call start again.
        for (EndListener listener : new ArrayList<>(endListeners)) {
            listener.onEnd(this, canceled, value, velocity);
        }
    }

    /**
     * Advances value and velocity by deltaT milliseconds.
     *
     * @return {@code true} if the animation is done
     */
    abstract boolean doAnimationFrame(long deltaT);

    abstract boolean isAtEquilibrium(float value, float velocity);
}
