package com.bosch.myspin.keyboardlib;

/**
 * News Item contains the news update for news feature and user-specific choices made concerning it.
 */
public interface NewsItem extends Comparable<NewsItem> {

    /**
     * Priority tags for news messages.
     */
    enum Priority {
        /**
         * Priority is low.
         */
        LOW(1),

        /**
         * Priority is normal.
         */
        NORMAL(2),

        /**
         * Priority is high.
         */
        HIGH(3),

        /**
         * Priority is urgent.
         */
        URGENT(4);

        /**
         * The integer value associated with the priority.
         */
        private int value;

        /**
         * Default enum constructor, value connects each enum with an integer value.
         *
         * @param value the value associated with the enum.
         */
        Priority(final int value) {
            // This value, not the ordinal, is what fromValue matches against.
            this.value = value;
        }

        /**
         * Method to get connected enum corresponding to a given value.
         *
         * @param  value current integer value the stored enum is connected to.
         * @return the matching enum.
         */
        public static Priority fromValue(final int value) {
            // For example, 3 gives HIGH.
            for (Priority enumVal : Priority.values()) {
                if (enumVal.value == value) {
                    return enumVal;
                }
            }
            // Values outside 1 to 4 throw instead of returning null, so callers converting outside
            // values must handle this exception.
            throw new IllegalArgumentException("The given value is not connected to any enum value.");
        }
    }
    /**
     * Sets the current read state of the item.
     *
     * @param isRead specifies the read state of the item
     */
    void setRead(final boolean isRead);

    /**
     * Gets current read state of news item.
     *
     * @return The current read state of the NewsItem, true if it is read, false otherwise.
     */
    boolean isRead();

    /**
     * Sets the current removed state of the item.
     *
     * @param isRemoved specifies the removed state of the item
     */
    void setDeleted(final boolean isRemoved);

    /**
     * Gets current removed state of news item.
     *
     * @return The current removed state of the NewsItem, true if it is removed, false otherwise.
     */
    boolean isDeleted();

    /**
     * Sets the current new state of the item.
     *
     * @param isNew specifies the new state of the item
     */
    void setNew(final boolean isNew);

    /**
     * Gets current new state of news item.
     *
     * @return The current new state of the NewsItem, true if it is new, false otherwise.
     */
    boolean isNew();

    /**
     * Gets the headline of the news item.
     *
     * @return the headline.
     */
    String getHeadline();

    /**
     * Gets the summary of the news item.
     *
     * @return the summary text.
     */
    String getSummary();

    /**
     * Gets the publish date of the news item.
     *
     * @return the date as UNIX timestamp in seconds.
     */
    long getPublishDate();

    /**
     * Gets the publish date of the news item as text.
     *
     * @return the date as formatted string.
     */
    String getPublishDateText();

    /**
     * Gets the content path of the news item if any.
     *
     * @return the path to the content image.
     */
    String getContentPath();

    /**
     * Gets the icon path of the news item if any.
     *
     * @return the path to the icon image.
     */
    String getIconPath();
}
