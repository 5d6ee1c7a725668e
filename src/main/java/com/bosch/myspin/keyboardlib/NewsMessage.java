package com.bosch.myspin.keyboardlib;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * A persisted news message with headline, author, summary, icon and content paths.
 *
 */
public class NewsMessage {

    /**
     * Primary key of the stored row; two messages with the same ID refer to the same row.
     */
    @DatabaseField(id = true)
    private long messageId;
    @DatabaseField
    private String iconPath;
    @DatabaseField
    private String headline;
    @DatabaseField
    private String author;
    /**
     * Counted in Java chars. Enforced in the constructor and in setSummary, but not when ORMLite
     * fills the field through the empty constructor.
     */
    private static final int SUMMARY_MAX_LENGTH = 140;
    @DatabaseField
    private String summary;
    @DatabaseField
    private long publishDate;
    @DatabaseField
    private String contentPath;
    /**
     * Stored as the constant's name, not its numeric value, so renaming a constant breaks reading
     * rows already stored.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private NewsPriority priority;

  
    /**
     * Mandatory constructor for ormlite.
     */
    public NewsMessage() {
    }

   
    public NewsMessage(final long messageId, final String iconPath,
                       final String headline, final String author, final String summary,
                       final long publishDate, final String contentPath,
                       final NewsPriority priority) {
        this.messageId = messageId;
        this.iconPath = iconPath;
        this.headline = headline;
        this.author = author;
        // A null summary is accepted. A length of exactly 140 passes, and 141 throws before any
        // field after author is assigned.
        if (summary != null && summary.length() > SUMMARY_MAX_LENGTH) {
            throw new IllegalArgumentException(
                    "Summary exceeds max length of '" + SUMMARY_MAX_LENGTH + "' characters.");
        }
        this.summary = summary;
        this.publishDate = publishDate;
        this.contentPath = contentPath;
        this.priority = priority;
    }

    /**
     * @return The message's ID.
     */
    public long getMessageId() {
        return messageId;
    }

    /**
     * @param messageId The ID to set.
     */
    public void setMessageId(final long messageId) {
        this.messageId = messageId;
    }

    /**
     * @return The icons path provided by {@link NewsMessage#setIconPath(String)}.
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * @param iconPath The icons path to set for this message.
     */
    public void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * @return The message's headline.
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * @param headline The headline to set.
     */
    public void setHeadline(final String headline) {
        this.headline = headline;
    }

    /**
     * @return The message's author.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author The author to set.
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * @return The message's summary.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param summary The summary to set. Max length is 140 characters.
     * @throws IllegalArgumentException if string exceeds max length of 140 characters.
     */
    public void setSummary(final String summary) {
        // Same limit as in the constructor. On failure the old summary stays unchanged.
        if (summary != null && summary.length() > SUMMARY_MAX_LENGTH) {
            throw new IllegalArgumentException(
                    "Summary exceeds max length of '" + SUMMARY_MAX_LENGTH + "' characters.");
        }
        this.summary = summary;
    }

    /**
     * @return The message's publish date.
     */
    public long getPublishDate() {
        return publishDate;
    }

    /**
     * @param publishDate The date to set.
     */
    public void setPublishDate(final long publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * @return The path to the content file.
     */
    public String getContentPath() {
        return contentPath;
    }

    /**
     * @param contentPath The path of the content file.
     */
    public void setContentPath(final String contentPath) {
        this.contentPath = contentPath;
    }

    /**
     * @return The message's priority.
     */
    public NewsPriority getPriority() {
        return priority;
    }

    /**
     * @param priority The priority to set.
     */
    public void setPriority(final NewsPriority priority) {
        this.priority = priority;
    }
}
