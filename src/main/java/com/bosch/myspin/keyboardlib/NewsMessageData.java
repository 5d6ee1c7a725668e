/*
 * Thrift struct for one news message. read and write move the fields between the object and a
 * TProtocol by field id, and the isSet methods decide which fields are written. Primitive fields
 * record their presence in a BitSet indexed by field id, while object fields count as present when
 * non-null. Equality, hashing and ordering all run through toString, and the copy constructor
 * copies by serializing and deserializing.
 */
package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TNewsMessage of the cloud protocol: one news message with its resource files.
 */
public class NewsMessageData extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TNewsMessage");
    private static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I64, (short) 1);
    private static final TField HEADLINE_FIELD_DESC = new TField("headline", TType.STRING, (short) 2);
    private static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRING, (short) 3);
    private static final TField SUMMARY_FIELD_DESC = new TField("summary", TType.STRING, (short) 4);
    private static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short) 5);
    private static final TField PUBLISH_DATE_FIELD_DESC = new TField("publishDate", TType.I64, (short) 6);
    private static final TField EXPIRY_DATE_FIELD_DESC = new TField("expiryDate", TType.I64, (short) 7);
    private static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I32, (short) 8);
    private static final TField ICON_FIELD_DESC = new TField("icon", TType.STRING, (short) 9);
    private static final TField RESOURCE_URIS_FIELD_DESC = new TField("resourceUris", TType.LIST, (short) 10);

    /**
     * The fields are public and may be read or assigned directly; the setters also mark primitive
     * fields as set and return this for chaining.
     */
    public long messageId;
    public String headline;
    public String author;
    public String summary;
    public String content;
    public long publishDate;
    public long expiryDate;
    public NewsPriority priority;
    public ByteBuffer icon;
    public List<String> resourceUris;
    /**
     * Bits 1, 6 and 7 mark messageId, publishDate and expiryDate as set. Assigning those public
     * fields directly leaves the bit clear, so write then leaves them out.
     */
    private final java.util.BitSet isSet = new java.util.BitSet();

    public NewsMessageData() {
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public NewsMessageData(NewsMessageData other) {
        // Field initializers run before this body, so isSet already exists when read fills it.
        // TSerializer and TDeserializer both default to the binary protocol, so the round trip
        // matches, and a failure surfaces as IllegalArgumentException.
        try {
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long getMessageId() {
        return messageId;
    }

    public NewsMessageData setMessageId(long messageId) {
        this.messageId = messageId;
        isSet.set(1);
        return this;
    }

    /**
     * Presence comes from the bit, not the value, since 0 is a valid id.
     */
    public boolean isSetMessageId() {
        return isSet.get(1);
    }

    public String getHeadline() {
        return headline;
    }

    public NewsMessageData setHeadline(String headline) {
        this.headline = headline;
        return this;
    }

    public boolean isSetHeadline() {
        return headline != null;
    }

    public String getAuthor() {
        return author;
    }

    public NewsMessageData setAuthor(String author) {
        this.author = author;
        return this;
    }

    public boolean isSetAuthor() {
        return author != null;
    }

    public String getSummary() {
        return summary;
    }

    public NewsMessageData setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public boolean isSetSummary() {
        return summary != null;
    }

    public String getContent() {
        return content;
    }

    public NewsMessageData setContent(String content) {
        this.content = content;
        return this;
    }

    public boolean isSetContent() {
        return content != null;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public NewsMessageData setPublishDate(long publishDate) {
        this.publishDate = publishDate;
        isSet.set(6);
        return this;
    }

    public boolean isSetPublishDate() {
        return isSet.get(6);
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public NewsMessageData setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
        isSet.set(7);
        return this;
    }

    public boolean isSetExpiryDate() {
        return isSet.get(7);
    }

    public NewsPriority getPriority() {
        return priority;
    }

    public NewsMessageData setPriority(NewsPriority priority) {
        this.priority = priority;
        return this;
    }

    public boolean isSetPriority() {
        return priority != null;
    }

    public NewsMessageData setIcon(byte[] icon) {
        // Stores a copy of the array, so later changes to the caller's array do not reach the
        // message; null clears the icon.
        this.icon = icon == null ? null : ByteBuffer.wrap(icon.clone());
        return this;
    }

    public byte[] getIcon() {
        if (icon == null) {
            return null;
        }
        // Copies the remaining bytes through a duplicate, so the stored buffer's position stays
        // put and repeated calls return the same bytes.
        byte[] bytes = new byte[icon.remaining()];
        icon.duplicate().get(bytes);
        return bytes;
    }

    public boolean isSetIcon() {
        return icon != null;
    }

    public List<String> getResourceUris() {
        return resourceUris;
    }

    public NewsMessageData setResourceUris(List<String> resourceUris) {
        // The list is kept as given, not copied, so later changes by the caller show up in the
        // message.
        this.resourceUris = resourceUris;
        return this;
    }

    /**
     * Gives 0 both for a missing list and for an empty one.
     */
    public int getResourceUrisSize() {
        return resourceUris == null ? 0 : resourceUris.size();
    }

    public boolean isSetResourceUris() {
        return resourceUris != null;
    }

    /**
     * Has no checks, so read and write accept a message with any field missing.
     */
    public void validate() throws TException {
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads fields until the STOP marker, in whatever order they arrive; a later duplicate of
        // a field overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        messageId = iprot.readI64();
                        isSet.set(1);
                    } else {
                        // A known id with an unexpected wire type is skipped rather than rejected,
                        // which leaves that field unchanged.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        headline = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        author = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        summary = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        content = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        publishDate = iprot.readI64();
                        isSet.set(6);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I64) {
                        expiryDate = iprot.readI64();
                        isSet.set(7);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I32) {
                        // Priority travels as its int value and is turned back into a NewsPriority
                        // through fromValue.
                        priority = NewsPriority.fromValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        // The ByteBuffer from readBinary is stored directly, unlike setIcon, which
                        // copies.
                        icon = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.LIST) {
                        TList coll = iprot.readListBegin();
                        // The list is sized from the declared count and filled with that many
                        // strings.
                        resourceUris = new ArrayList<>(coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            resourceUris.add(iprot.readString());
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown field ids are skipped, so messages that carry extra fields still
                    // read.
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // read also runs validate at the end, so checks added there apply to incoming data as well
        // as to write.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Only fields whose isSet check passes are written, in id order from 1 to 10, and the
        // struct ends with a field stop.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // For example, after setMessageId(0) the id is written as 0, but a fresh object writes no
        // field 1 at all.
        if (isSetMessageId()) {
            oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
            oprot.writeI64(messageId);
            oprot.writeFieldEnd();
        }
        if (isSetHeadline()) {
            oprot.writeFieldBegin(HEADLINE_FIELD_DESC);
            oprot.writeString(headline);
            oprot.writeFieldEnd();
        }
        if (isSetAuthor()) {
            oprot.writeFieldBegin(AUTHOR_FIELD_DESC);
            oprot.writeString(author);
            oprot.writeFieldEnd();
        }
        if (isSetSummary()) {
            oprot.writeFieldBegin(SUMMARY_FIELD_DESC);
            oprot.writeString(summary);
            oprot.writeFieldEnd();
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            oprot.writeString(content);
            oprot.writeFieldEnd();
        }
        if (isSetPublishDate()) {
            oprot.writeFieldBegin(PUBLISH_DATE_FIELD_DESC);
            oprot.writeI64(publishDate);
            oprot.writeFieldEnd();
        }
        if (isSetExpiryDate()) {
            oprot.writeFieldBegin(EXPIRY_DATE_FIELD_DESC);
            oprot.writeI64(expiryDate);
            oprot.writeFieldEnd();
        }
        if (isSetPriority()) {
            oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
            oprot.writeI32(priority.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetIcon()) {
            oprot.writeFieldBegin(ICON_FIELD_DESC);
            oprot.writeBinary(icon);
            oprot.writeFieldEnd();
        }
        if (isSetResourceUris()) {
            oprot.writeFieldBegin(RESOURCE_URIS_FIELD_DESC);
            // The list header carries element type STRING and the size, which read uses to know
            // how many strings follow.
            oprot.writeListBegin(new TList(TType.STRING, resourceUris.size()));
            for (String element : resourceUris) {
                oprot.writeString(element);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Two messages are equal when their toString texts match, and that text shows values but
        // not set bits: an unset messageId and one set to 0 both print messageId:0 and compare
        // equal.
        return that instanceof NewsMessageData && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both come from the same text.
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Compares text, not numbers: messageId 10 prints as messageId:10 and sorts before
        // messageId:5, because '1' comes before '5'. A non-message argument is compared through
        // its own toString, and null as the text null.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        // The icon prints as its byte values through getIcon, and a missing icon prints as null.
        return "TNewsMessage(" + "messageId:" + messageId + ", " + "headline:" + headline + ", " + "author:" + author + ", " + "summary:" + summary + ", " + "content:" + content + ", " + "publishDate:" + publishDate + ", " + "expiryDate:" + expiryDate + ", " + "priority:" + priority + ", " + "icon:" + java.util.Arrays.toString(getIcon()) + ", " + "resourceUris:" + resourceUris + ")";
    }
}
