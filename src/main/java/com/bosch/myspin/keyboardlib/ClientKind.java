package com.bosch.myspin.keyboardlib;

/**
 * Defines the client kind.
 */
public enum ClientKind implements Target {
    /**
     * In car infotainment software.
     */
    Ivi(0) {
        @Override
        public int getId() {
            // Returns the raw value given to the constructor: 0 for Ivi, 1 for App.
            return value;
        }
    },
    /**
     * Application running in Android phone.
     */
    App(1) {
        @Override
        public int getId() {
            return value;
        }
    };

    // The raw value of this client kind.
    final int value;

    private ClientKind(int value) {
        this.value = value;
    }

    /**
     * Inverse of getId. Any value other than 0 or 1 throws IllegalArgumentException.
     */
    public static ClientKind fromValue(int value) {
        ClientKind result;

        switch (value) {
            case 0:
                result = Ivi;
                break;
            case 1:
                result = App;
                break;
            default:
                throw new IllegalArgumentException("Unsupported value");
        }

        return result;
    }
}
