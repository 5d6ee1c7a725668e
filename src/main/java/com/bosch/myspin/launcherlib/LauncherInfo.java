package com.bosch.myspin.launcherlib;

/**
 * Holds information of the Launcher
 */
public interface LauncherInfo {

    /**
     * Returns the headline of the Launcher
     */
    public String getTitle();

    /**
     * Returns the description of the Launcher
     */
    public String getSubtitle();

    /**
     * Holder for a text
     */
    public interface InfoLabel {

        /**
         * @return the text
         */
        public String getText();

        /**
         * Redeclaring toString in an interface enforces nothing, because every object already
         * inherits toString from Object.
         */
        @Override
        public String toString();
    }

    /**
     * @return {@code InfoLabel} for launcher header section
     */
    public InfoLabel getHeader();

    /**
     * @return {@code InfoLabel} for launcher footer
     */
    public InfoLabel getFooter();

}
