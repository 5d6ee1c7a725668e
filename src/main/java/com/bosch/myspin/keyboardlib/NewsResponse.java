/*
 * Holds a news response as a Thrift struct and converts it to and from Thrift protocols. It
 * carries a required structInfo and four optional fields: a response info struct, a set of new
 * message structs, an i64 lastUpdated, and a set of i64 message ids. read and write choose a
 * standard encoding or a tuple encoding by the protocol's scheme class. The standard encoding tags
 * each value with its field id and type, while the tuple encoding sends a presence bitset followed
 * by the values in order. Object fields count as present when non-null, and lastUpdated uses a bit
 * in a shared byte; equals, hashCode, compareTo, toString and both writers all use these same
 * presence checks.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TStruct;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsResponse extends ThriftStruct implements TBase, java.io.Serializable, Cloneable, Comparable {
  /**
   * Struct name passed to writeStructBegin by the standard scheme; the tuple scheme never writes
   * it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TNewsResponse");

  // Thrift wire type ids: 12 = struct, 14 = set, 10 = i64
  private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte) 12, (short)1);
  /**
   * Each descriptor pairs a field name with its wire type and field id. The standard writer emits
   * one before each value, and the standard reader matches the id and type it reads against these
   * same numbers.
   */
  private static final TField RESPONSE_INFO_FIELD_DESC = new TField("responseInfo", (byte) 12, (short)2);
  private static final TField NEW_NEWS_MESSAGES_FIELD_DESC = new TField("newNewsMessages", (byte) 14, (short)3);
  private static final TField LAST_UPDATED_FIELD_DESC = new TField("lastUpdated", (byte) 10, (short)4);
  private static final TField AVAILABLE_NEWS_MESSAGES_FIELD_DESC = new TField("availableNewsMessages", (byte) 14, (short)5);

  /**
   * Maps a protocol's scheme class to the factory for the matching encoder. read and write look
   * the factory up on every call, and each getScheme call builds a new scheme object.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    SCHEME_FACTORIES.put(StandardScheme.class, new NewsResponseStandardSchemeFactory());
    SCHEME_FACTORIES.put(TupleScheme.class, new NewsResponseTupleSchemeFactory());
  }

  /**
   * Required in both encodings; the constructor fills it with a default, so a new instance already
   * has it present.
   */
  public StructInformation2 structInfo; // required
  public ResponseInformation responseInfo; // optional
  public Set<NewsMessageData> newNewsMessages; // optional
  /**
   * A primitive cannot be null, so presence is tracked by bit 0 of the isset byte and not by the
   * value. Assigning this field directly leaves it unset until setLastUpdatedIsSet(true) is
   * called, and while unset it is skipped by write, equals, hashCode and toString.
   */
  public long lastUpdated; // optional
  public Set<Long> availableNewsMessages; // optional

  /** The fields of this struct, with their Thrift ids and names. */
  public enum Fields {
    STRUCT_INFO((short)1, "structInfo"),
    RESPONSE_INFO((short)2, "responseInfo"),
    NEW_NEWS_MESSAGES((short)3, "newNewsMessages"),
    LAST_UPDATED((short)4, "lastUpdated"),
    AVAILABLE_NEWS_MESSAGES((short)5, "availableNewsMessages");

    /**
     * Lookup from field name to constant, filled once from every constant in the static block
     * below.
     */
    private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();

    static {
      for (Fields field : EnumSet.allOf(Fields.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    private final short thriftId;
    private final String fieldName;

    Fields(short thriftId, String fieldName) {
      this.thriftId = thriftId;
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  // isset id assignments
  private static final int __LASTUPDATED_ISSET_ID = 0;
  /**
   * Holds the presence bit for lastUpdated, the only primitive field; the other fields use null
   * for absence.
   */
  private byte __isset_bitfield = 0;
  private static final Fields[] optionals = {Fields.RESPONSE_INFO,Fields.NEW_NEWS_MESSAGES,Fields.LAST_UPDATED,Fields.AVAILABLE_NEWS_MESSAGES};
  public static final Map<Fields, FieldMetaData> metaDataMap;

  static {
    // requirement types: 1 = required, 2 = optional
    Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
    // Each entry records the name, the requirement level and the value type; set entries also give
    // their element type, struct for new messages and i64 for ids.
    tmpMap.put(Fields.STRUCT_INFO, new FieldMetaData("structInfo", (byte) 1, 
        new StructMetaData((byte) 12, StructInformation2.class)));
    tmpMap.put(Fields.RESPONSE_INFO, new FieldMetaData("responseInfo", (byte) 2, 
        new StructMetaData((byte) 12, ResponseInformation.class)));
    tmpMap.put(Fields.NEW_NEWS_MESSAGES, new FieldMetaData("newNewsMessages", (byte) 2, 
        new SetMetaData((byte) 14,
            new StructMetaData((byte) 12, NewsMessageData.class))));
    tmpMap.put(Fields.LAST_UPDATED, new FieldMetaData("lastUpdated", (byte) 2, 
        new FieldValueMetaData((byte) 10)));
    tmpMap.put(Fields.AVAILABLE_NEWS_MESSAGES, new FieldMetaData("availableNewsMessages", (byte) 2, 
        new SetMetaData((byte) 14,
            new FieldValueMetaData((byte) 10))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the read-only map with the library under this class, so generic Thrift code can
    // look up the field descriptions.
    FieldMetaData.addStructMetaDataMap(NewsResponse.class, (Map) metaDataMap);
  }

  /**
   * Starts with a structInfo carrying major version 1 and minor version 8, and with every optional
   * field absent.
   */
  public NewsResponse() {
    this.structInfo = new StructInformation2();
    {
      this.structInfo.setMajorVersion(1);
    }
    {
      this.structInfo.setMinorVersion(8);
    }
  }

  /** Returns true if field structInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetStructInfo() {
    return this.structInfo != null;
  }

  /**
   * Only false has an effect, and it clears the field to null. true changes nothing, because
   * presence follows from the field being non-null, so the value must be assigned first.
   */
  public void setStructInfoIsSet(boolean value) {
    if (!value) {
      this.structInfo = null;
    }
  }

  public ResponseInformation getResponseInfo() {
    return this.responseInfo;
  }

  /** Returns true if field responseInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetResponseInfo() {
    return this.responseInfo != null;
  }

  /**
   * Same rule as for structInfo: false nulls responseInfo and true is a no-op.
   */
  public void setResponseInfoIsSet(boolean value) {
    if (!value) {
      this.responseInfo = null;
    }
  }

  public Set<NewsMessageData> getNewNewsMessages() {
    return this.newNewsMessages;
  }

  /** Returns true if field newNewsMessages is set (has been assigned a value) and false otherwise */
  public boolean isSetNewNewsMessages() {
    return this.newNewsMessages != null;
  }

  public void setNewNewsMessagesIsSet(boolean value) {
    if (!value) {
      this.newNewsMessages = null;
    }
  }

  public long getLastUpdated() {
    return this.lastUpdated;
  }

  /** Returns true if field lastUpdated is set (has been assigned a value) and false otherwise */
  public boolean isSetLastUpdated() {
    return EncodingUtils.testBit(__isset_bitfield, __LASTUPDATED_ISSET_ID);
  }

  /**
   * Sets or clears bit 0 in the isset byte and leaves the stored long untouched, so clearing and
   * then setting again brings the old value back.
   */
  public void setLastUpdatedIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LASTUPDATED_ISSET_ID, value);
  }

  public Set<Long> getAvailableNewsMessages() {
    return this.availableNewsMessages;
  }

  /** Returns true if field availableNewsMessages is set (has been assigned a value) and false otherwise */
  public boolean isSetAvailableNewsMessages() {
    return this.availableNewsMessages != null;
  }

  public void setAvailableNewsMessagesIsSet(boolean value) {
    if (!value) {
      this.availableNewsMessages = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Any object that is not a NewsResponse gives false; a NewsResponse goes to the field-by-field
    // check.
    if (that instanceof NewsResponse)
      return this.deepEquals((NewsResponse)that);
    return false;
  }

  public boolean deepEquals(NewsResponse that) {
    if (that == null)
      return false;

    // The "true &&" adds nothing. Each block below treats two absent fields as equal, one absent
    // field as unequal, and two present fields by value.
    boolean this_present_structInfo = true && this.isSetStructInfo();
    boolean that_present_structInfo = true && that.isSetStructInfo();
    if (this_present_structInfo || that_present_structInfo) {
      if (!(this_present_structInfo && that_present_structInfo))
        return false;
      if (!this.structInfo.equals(that.structInfo))
        return false;
    }

    boolean this_present_responseInfo = true && this.isSetResponseInfo();
    boolean that_present_responseInfo = true && that.isSetResponseInfo();
    if (this_present_responseInfo || that_present_responseInfo) {
      if (!(this_present_responseInfo && that_present_responseInfo))
        return false;
      if (!this.responseInfo.equals(that.responseInfo))
        return false;
    }

    boolean this_present_newNewsMessages = true && this.isSetNewNewsMessages();
    boolean that_present_newNewsMessages = true && that.isSetNewNewsMessages();
    if (this_present_newNewsMessages || that_present_newNewsMessages) {
      if (!(this_present_newNewsMessages && that_present_newNewsMessages))
        return false;
      if (!this.newNewsMessages.equals(that.newNewsMessages))
        return false;
    }

    // lastUpdated values are compared only when both are set, so two unset instances with
    // different stored longs still count as equal.
    boolean this_present_lastUpdated = true && this.isSetLastUpdated();
    boolean that_present_lastUpdated = true && that.isSetLastUpdated();
    if (this_present_lastUpdated || that_present_lastUpdated) {
      if (!(this_present_lastUpdated && that_present_lastUpdated))
        return false;
      if (this.lastUpdated != that.lastUpdated)
        return false;
    }

    boolean this_present_availableNewsMessages = true && this.isSetAvailableNewsMessages();
    boolean that_present_availableNewsMessages = true && that.isSetAvailableNewsMessages();
    if (this_present_availableNewsMessages || that_present_availableNewsMessages) {
      if (!(this_present_availableNewsMessages && that_present_availableNewsMessages))
        return false;
      if (!this.availableNewsMessages.equals(that.availableNewsMessages))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list of presence flags, each followed by its value only when present, and hashes
    // the list. An absent field adds just false, which keeps the hash in step with deepEquals.
    // Example: with only structInfo set, the list is [true, structInfo, false, false, false,
    // false].
    List<Object> list = new ArrayList<Object>();

    boolean present_structInfo = true && (isSetStructInfo());
    list.add(present_structInfo);
    if (present_structInfo)
      list.add(structInfo);

    boolean present_responseInfo = true && (isSetResponseInfo());
    list.add(present_responseInfo);
    if (present_responseInfo)
      list.add(responseInfo);

    boolean present_newNewsMessages = true && (isSetNewNewsMessages());
    list.add(present_newNewsMessages);
    if (present_newNewsMessages)
      list.add(newNewsMessages);

    boolean present_lastUpdated = true && (isSetLastUpdated());
    list.add(present_lastUpdated);
    // Autoboxed to Long, so the list hash uses the Long hash of the value.
    if (present_lastUpdated)
      list.add(lastUpdated);

    boolean present_availableNewsMessages = true && (isSetAvailableNewsMessages());
    list.add(present_availableNewsMessages);
    if (present_availableNewsMessages)
      list.add(availableNewsMessages);

    return list.hashCode();
  }

  @Override
  public int compareTo(Object other) {
    // Throws ClassCastException when other is not a NewsResponse.
    return compareTo((NewsResponse) other);
  }

  public int compareTo(NewsResponse other) {
    // Objects of different runtime classes are ordered by their class names before any field is
    // looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields are compared in id order, and for each one presence is compared first: unset sorts
    // before set because false precedes true.
    lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(other.isSetStructInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStructInfo()) {
      // Values are compared only when both sides are present, which the equal presence result just
      // above guarantees.
      lastComparison = TBaseHelper.compareTo(this.structInfo, other.structInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Example: if this object lacks responseInfo and other has it, Boolean.FALSE.compareTo(true)
    // gives -1, and -1 is returned without looking at any later field.
    lastComparison = Boolean.valueOf(isSetResponseInfo()).compareTo(other.isSetResponseInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetResponseInfo()) {
      lastComparison = TBaseHelper.compareTo(this.responseInfo, other.responseInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNewNewsMessages()).compareTo(other.isSetNewNewsMessages());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNewNewsMessages()) {
      lastComparison = TBaseHelper.compareTo(this.newNewsMessages, other.newNewsMessages);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLastUpdated()).compareTo(other.isSetLastUpdated());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastUpdated()) {
      lastComparison = TBaseHelper.compareTo(this.lastUpdated, other.lastUpdated);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAvailableNewsMessages()).compareTo(other.isSetAvailableNewsMessages());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAvailableNewsMessages()) {
      lastComparison = TBaseHelper.compareTo(this.availableNewsMessages, other.availableNewsMessages);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // The protocol reports which scheme class it uses, and a new scheme from the matching factory
    // decodes into this object. That scheme overwrites the fields it reads and leaves the others
    // as they were.
    SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Picks the encoder in the same way as read.
    SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // structInfo is printed even when null, and each optional field appears only when set.
    StringBuilder sb = new StringBuilder("TNewsResponse(");
    boolean first = true;

    sb.append("structInfo:");
    if (this.structInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.structInfo);
    }
    // Set to false after structInfo, so every optional field printed later gets a leading comma.
    first = false;
    if (isSetResponseInfo()) {
      if (!first) sb.append(", ");
      sb.append("responseInfo:");
      if (this.responseInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.responseInfo);
      }
      first = false;
    }
    if (isSetNewNewsMessages()) {
      if (!first) sb.append(", ");
      sb.append("newNewsMessages:");
      if (this.newNewsMessages == null) {
        sb.append("null");
      } else {
        sb.append(this.newNewsMessages);
      }
      first = false;
    }
    if (isSetLastUpdated()) {
      if (!first) sb.append(", ");
      sb.append("lastUpdated:");
      // Reached only when the isset bit is on, so an unset stored long is never printed.
      sb.append(this.lastUpdated);
      first = false;
    }
    if (isSetAvailableNewsMessages()) {
      if (!first) sb.append(", ");
      sb.append("availableNewsMessages:");
      if (this.availableNewsMessages == null) {
        sb.append("null");
      } else {
        sb.append(this.availableNewsMessages);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Throws if the required structInfo is missing, then asks structInfo and a present responseInfo
   * to check themselves. The two sets and lastUpdated are not checked here.
   */
  public void validate() throws TException {
    // check for required fields
    if (structInfo == null) {
      throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + toString());
    }
    // check for sub-struct validity
    if (structInfo != null) {
      structInfo.validate();
    }
    if (responseInfo != null) {
      responseInfo.validate();
    }
  }

  private static class NewsResponseStandardSchemeFactory implements SchemeFactory {
    @Override
    public NewsResponseStandardScheme getScheme() {
      return new NewsResponseStandardScheme();
    }
  }

  private static class NewsResponseStandardScheme extends StandardScheme<NewsResponse> {

    /**
     * Reads field headers until the stop type 0. A known id is decoded only when its wire type
     * matches, and a mismatched type or an unknown id is skipped, so the reader tolerates fields
     * outside this schema.
     */
    @Override
    public void read(TProtocol iprot, NewsResponse struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == 0) { // stop field
          break;
        }
        switch (schemeField.id) {
          case 1: // STRUCT_INFO
            if (schemeField.type == 12) {
              // A new object replaces any previous structInfo before it reads itself from the
              // stream.
              struct.structInfo = new StructInformation2();
              struct.structInfo.read(iprot);
              struct.setStructInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // RESPONSE_INFO
            if (schemeField.type == 12) {
              struct.responseInfo = new ResponseInformation();
              struct.responseInfo.read(iprot);
              struct.setResponseInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // NEW_NEWS_MESSAGES
            if (schemeField.type == 14) {
              {
                TSet messageSet = iprot.readSetBegin();
                // The initial capacity is twice the announced count, so 3 elements give 6. Equal
                // elements collapse, so the set can end up smaller than the count.
                struct.newNewsMessages = new HashSet<NewsMessageData>(2*messageSet.size);
                for (int i = 0; i < messageSet.size; ++i)
                {
                  NewsMessageData message;
                  message = new NewsMessageData();
                  message.read(iprot);
                  struct.newNewsMessages.add(message);
                }
                iprot.readSetEnd();
              }
              struct.setNewNewsMessagesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // LAST_UPDATED
            if (schemeField.type == 10) {
              struct.lastUpdated = iprot.readI64();
              struct.setLastUpdatedIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // AVAILABLE_NEWS_MESSAGES
            if (schemeField.type == 14) {
              {
                TSet idSet = iprot.readSetBegin();
                // Same sizing as the message set; duplicate ids collapse to one entry.
                struct.availableNewsMessages = new HashSet<Long>(2*idSet.size);
                for (int i = 0; i < idSet.size; ++i)
                {
                  long messageId;
                  messageId = iprot.readI64();
                  struct.availableNewsMessages.add(messageId);
                }
                iprot.readSetEnd();
              }
              struct.setAvailableNewsMessagesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Each field, whether decoded or skipped, is closed before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the whole struct has been read. Because read leaves unread fields as they were,
      // an object built by the constructor still holds its default structInfo when id 1 is absent
      // from the input.
      struct.validate();
    }

    /**
     * Validates first, so a missing structInfo throws before anything is written to the protocol.
     */
    @Override
    public void write(TProtocol oprot, NewsResponse struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.structInfo != null) {
        oprot.writeFieldBegin(STRUCT_INFO_FIELD_DESC);
        struct.structInfo.write(oprot);
        oprot.writeFieldEnd();
      }
      if (struct.responseInfo != null) {
        // For object fields the null check already implies presence; both guards must hold before
        // the field is written.
        if (struct.isSetResponseInfo()) {
          oprot.writeFieldBegin(RESPONSE_INFO_FIELD_DESC);
          struct.responseInfo.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.newNewsMessages != null) {
        if (struct.isSetNewNewsMessages()) {
          oprot.writeFieldBegin(NEW_NEWS_MESSAGES_FIELD_DESC);
          {
            // The set header carries the element type, struct here, and the count taken from
            // size().
            oprot.writeSetBegin(new TSet((byte) 12, struct.newNewsMessages.size()));
            for (NewsMessageData message : struct.newNewsMessages)
            {
              message.write(oprot);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // Only the isset bit decides whether lastUpdated is written; the stored value itself is not
      // checked.
      if (struct.isSetLastUpdated()) {
        oprot.writeFieldBegin(LAST_UPDATED_FIELD_DESC);
        oprot.writeI64(struct.lastUpdated);
        oprot.writeFieldEnd();
      }
      if (struct.availableNewsMessages != null) {
        if (struct.isSetAvailableNewsMessages()) {
          oprot.writeFieldBegin(AVAILABLE_NEWS_MESSAGES_FIELD_DESC);
          {
            oprot.writeSetBegin(new TSet((byte) 10, struct.availableNewsMessages.size()));
            for (long messageId : struct.availableNewsMessages)
            {
              oprot.writeI64(messageId);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // The stop marker ends the field list and is what breaks the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class NewsResponseTupleSchemeFactory implements SchemeFactory {
    @Override
    public NewsResponseTupleScheme getScheme() {
      return new NewsResponseTupleScheme();
    }
  }

  private static class NewsResponseTupleScheme extends TupleScheme<NewsResponse> {

    /**
     * Writes structInfo with no header, then a 4-bit presence mask, then only the present optional
     * values in mask order. Field ids and types are not sent, so reader and writer must share the
     * same field list and order. structInfo must be non-null, since it is written without any
     * check.
     */
    @Override
    public void write(TProtocol prot, NewsResponse struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      struct.structInfo.write(oprot);
      // Bit 0 is responseInfo, 1 is newNewsMessages, 2 is lastUpdated and 3 is
      // availableNewsMessages. Example: with responseInfo and lastUpdated set, bits 0 and 2 are on
      // and only those two values follow.
      BitSet optionals = new BitSet();
      if (struct.isSetResponseInfo()) {
        optionals.set(0);
      }
      if (struct.isSetNewNewsMessages()) {
        optionals.set(1);
      }
      if (struct.isSetLastUpdated()) {
        optionals.set(2);
      }
      if (struct.isSetAvailableNewsMessages()) {
        optionals.set(3);
      }
      oprot.writeBitSet(optionals, 4);
      if (struct.isSetResponseInfo()) {
        struct.responseInfo.write(oprot);
      }
      if (struct.isSetNewNewsMessages()) {
        {
          // Collections are written as an i32 count followed by the bare elements, with no element
          // type.
          oprot.writeI32(struct.newNewsMessages.size());
          for (NewsMessageData message : struct.newNewsMessages)
          {
            message.write(oprot);
          }
        }
      }
      if (struct.isSetLastUpdated()) {
        oprot.writeI64(struct.lastUpdated);
      }
      if (struct.isSetAvailableNewsMessages()) {
        {
          oprot.writeI32(struct.availableNewsMessages.size());
          for (long messageId : struct.availableNewsMessages)
          {
            oprot.writeI64(messageId);
          }
        }
      }
    }

    @Override
    public void read(TProtocol prot, NewsResponse struct) throws TException {
      // Mirrors write: structInfo first, then the 4-bit mask, then each flagged value in bit
      // order.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Always replaced, because the tuple encoding always carries structInfo.
      struct.structInfo = new StructInformation2();
      struct.structInfo.read(iprot);
      struct.setStructInfoIsSet(true);
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.responseInfo = new ResponseInformation();
        struct.responseInfo.read(iprot);
        struct.setResponseInfoIsSet(true);
      }
      if (incoming.get(1)) {
        {
          // The element type is set locally, since the tuple stream holds only the count.
          TSet messageSet = new TSet((byte) 12, iprot.readI32());
          struct.newNewsMessages = new HashSet<NewsMessageData>(2*messageSet.size);
          for (int i = 0; i < messageSet.size; ++i)
          {
            NewsMessageData message;
            message = new NewsMessageData();
            message.read(iprot);
            struct.newNewsMessages.add(message);
          }
        }
        struct.setNewNewsMessagesIsSet(true);
      }
      if (incoming.get(2)) {
        struct.lastUpdated = iprot.readI64();
        struct.setLastUpdatedIsSet(true);
      }
      if (incoming.get(3)) {
        {
          // As with the message set, only the count comes from the stream, and the i64 element
          // type is fixed here.
          TSet idSet = new TSet((byte) 10, iprot.readI32());
          struct.availableNewsMessages = new HashSet<Long>(2*idSet.size);
          for (int i = 0; i < idSet.size; ++i)
          {
            long messageId;
            messageId = iprot.readI64();
            struct.availableNewsMessages.add(messageId);
          }
        }
        struct.setAvailableNewsMessagesIsSet(true);
      }
    }
  }

}
