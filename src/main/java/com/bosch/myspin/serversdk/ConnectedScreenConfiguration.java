package com.bosch.myspin.serversdk;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

/**
 * Configuration container for the Connected Screen on Head-Unit.
 * <p>
 * Use {@link ConnectedScreenConfiguration.Builder} class to generate instances of this class.
 * <p>
 * In addition to these configurations, the user can define title and description, hint and button
 * to provide proper textual information. For changing the UI of the connected mode screen the user
 * can provide own view with proper icon and text. Also one can define an own button via
 * {@link RemoteViews} to give ability to change back to phone mode.
 * <p>
 * If the phone mode configuration is not valid, {@link Builder#build()} throws an
 * {@link IllegalStateException}.
 * <p>
 * Mandatory for
 * {@link Builder#setPhoneModeEnabled(boolean)} (change to phone mode button configuration):
 * <p>
 * {@link Builder#setChangeToPhoneModeText(String)}
 * <p>
 * {@link Builder#setPhoneModeDescriptionText(String)}
 * <p>
 * {@link Builder#setPhoneModeIconView(RemoteViews)}
 */
public class ConnectedScreenConfiguration implements Parcelable {

    /**
     * Opaque dark grey: alpha 255 and each colour channel 69 (0x45), so the packed value is
     * 0xFF454545.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = Color.argb(255, 69, 69, 69);

    /**
     * Parcelable creator for this class. It is needed for objects which should be passed as Intent
     * extra.
     */
    public static final Creator<ConnectedScreenConfiguration> CREATOR =
            new Creator<ConnectedScreenConfiguration>() {

                // Delegates to the private Parcel constructor, which must read fields in exactly
                // the order writeToParcel writes them.
                public ConnectedScreenConfiguration createFromParcel(Parcel in) {
                    return new ConnectedScreenConfiguration(in);
                }

                // Returns an array of nulls of the requested size, as the Parcelable contract
                // expects.
                public ConnectedScreenConfiguration[] newArray(int size) {
                    return new ConnectedScreenConfiguration[size];
                }
            };

    /**
     * Builder for {@link ConnectedScreenConfiguration} configurations.
     */
    public static class Builder {

        /**
         * The builder mutates this one instance and build() returns it. Setter calls after build()
         * therefore change the configuration already handed out, and repeated build() calls return
         * the same object.
         */
        private ConnectedScreenConfiguration configuration;

        /**
         * Initializes the builder.
         */
        public Builder() {
            // Starts from the defaults in initDefaults(): connected screen and keyboard enabled,
            // default background colour. The other booleans are false, and the texts and views are
            // null.
            configuration = new ConnectedScreenConfiguration();
        }

        /**
         * Enables the connected screen. The default value is <code>true</code>.
         *
         * @param connectedScreenEnabled <code>true</code> if connected screen should be shown after
         *                               connection established <code>false</code> if connected
         *                               screen should not be displayed.
         * @return the current {@link Builder} instance
         */
        public Builder setConnectedScreenEnabled(boolean connectedScreenEnabled) {
            configuration.connectedScreenEnabled = connectedScreenEnabled;
            return this;
        }

        /**
         * Defines the icon which should be displayed in the connected mode screen. If the icon is
         * provided, the user is responsible for the correct scaling and fitting in the view.
         *
         * @param iconRemoteView a {@link RemoteViews} object, showing information on
         *                       interactions with widgets, such as an image, within a layout
         *                       residing on another process
         * @return the current {@link Builder} instance
         */
        public Builder setConnectedModeIconView(RemoteViews iconRemoteView) {
            configuration.connectedModeIconView = iconRemoteView;
            return this;
        }

        /**
         * Defines the title showed in the connected mode screen.
         *
         * @param title the title to show in the connected mode screen
         * @return the current {@link Builder} instance
         */
        public Builder setConnectedTitle(String title) {
            configuration.connectedTitle = title;
            return this;
        }

