package com.bosch.myspin.keyboardlib;

import java.text.DateFormat;
import java.util.Date;

/**
 * Concrete implementation of a news item which is based on a news object and offers to change the
 * news item states.
 */
public class NewsItemImpl implements NewsItem {
    /**
     * Interface for setting an object that listens for state changes.
     */
    public interface StateChangeListener {
        /**
         * Called after every setter with all three flags, not only the one that changed.
         */
        void onStateChanged(long messageId, boolean read, boolean deleted, boolean isNew);
    }

    /**
     * News message for the item, retrieved from the news factory.
     */
    private NewsMessage newsMessage;

    /**
     * Indicates whether the news item has been read.
     */
    private boolean read;

    /**
     * Indicates whether the news item has been deleted by the user.
     */
    private boolean deleted;

    /**
     * Indicates whether the news item is new and has been not yet shown.
     */
    private boolean isNew;

    /**
     * Listener which will be notified on state changes.
     */
    private StateChangeListener stateListener;

    @Override
    public int compareTo(final NewsItem other) {
        // Natural order puts newer items first, which is what the sort in NewsServiceClient relies
        // on.
        return compareByPublishDate(other);
    }

    /**
     * Constructor.
     *
     * @param newsMessage News message for the item.
     * @param isRead specifies whether the item has been read.
     * @param isRemoved specifies whether the item has been deleted.
     * @param isNewItem specifies whether the item is new.
     * @param listener Listener that is notified of state changes.
     */
    public NewsItemImpl(NewsMessage newsMessage, boolean isRead, boolean isRemoved, boolean isNewItem,
            StateChangeListener listener) {
        this.newsMessage = newsMessage;
        this.read = isRead;
        this.deleted = isRemoved;
        this.isNew = isNewItem;
        // The listener must not be null, since every setter calls it.
        this.stateListener = listener;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public void setRead(boolean isRead) {
        this.read = isRead;
        // The field is set before notifying, so the listener receives the new value.
        stateListener.onStateChanged(getMessageId(), read, isDeleted(), isNew());
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean isRemoved) {
        this.deleted = isRemoved;
        stateListener.onStateChanged(getMessageId(), isRead(), deleted, isNew());
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public void setNew(final boolean newState) {
        this.isNew = newState;
        stateListener.onStateChanged(getMessageId(), isRead(), isDeleted(), this.isNew);
    }

    /**
     * Unique MessageId of the news message.
     *
     * @return The messageId, unique to the corresponding news message.
     */
    public long getMessageId() {
        return newsMessage.getMessageId();
    }

    @Override
    public String getHeadline() {
        return newsMessage.getHeadline();
    }

    @Override
    public String getSummary() {
        return newsMessage.getSummary();
    }

    /**
     * Author of the message.
     *
     * @return The author of the news message.
     */
    public String getAuthor() {
        return newsMessage.getAuthor();
    }

    @Override
    public long getPublishDate() {
        return newsMessage.getPublishDate();
    }

    @Override
    public String getPublishDateText() {
        // Publish dates are in seconds and Date takes milliseconds; for example, 1,500,000,000
        // becomes 1,500,000,000,000.
        Date date = new Date(newsMessage.getPublishDate() * 1000L);
        // Date only, formatted for the default locale and time zone.
        return DateFormat.getDateInstance().format(date);
    }

    @Override
    public String getContentPath() {
        return newsMessage.getContentPath();
    }

    @Override
    public String getIconPath() {
        return newsMessage.getIconPath();
    }

    /**
     * Priority to the message.
     *
     * @return Priority of type {@link NewsItem.Priority}
     */
    public NewsItem.Priority getPriority() {
        // A null priority stays null. An unknown value throws IllegalArgumentException from
        // fromValue.
        return newsMessage.getPriority() == null ? null
                : NewsItem.Priority.fromValue(newsMessage.getPriority().getValue());
    }

    /**
     * Compares news items using the corresponding publish date.
     * Can be used to sort news items.
     * The reference value will be compared negatively to sort the newest items first.
     *
     * @param other The NewsItem to compare with.
     *
     * @return negative integer, zero, or a positive integer as this object
     * is newer than, as old as, or older than the specified object.
     */
    public int compareByPublishDate(final NewsItem other) {
        // signum reduces the long difference to -1, 0 or 1, so a large gap cannot change sign when
        // narrowed to int. For example, this at 100 and other at 200 gives 1, so this sorts after
        // the newer item.
        return Long.signum(other.getPublishDate() - getPublishDate());
    }

    @Override
    public String toString() {
        String output = "";
        output += "Id = " + getMessageId();
        output += ", IsRead = " + isRead();
        output += ", IsDeleted = " + isDeleted();
        output += ", IsNew = " + isNew();
        output += ", Headline = " + getHeadline();
        output += ", Summary = " + getSummary();
        output += ", Author = " + getAuthor();
        output += ", PublishDate = " + getPublishDateText();
        output += ", ContentPath = " + getContentPath();
        output += ", IconPath = " + getIconPath();
        output += ", Priority = " + getPriority();
        return output;
    }
}
