package com.bosch.myspin.launcherlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.widget.RemoteViews;

import com.bosch.myspin.launcherlib.internal.MySpinBlockScreenConfiguration;
import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

/**
 * Collects connected-screen settings and produces a Launchable for LauncherController.launch.
 */
public class BlockScreenBuilder {

    /**
     * Setters write into this builder and nothing resets it, so its state carries over across
     * repeated build() calls.
     */
    private ConnectedScreenConfiguration.Builder configurationBuilder = new ConnectedScreenConfiguration.Builder();

    private int iconResId;

    private int secondaryIconResId;

    private String caption;

    /**
     * Default constructor
     */
    public BlockScreenBuilder() {
    }

    /**
     * Sets if phone mode is allowed.
     *
     * @param allowPhoneTransition if {@code true} phone mode is enabled
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setDisconnectEnabled(boolean allowPhoneTransition) {
        // The flag forwarded is phone mode. Passing true allows the transition to phone mode.
        configurationBuilder.setPhoneModeEnabled(allowPhoneTransition);
        return this;
    }

    /**
     * Sets if manual disconnect is enabled.
     *
     * @param enable manual disconnect
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setManualDisconnectEnabled(boolean enable) {
        // Only true is forwarded. Passing false later leaves an earlier true in place on this
        // builder.
        if (enable) {
            configurationBuilder.setConnectedScreenEnabled(enable);
        }
        return this;
    }

    /**
     * Sets title of the connected screen
     *
     * @param title the text which shall be used as title
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setTitle(String title) {
        configurationBuilder.setConnectedTitle(title);
        return this;
    }

    /**
     * @param description the description for the connected screen
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setDescription(String description) {
        configurationBuilder.setConnectedDescription(description);
        return this;
    }

    /**
     * @param phoneModeDescription the description for the phone mode
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setManualDisconnectTitle(String phoneModeDescription) {
        configurationBuilder.setPhoneModeDescriptionText(phoneModeDescription);
        return this;
    }

    /**
     * @param phoneModeDescription the description for the phone mode
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setManualDisconnectDescription(String phoneModeDescription) {
        configurationBuilder.setChangeToPhoneModeText(phoneModeDescription);
        return this;
    }

    /**
     * @param backgroundColor colour value (not a resource id) passed to the connected screen
     *                        configuration as its background colour for Manual Disconnect
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setManualDisconnectIcon(int backgroundColor) {
        configurationBuilder.setBackgroundColor(backgroundColor);
        return this;

    }

    /**
     * Sets the caption; manual disconnect is only shown if a caption is set
     *
     * @param caption the caption text
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setCaption(String caption) {
        this.caption = caption;
        // A null caption turns fullscreen off. Any non-null caption turns it on, an empty string
        // included.
        boolean captionAvailable = this.caption != null;
        configurationBuilder.setFullscreenEnabled(captionAvailable);
        return this;
    }

    /**
     * @param iconResId Icon that shall be displayed on the connected screen
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    /**
     * @param iconResId  Icon that shall be displayed in phone mode
     *
     * @return BlockScreenBuilder instance
     */
    public BlockScreenBuilder setSecondaryIconResId(int iconResId) {
        this.secondaryIconResId = iconResId;
        return this;
    }

    /**
     * Builds the block screen configuration
     * @param context Context is used to retrieve layout resource by package name
     *
     * @return the configuration which can be passed to {@code LauncherController.launch(...)}
     */
    public Launchable build(Context context) {
        // An icon id of -1 skips creating the connected-screen icon view.
        if (iconResId != -1) {
            // RemoteViews inflates the layout from the calling app's package, so
            // R.layout.layout_res and R.id.idRes must resolve there.
            RemoteViews connectedScreenView = new RemoteViews(context.getPackageName(), R.layout.layout_res);
            connectedScreenView.setImageViewResource(R.id.idRes, iconResId);
            configurationBuilder.setConnectedModeIconView(connectedScreenView);
        }

        // An id of -1 skips the phone-mode icon view, in the same way as the primary icon.
        if (secondaryIconResId != -1) {
            RemoteViews manualDisconnectView = new RemoteViews(context.getPackageName(), R.layout.layout_res);
            manualDisconnectView.setImageViewResource(R.id.idRes, secondaryIconResId);
            configurationBuilder.setPhoneModeIconView(manualDisconnectView);
        }

        // The wrapped builder reports an incomplete configuration with IllegalStateException. Only
        // the new message reaches the caller, because the original exception is not attached as
        // the cause.
        try {
            ConnectedScreenConfiguration connectedScreenConfiguration =  configurationBuilder.build();
            MySpinBlockScreenConfiguration blockScreenConfiguration =
                    new MySpinBlockScreenConfiguration(connectedScreenConfiguration, caption);
            blockScreenConfiguration.setWidth(iconResId);
            blockScreenConfiguration.setHeight(secondaryIconResId);
            return blockScreenConfiguration;
        } catch (IllegalStateException e) {
            throw new IllegalStateException("MySpinBlockScreenConfiguration is not valid. " +
                    "(Make sure that icon, caption and description text is set for 'manual disconnect', " +
                    "if it is enabled.");
        }
    }
}