        /**
         * Enables fullscreen layout. The default value is <code>false</code>.
         *
         * @param fullscreenEnabled <code>true</code> to enable the fullscreen layout depending on
         *                          head-unit capabilities
         * @return the current {@link Builder} instance
         */
        public Builder setFullscreenEnabled(boolean fullscreenEnabled) {
            configuration.fullscreenEnabled = fullscreenEnabled;
            return this;
        }

        /**
         * Defines the description showed in the connected mode screen.
         *
         * @param description the description to show in the connected mode screen
         * @return the current {@link Builder} instance
         */
        public Builder setConnectedDescription(String description) {
            configuration.connectedDescription = description;
            return this;
        }

        /**
         * Defines the text of the button allowing change to the phone mode.
         * <p>
         * Mandatory when using
         * {@link Builder#setPhoneModeEnabled(boolean)}.
         *
         * @param changeToPhoneModeText button text for change to phone mode
         * @return the current {@link Builder} instance
         */
        public Builder setChangeToPhoneModeText(String changeToPhoneModeText) {
            configuration.changeToPhoneModeText = changeToPhoneModeText;
            return this;
        }

        /**
         * Defines, whether the on screen keyboard is shown on the Head-Unit screen if an input
         * field is focused. The default value is <code>true</code>.
         *
         * @param keyboardEnabled <code>true</code> if the on screen keyboard should be shown,
         *                        otherwise <code>false</code>
         * @return the current {@link Builder} instance
         */
        public Builder setKeyboardEnabled(boolean keyboardEnabled) {
            configuration.keyboardEnabled = keyboardEnabled;
            return this;
        }

        /**
         * Defines the description text for the button to change to the phone mode.
         * <p>
         * Mandatory when using
         * {@link Builder#setPhoneModeEnabled(boolean)}.
         *
         * @param phoneModeDescriptionText the description for phone mode button
         * @return the current {@link Builder} instance
         */
        public Builder setPhoneModeDescriptionText(String phoneModeDescriptionText) {
            configuration.phoneModeDescriptionText = phoneModeDescriptionText;
            return this;
        }

        /**
         * Defines whether phone mode button should be displayed in connected screen.
         *
         * @param phoneModeEnabled <code>true</code> if the button is used in the connected mode
         *                         screen to change to phone mode
         * @return the current {@link Builder} instance
         */
        public Builder setPhoneModeEnabled(boolean phoneModeEnabled) {
            // Not checked here; the mandatory phone mode fields are only verified in build(), so
            // setters may be called in any order.
            configuration.phoneModeEnabled = phoneModeEnabled;
            return this;
        }

        /**
         * Defines the icon which should be displayed on the button to change to phone mode. If the
         * icon is provided, the user is responsible for the correct scaling and fitting in the
         * view.
         *
         * @param phoneModeIcon a {@link RemoteViews} object, showing information on interactions
         *                      with widgets, such as an image, within a layout residing on another
         *                      process
         * @return the current {@link Builder} instance
         */
        public Builder setPhoneModeIconView(RemoteViews phoneModeIcon) {
            configuration.phoneModeIconView = phoneModeIcon;
            return this;
        }

        /**
         * Defines the color which should be used as background color of the connected mode screen.
         * <p>
         * It is recommended to pass a color which looks good for the used icon.
         * <p>
         * The default background color of the connected mode is ARGB(255, 69, 69, 69).
         * 
         * @param color int representation of the color which should be used as connected mode
         *        background
         * @return the current {@link Builder} instance
         */
        public Builder setBackgroundColor(int color) {
            // Any int is accepted as is, including the alpha byte; no range check is done.
            configuration.backgroundColor = color;
            return this;
        }

        /**
         * Builds the configuration.
         *
         * @return a {@link ConnectedScreenConfiguration} instance
         */
        public ConnectedScreenConfiguration build() {
            // Runs on every build. On IllegalStateException the builder keeps its values, so the
            // caller can add the missing fields and call build() again.
            configuration.validatePhoneModeSettings();
            return configuration;
        }
    }

