package com.bosch.softtec.cloud.client.sdk.myspin.news.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity that represents a missing resource of a news message.
 */
@DatabaseTable(tableName = "missing_news_resource")
public class NewsResource {
    @DatabaseField
    private long messageId;

    @DatabaseField
    private String uri;

    /**
     * The generated key allows several rows with the same messageId and uri.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @SuppressWarnings("unused")
    private NewsResource() {
        // Required for database
    }

    /**
     * Creates a database entity for the given news message and resource.
     * @param messageId Internal database id for the related news message
     * @param uri Key for the resource
     */
    public NewsResource(long messageId, String uri) {
        this.messageId = messageId;
        this.uri = uri;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getUri() {
        return uri;
    }
}
