package com.bosch.myspin.keyboardlib;

/**
 * Receives touch and pointer input for the keyboard.
 */
public interface KeyboardInputListener {

    /**
     * Called when a touch event occurs
     *
     * @param x x position of the touch
     * @param y y position of the touch
     */
    void onTouchDown(int x, int y);

    /**
     * Called when a touch event stops
     *
     * @param x x position of the touch
     * @param y y position of the touch
     */
    void onTouchUp(int x, int y);

    /**
     * Resets the current keyboard input.
     */
    void onInputReset();

    /**
     * Sets the listener for pointer events.
     */
    void setPointerListener(PointerListener pointerListener);


    /**
     * Handles pointer events.
     */
    interface PointerListener {

        /**
         * Called when a pointer up occurs.
         *
         * @param x x position of the pointer
         * @param y y position of the pointer
         */
        void onPointerUp(int x, int y);

        /**
         * Called when a pointer down occurs.
         *
         * @param x x position of the pointer
         * @param y y position of the pointer
         */
        void onPointerDown(int x, int y);
    }

}