    private String connectedTitle;
    private String connectedDescription;
    private RemoteViews connectedModeIconView;
    private boolean connectedScreenEnabled;
    private boolean keyboardEnabled;
    private boolean phoneModeEnabled;
    private boolean fullscreenEnabled;
    private String changeToPhoneModeText;
    private String phoneModeDescriptionText;
    private int backgroundColor;

    private RemoteViews phoneModeIconView;

    /**
     * Used only by the Builder; the Parcel constructor skips the defaults because every field is
     * overwritten from the parcel.
     */
    private ConnectedScreenConfiguration() {
        initDefaults();
    }

    private void initDefaults() {
        connectedScreenEnabled = true;
        keyboardEnabled = true;
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
    }

    private ConnectedScreenConfiguration(Parcel in) {
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Length 4 must match the four-element array written in writeToParcel; Parcel rejects a
        // length mismatch with a RuntimeException.
        boolean[] readBooleanValues = new boolean[4];
        in.readBooleanArray(readBooleanValues);

        // Index order is connectedScreen, phoneMode, keyboard, fullscreen, mirroring writeToParcel
        // rather than the field declaration order.
        connectedScreenEnabled = readBooleanValues[0];
        phoneModeEnabled = readBooleanValues[1];
        keyboardEnabled = readBooleanValues[2];
        fullscreenEnabled = readBooleanValues[3];
        // Remaining reads follow the write order: title, connected icon, description, phone mode
        // description, phone mode icon, button text, colour. Reordering one side without the other
        // shifts every later value.
        connectedTitle = in.readString();
        // The RemoteViews class loader is needed to unmarshal the view; a null written by
        // writeToParcel comes back as null.
        connectedModeIconView = in.readParcelable(RemoteViews.class.getClassLoader());
        connectedDescription = in.readString();
        phoneModeDescriptionText = in.readString();
        phoneModeIconView = in.readParcelable(RemoteViews.class.getClassLoader());
        changeToPhoneModeText = in.readString();
        backgroundColor = in.readInt();
    }

    /**
     * @return connectedScreenEnabled <code>true</code> the connected mode screen should be shown
     */
    public boolean isConnectedScreenEnabled() {
        return connectedScreenEnabled;
    }

    /**
     * @return keyboardEnabled <code>true</code> if the on screen keyboard should be displayed
     *         automatically if an input field gets focus, otherwise <code>false</code>
     */
    public boolean isKeyboardEnabled() {
        return keyboardEnabled;
    }

    /**
     * @return phoneModeEnabled <code>true</code> if the button to change to the phone mode should
     *         be shown
     */
    public boolean isPhoneModeEnabled() {
        return phoneModeEnabled;
    }

    /**
     * @return fullscreenEnabled <code>true</code> if the fullscreen layout mode should be activated
     */
    public boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    /**
     * @return the title shown in the connected mode screen
     */
    public String getConnectedTitle() {
        return connectedTitle;
    }

    /**
     * @return the description shown in the connected mode screen
     */
    public String getConnectedDescription() {
        return connectedDescription;
    }

    /**
     * @return the text shown on the button to change to the phone mode
     */
    public String getChangeToPhoneModeText() {
        return changeToPhoneModeText;
    }

    /**
     * When phone mode is enabled, the icon view must be non-null and both texts non-null and
     * non-empty. Whitespace-only texts pass. With phone mode disabled, nothing is checked.
     */
    private void validatePhoneModeSettings() {
        if (phoneModeEnabled && (phoneModeIconView == null || phoneModeDescriptionText == null
                || phoneModeDescriptionText.isEmpty() || changeToPhoneModeText == null || changeToPhoneModeText
                .isEmpty())) {
            throw new IllegalStateException(
                    "To configure the disconnect function it is necessary to provide: "
                            + "hint text (changeToPhoneModeText), description (phoneModeDescriptionText) "
                            + "and the remote view with the proper icon (phoneModeIconView).");
        }
    }

    /**
     * @return the description shown on the button to change to phone mode
     */
    public String getPhoneModeDescriptionText() {
        return phoneModeDescriptionText;
    }

