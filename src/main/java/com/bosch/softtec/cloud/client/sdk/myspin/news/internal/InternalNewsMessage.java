/*
 * Stores a news message as a row of the news_message table, adding icon bytes, HTML content, an
 * expiry time and a completeness flag to what NewsMessage already carries. It is built from
 * received NewsMessageData, whose resource URIs become NewsResource entries. Those entries live
 * only in memory here because the list has no column, and NewsPersistenceHandler saves them as
 * rows of their own table.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.news.internal;

import com.bosch.myspin.keyboardlib.NewsMessage;
import com.bosch.myspin.keyboardlib.NewsMessageData;
import com.bosch.myspin.keyboardlib.NewsPriority;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity that represents a {@link NewsMessage} in the {@link PersistenceService}.
 */
@DatabaseTable(tableName = "news_message")
public class InternalNewsMessage extends NewsMessage {

	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] icon;

	@DatabaseField
	private String content;
	
	/**
	 * NewsPersistenceHandler purges rows whose value is below the current time in whole seconds,
	 * so the value is compared as seconds, not milliseconds.
	 */
	@DatabaseField
	private long expiryDate;
	
	/**
	 * Holds the resources that still have to be fetched for this message, keyed by message id and
	 * URI.
	 */
	private List<NewsResource> associatedResourceUris;

	/**
	 * The column defaults to false; loading of finished messages selects only rows where this is
	 * true.
	 */
	@DatabaseField(defaultValue = "false")
	private Boolean complete;
	
	/**
	 * Leaves every field at its Java default, including a null resource list, so that ORMLite can
	 * fill the persisted columns.
	 */
	@SuppressWarnings({ "unused", "null" })
	public InternalNewsMessage() {
		// empty constructor for ORMLite
	}

	public InternalNewsMessage(NewsMessageData data) {
		// When no URI list is set, an empty list is stored instead of null; the handler then sees
		// a size of zero and marks the message complete at once.
		if (data.isSetResourceUris()) {
			List<NewsResource> resourceList = new ArrayList<>();
			for (String uri : data.getResourceUris()) {
				NewsResource newsResource = new NewsResource(data.getMessageId(), uri);
				resourceList.add(newsResource);
			}
			setAssociatedResourceUris(resourceList);
		} else {
			setAssociatedResourceUris(new ArrayList<NewsResource>());
		}
		setMessageId(data.getMessageId());
		setAuthor(data.getAuthor());
		setSummary(data.getSummary());
		setContent(data.getContent());
		setExpiryDate(data.getExpiryDate());
		setHeadline(data.getHeadline());
		setIcon(data.getIcon());
		// Converts between the two priority types through their shared numeric value.
		setPriority(NewsPriority.fromValue(data.getPriority().getValue()));
		setPublishDate(data.getPublishDate());
	}

	public byte[] getIcon() {
		return icon;
	}
	
	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public long getExpiryDate() {
		return expiryDate;
	}
	
	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public List<NewsResource> getAssociatedResourceUris() {
		return associatedResourceUris;
	}
	
	public void setAssociatedResourceUris(List<NewsResource> associatedResourceUris) {
		this.associatedResourceUris = associatedResourceUris;
	}

	public Boolean getComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

}