    /**
     * @return the <code>icon</code> shown on background of the button to change to phone mode
     */
    public RemoteViews getPhoneModeIconView() {
        return phoneModeIconView;
    }

    /**
     * @return the <code>icon</code> shown in the connected mode screen
     */
    public RemoteViews getConnectedModeIconView() {
        return connectedModeIconView;
    }

    /**
     * @return int representation of the color, which should be used as background color for the
     *         connected mode
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay in step with readFromParcel; any added field has to be appended on
     * both sides at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] {
                connectedScreenEnabled, phoneModeEnabled, keyboardEnabled, fullscreenEnabled
        });
        dest.writeString(connectedTitle);
        // A null view is still written, as a null marker, so the sequence of values stays fixed
        // and readParcelable returns null for it.
        if (connectedModeIconView != null) {
            dest.writeParcelable(connectedModeIconView, flags);
        } else {
            dest.writeParcelable(null, flags);
        }
        dest.writeString(connectedDescription);
        dest.writeString(phoneModeDescriptionText);
        if (phoneModeIconView != null) {
            dest.writeParcelable(phoneModeIconView, flags);
        } else {
            dest.writeParcelable(null, flags);
        }
        dest.writeString(changeToPhoneModeText);
        dest.writeInt(backgroundColor);
    }

    /**
     * Compares all eleven fields; the RemoteViews are compared with their own equals. Keep this
     * field set identical to hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConnectedScreenConfiguration that = (ConnectedScreenConfiguration) o;

        if (connectedScreenEnabled != that.connectedScreenEnabled) {
            return false;
        }
        if (keyboardEnabled != that.keyboardEnabled) {
            return false;
        }
        if (phoneModeEnabled != that.phoneModeEnabled) {
            return false;
        }
        if (fullscreenEnabled != that.fullscreenEnabled) {
            return false;
        }
        if (backgroundColor != that.backgroundColor) {
            return false;
        }
        if (connectedTitle != null ? !connectedTitle.equals(that.connectedTitle)
                : that.connectedTitle != null) {
            return false;
        }
        if (connectedDescription != null ? !connectedDescription.equals(that.connectedDescription)
                : that.connectedDescription != null) {
            return false;
        }
        if (connectedModeIconView != null ? !connectedModeIconView.equals(that.connectedModeIconView)
                : that.connectedModeIconView != null) {
            return false;
        }
        if (phoneModeDescriptionText != null ? !phoneModeDescriptionText.equals(that.phoneModeDescriptionText)
                : that.phoneModeDescriptionText != null) {
            return false;
        }
        if (phoneModeIconView != null ? !phoneModeIconView.equals(that.phoneModeIconView)
                : that.phoneModeIconView != null) {
            return false;
        }
        return changeToPhoneModeText != null ? changeToPhoneModeText.equals(that.changeToPhoneModeText)
                : that.changeToPhoneModeText == null;

    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal objects hash equally. Booleans count as 1 or
        // 0; each step multiplies by 31 and overflow wraps silently in int arithmetic.
        int result = (connectedScreenEnabled ? 1 : 0);
        result = 31 * result + (connectedTitle != null ? connectedTitle.hashCode() : 0);
        result = 31 * result + (connectedDescription != null ? connectedDescription.hashCode() : 0);
        result = 31 * result + (keyboardEnabled ? 1 : 0);
        result = 31 * result + (phoneModeEnabled ? 1 : 0);
        result = 31 * result + (fullscreenEnabled ? 1 : 0);
        result = 31 * result + (connectedModeIconView != null ? connectedModeIconView.hashCode() : 0);
        result = 31 * result + (phoneModeDescriptionText != null ? phoneModeDescriptionText.hashCode() : 0);
        result = 31 * result + (phoneModeIconView != null ? phoneModeIconView.hashCode() : 0);
        result = 31 * result + (changeToPhoneModeText != null ? changeToPhoneModeText.hashCode() : 0);
        result = 31 * result + backgroundColor;
        return result;
    }
}
