/*
 * Holds a file response message for Apache Thrift and converts it to and from a Thrift protocol.
 * The message has a required info struct, plus optional response info, content type, binary
 * content and file path. read and write look up a scheme factory by the protocol's scheme class,
 * so one object is serialized either field by field with ids and type tags (standard scheme) or as
 * a compact tuple whose optional fields are flagged in a 4-bit set. Both writers and the standard
 * reader call validate, which rejects a null structInfo. A field counts as present when it is
 * non-null, and equals, hashCode, compareTo and toString all follow that rule.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.protocol.TStruct;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File response struct: required struct info plus optional response info,
 * content type, binary content and file path.
 */
public class TFileResponse extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Struct name passed to writeStructBegin by the standard scheme.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TFileResponse");

  /**
   * Each descriptor pairs a field name with its Thrift wire type and id: type 12 is a struct, and
   * 11 is a string or binary. Ids 1 to 5 must match the case labels in the standard scheme's read.
   */
  private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte)12, (short)1);
  private static final TField RESPONSE_INFO_FIELD_DESC = new TField("responseInfo", (byte)12, (short)2);
  private static final TField CONTENT_TYPE_FIELD_DESC = new TField("contentType", (byte)11, (short)3);
  private static final TField CONTENT_FIELD_DESC = new TField("content", (byte)11, (short)4);
  private static final TField FILE_PATH_FIELD_DESC = new TField("filePath", (byte)11, (short)5);

  /**
   * Maps a protocol's scheme class to the factory that serializes this struct; it is filled once
   * by the static block below and only read afterwards.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    SCHEME_FACTORIES.put(StandardScheme.class, new TFileResponseStandardSchemeFactory());
    SCHEME_FACTORIES.put(TupleScheme.class, new TFileResponseTupleSchemeFactory());
  }

  /**
   * Presence of every field is tracked only by null-ness; there are no separate isset bits, so
   * assigning null clears a field and any non-null value counts as set.
   */
  public StructInformation2 structInfo; // required
  public ResponseInformation responseInfo; // optional
  public String contentType; // optional
  /**
   * ByteBuffer equality, used by deepEquals, compares only the remaining bytes between position
   * and limit.
   */
  public ByteBuffer content; // optional
  public String filePath; // optional

  /**
   * The fields this struct contains.
   */
  public enum Fields {
    STRUCT_INFO((short)1, "structInfo"),
    RESPONSE_INFO((short)2, "responseInfo"),
    CONTENT_TYPE((short)3, "contentType"),
    CONTENT((short)4, "content"),
    FILE_PATH((short)5, "filePath");

    /**
     * Lookup from field name to constant, built from every constant when the enum loads.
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

  /**
   * The four fields that may be absent, in the same order as bits 0 to 3 in the tuple scheme.
   */
  private static final Fields[] OPTIONALS = {Fields.RESPONSE_INFO,Fields.CONTENT_TYPE,Fields.CONTENT,Fields.FILE_PATH};
  public static final Map<Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in the declaration order of Fields; requirement byte 1 marks the
    // required field and 2 marks the optional ones.
    Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
    tmpMap.put(Fields.STRUCT_INFO, new FieldMetaData("structInfo", (byte) 1,
        new StructMetaData((byte) 12, StructInformation2.class)));
    tmpMap.put(Fields.RESPONSE_INFO, new FieldMetaData("responseInfo", (byte) 2,
        new StructMetaData((byte) 12, ResponseInformation.class)));
    tmpMap.put(Fields.CONTENT_TYPE, new FieldMetaData("contentType", (byte) 2,
        new FieldValueMetaData((byte) 11)));
    // The extra true flags this string-typed value as binary, matching the ByteBuffer field.
    tmpMap.put(Fields.CONTENT, new FieldMetaData("content", (byte) 2,
        new FieldValueMetaData((byte) 11, true)));
    tmpMap.put(Fields.FILE_PATH, new FieldMetaData("filePath", (byte) 2,
        new FieldValueMetaData((byte) 11)));
    // The map is wrapped read-only before it is published and registered for this class in
    // Thrift's global metadata registry.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(TFileResponse.class, (Map) metaDataMap);
  }

  /**
   * Fills structInfo with a fresh object set to major 1 and minor 8, so a newly built instance
   * already passes validate; callers that need it absent must clear it.
   */
  public TFileResponse() {
    this.structInfo = new StructInformation2();
    this.structInfo.setMajorVersion(1);
    this.structInfo.setMinorVersion(8);
  }

  /**
   * Returns true if the field is not null.
   */
  public boolean isSetStructInfo() {
    return this.structInfo != null;
  }

  /**
   * Clears the field when value is false.
   */
  public void setStructInfoIsSet(boolean value) {
    // Passing true does nothing here; the readers call it with true right after assigning the
    // field, where it has no further effect, and the other IsSet setters work the same way.
    if (!value) {
      this.structInfo = null;
    }
  }

  public ResponseInformation getResponseInfo() {
    return this.responseInfo;
  }

  /**
   * Returns true if the field is not null.
   */
  public boolean isSetResponseInfo() {
    return this.responseInfo != null;
  }

  /**
   * Clears the field when value is false.
   */
  public void setResponseInfoIsSet(boolean value) {
    if (!value) {
      this.responseInfo = null;
    }
  }

  /**
   * Returns true if the field is not null.
   */
  public boolean isSetContentType() {
    return this.contentType != null;
  }

  /**
   * Clears the field when value is false.
   */
  public void setContentTypeIsSet(boolean value) {
    if (!value) {
      this.contentType = null;
    }
  }

  public byte[] getContent() {
    // The getter replaces the stored buffer with whatever TBaseHelper.rightSize returns, so calling it
    // changes the field.
    setContent(TBaseHelper.rightSize(content));
    // array() returns the whole backing array, not just position to limit, so the resize above is
    // what limits the result to the content bytes.
    return content == null ? null : content.array();
  }

  public TFileResponse setContent(ByteBuffer content) {
    // Stores whatever TBaseHelper.copyBinary returns for the argument, and returns this so calls
    // can be chained.
    this.content = TBaseHelper.copyBinary(content);
    return this;
  }

  /**
   * Returns true if the field is not null.
   */
  public boolean isSetContent() {
    return this.content != null;
  }

  /**
   * Clears the field when value is false.
   */
  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }

  /**
   * Returns true if the field is not null.
   */
  public boolean isSetFilePath() {
    return this.filePath != null;
  }

  /**
   * Clears the field when value is false.
   */
  public void setFilePathIsSet(boolean value) {
    if (!value) {
      this.filePath = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // instanceof already rejects null, so null or any non-TFileResponse gives false; otherwise the
    // field-by-field check decides.
    return (that != null && that instanceof TFileResponse) ? this.deepEquals((TFileResponse)that) : false;
  }

  /**
   * Returns true if the objects are equal.
   */
  public boolean deepEquals(TFileResponse other) {
    if (other == null) {
      return false;
    }

    // Every field follows the same pattern: absent in both counts as equal, present in only one is
    // unequal, and present in both defers to the value's equals. For example, two objects with
    // equal structInfo and every other field null are equal.
    boolean this_present_structInfo = this.isSetStructInfo();
    boolean other_present_structInfo = other.isSetStructInfo();
    if (this_present_structInfo || other_present_structInfo) {
      if (!(this_present_structInfo && other_present_structInfo
          && this.structInfo.equals(other.structInfo))) {
        return false;
      }
    }

    boolean this_present_responseInfo = this.isSetResponseInfo();
    boolean other_present_responseInfo = other.isSetResponseInfo();
    if (this_present_responseInfo || other_present_responseInfo) {
      if (!(this_present_responseInfo && other_present_responseInfo
          && this.responseInfo.equals(other.responseInfo))) {
        return false;
      }
    }

    boolean this_present_contentType = this.isSetContentType();
    boolean other_present_contentType = other.isSetContentType();
    if (this_present_contentType || other_present_contentType) {
      if (!(this_present_contentType && other_present_contentType
          && this.contentType.equals(other.contentType))) {
        return false;
      }
    }

    boolean this_present_content = this.isSetContent();
    boolean other_present_content = other.isSetContent();
    if (this_present_content || other_present_content) {
      if (!(this_present_content && other_present_content
          && this.content.equals(other.content))) {
        return false;
      }
    }

    boolean this_present_filePath = this.isSetFilePath();
    boolean other_present_filePath = other.isSetFilePath();
    if (this_present_filePath || other_present_filePath) {
      if (!(this_present_filePath && other_present_filePath
          && this.filePath.equals(other.filePath))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list with a presence flag for each field, followed by the value when it is set, in
    // field order. Objects equal under deepEquals therefore give the same list and the same hash,
    // and List.hashCode combines the elements.
    List<Object> list = new ArrayList<Object>();

    boolean present_structInfo = isSetStructInfo();
    list.add(present_structInfo);
    if (present_structInfo) {
      list.add(structInfo);
    }

    boolean present_responseInfo = isSetResponseInfo();
    list.add(present_responseInfo);
    if (present_responseInfo) {
      list.add(responseInfo);
    }

    boolean present_contentType = isSetContentType();
    list.add(present_contentType);
    if (present_contentType) {
      list.add(contentType);
    }

    boolean present_content = isSetContent();
    list.add(present_content);
    if (present_content) {
      list.add(content);
    }

    boolean present_filePath = isSetFilePath();
    list.add(present_filePath);
    if (present_filePath) {
      list.add(filePath);
    }

    return list.hashCode();
  }

  @Override
  public int compareTo(Object other) {
    // The cast throws ClassCastException for any argument that is not a TFileResponse, and a null
    // argument fails inside compareToTyped.
    return compareToTyped((TFileResponse) other);
  }

  public int compareToTyped(TFileResponse other) {
    int lastComparison = 0;

    // Different runtime classes, such as a subclass, are ordered by class name alone.
    if (!getClass().equals(other.getClass())) {
      lastComparison = getClass().getName().compareTo(other.getClass().getName());
    } else {
      // Fields are compared in id order. For each one, Boolean comparison puts an unset field
      // before a set one, and values are compared only when both are set. For example, if this has
      // responseInfo null and other has it set, the result is negative whatever the later fields
      // hold.
      lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(other.isSetStructInfo());
      if (lastComparison == 0) {
        if (isSetStructInfo()) {
          lastComparison = TBaseHelper.compareTo(this.structInfo, other.structInfo);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }
      } else {
        return lastComparison;
      }
      lastComparison = Boolean.valueOf(isSetResponseInfo()).compareTo(other.isSetResponseInfo());
      if (lastComparison == 0) {
        if (isSetResponseInfo()) {
          lastComparison = TBaseHelper.compareTo(this.responseInfo, other.responseInfo);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }
      } else {
        return lastComparison;
      }
      lastComparison = Boolean.valueOf(isSetContentType()).compareTo(other.isSetContentType());
      if (lastComparison == 0) {
        if (isSetContentType()) {
          lastComparison = TBaseHelper.compareTo(this.contentType, other.contentType);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }
      } else {
        return lastComparison;
      }
      lastComparison = Boolean.valueOf(isSetContent()).compareTo(other.isSetContent());
      if (lastComparison == 0) {
        if (isSetContent()) {
          lastComparison = TBaseHelper.compareTo(this.content, other.content);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }
      } else {
        return lastComparison;
      }
      lastComparison = Boolean.valueOf(isSetFilePath()).compareTo(other.isSetFilePath());
      if (lastComparison == 0) {
        if (isSetFilePath()) {
          lastComparison = TBaseHelper.compareTo(this.filePath, other.filePath);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }
      } else {
        return lastComparison;
      }
    }
    // Reaching here means every field tied, so the result is 0, or it is the class-name result
    // from the first branch.
    return lastComparison;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // The scheme is looked up by the class iprot.getScheme() returns. A class other than StandardScheme or
    // TupleScheme finds no factory, and the call fails with NullPointerException.
    SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Same lookup as read: the protocol's scheme class picks the standard or the tuple serializer.
    SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TFileResponse(");

    sb.append("structInfo:");
    // structInfo is always printed, null or not, while each optional field appears, after a comma,
    // only when it is set.
    if (this.structInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.structInfo);
    }
    if (isSetResponseInfo()) {
      sb.append(", ");
      sb.append("responseInfo:");
      if (this.responseInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.responseInfo);
      }
    }
    if (isSetContentType()) {
      sb.append(", ");
      sb.append("contentType:");
      if (this.contentType == null) {
        sb.append("null");
      } else {
        sb.append(this.contentType);
      }
    }
    if (isSetContent()) {
      sb.append(", ");
      sb.append("content:");
      if (this.content == null) {
        sb.append("null");
      } else {
        // Binary content is rendered through TBaseHelper instead of appending the ByteBuffer
        // object itself.
        TBaseHelper.toString(this.content, sb);
      }
    }
    if (isSetFilePath()) {
      sb.append(", ");
      sb.append("filePath:");
      if (this.filePath == null) {
        sb.append("null");
      } else {
        sb.append(this.filePath);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // Only structInfo is required; a null one throws TProtocolException whose message includes the
    // struct's text.
    if (structInfo == null) {
      throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + toString());
    }

    // Nested validation runs only for the two struct-typed fields, and only when they are present;
    // strings and binary get no check.
    if (structInfo != null) {
      structInfo.validate();
    }
    if (responseInfo != null) {
      responseInfo.validate();
    }
  }

  /**
   * Both factories hand out a new scheme object on every getScheme call.
   */
  private static class TFileResponseStandardSchemeFactory implements SchemeFactory {

    @Override
    public IScheme getScheme() {
      return createScheme();
    }

    public TFileResponseStandardScheme createScheme() {
      return new TFileResponseStandardScheme();
    }
  }

  private static class TFileResponseStandardScheme extends StandardScheme<TFileResponse> {

    @Override
    public void read(TProtocol iprot, TFileResponse struct) throws TException {
      TField schemeField;
      // Reads fields in whatever order they arrive until the stop marker, with each field id
      // choosing the target. A known id with the wrong wire type, or an unknown id, is skipped, so
      // extra fields don't break decoding.
      iprot.readStructBegin();
      while (true) {
        schemeField = iprot.readFieldBegin();
        // a field of type 0 marks the end of the struct
        if (schemeField.type == 0) {
          break;
        }
        switch (schemeField.id) {
          case 1: // STRUCT_INFO
            if (schemeField.type == 12) {
              // A fresh struct replaces any existing value before it is read into.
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
          case 3: // CONTENT_TYPE
            if (schemeField.type == 11) {
              struct.contentType = iprot.readString();
              struct.setContentTypeIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // CONTENT
            if (schemeField.type == 11) {
              struct.content = iprot.readBinary();
              struct.setContentIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // FILE_PATH
            if (schemeField.type == 11) {
              struct.filePath = iprot.readString();
              struct.setFilePathIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Validation runs after all fields are read. On an instance from the no-arg constructor,
      // structInfo is already non-null, so input that lacks field 1 still passes.
      struct.validate();
    }

    @Override
    public void write(TProtocol oprot, TFileResponse struct) throws TException {
      // Validating first means a missing structInfo throws before any bytes reach the protocol.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Each field is written only when non-null, in id order, so absent optional fields take no
      // space on the wire.
      if (struct.structInfo != null) {
        oprot.writeFieldBegin(STRUCT_INFO_FIELD_DESC);
        struct.structInfo.write(oprot);
        oprot.writeFieldEnd();
      }
      if (struct.responseInfo != null) {
        if (struct.isSetResponseInfo()) {
          oprot.writeFieldBegin(RESPONSE_INFO_FIELD_DESC);
          struct.responseInfo.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.contentType != null) {
        if (struct.isSetContentType()) {
          oprot.writeFieldBegin(CONTENT_TYPE_FIELD_DESC);
          oprot.writeString(struct.contentType);
          oprot.writeFieldEnd();
        }
      }
      if (struct.content != null) {
        if (struct.isSetContent()) {
          oprot.writeFieldBegin(CONTENT_FIELD_DESC);
          oprot.writeBinary(struct.content);
          oprot.writeFieldEnd();
        }
      }
      if (struct.filePath != null) {
        if (struct.isSetFilePath()) {
          oprot.writeFieldBegin(FILE_PATH_FIELD_DESC);
          oprot.writeString(struct.filePath);
          oprot.writeFieldEnd();
        }
      }
      // The stop marker ends the struct; it is the field of type 0 that the standard reader stops
      // on.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class TFileResponseTupleSchemeFactory implements SchemeFactory {

    @Override
    public IScheme getScheme() {
      return createScheme();
    }

    public TFileResponseTupleScheme createScheme() {
      return new TFileResponseTupleScheme();
    }
  }

  private static class TFileResponseTupleScheme extends TupleScheme<TFileResponse> {

    @Override
    public void write(TProtocol prot, TFileResponse struct) throws TException {
      // The cast throws ClassCastException if prot is not a TTupleProtocol.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // The tuple layout has no field ids or types. structInfo comes first, then a 4-bit presence
      // set, then each present optional value in bit order, so reader and writer must keep exactly
      // this order.
      struct.structInfo.write(oprot);
      // Bit 0 is responseInfo, 1 contentType, 2 content and 3 filePath; for example, a response
      // with only content and filePath set writes bits 2 and 3.
      BitSet optionals = new BitSet();
      if (struct.isSetResponseInfo()) {
        optionals.set(0);
      }
      if (struct.isSetContentType()) {
        optionals.set(1);
      }
      if (struct.isSetContent()) {
        optionals.set(2);
      }
      if (struct.isSetFilePath()) {
        optionals.set(3);
      }
      oprot.writeBitSet(optionals, 4);
      if (struct.isSetResponseInfo()) {
        struct.responseInfo.write(oprot);
      }
      if (struct.isSetContentType()) {
        oprot.writeString(struct.contentType);
      }
      if (struct.isSetContent()) {
        oprot.writeBinary(struct.content);
      }
      if (struct.isSetFilePath()) {
        oprot.writeString(struct.filePath);
      }
    }

    @Override
    public void read(TProtocol prot, TFileResponse struct) throws TException {
      // Unlike the standard reader, this path does not call validate after reading.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // structInfo is read first because the writer puts it before the bit set; in this layout it
      // is always present.
      struct.structInfo = new StructInformation2();
      struct.structInfo.read(iprot);
      struct.setStructInfoIsSet(true);
      // Reads exactly the 4 bits the writer wrote, then each flagged value in the same order.
      // Fields whose bit is clear keep whatever value the struct already had.
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.responseInfo = new ResponseInformation();
        struct.responseInfo.read(iprot);
        struct.setResponseInfoIsSet(true);
      }
      if (incoming.get(1)) {
        struct.contentType = iprot.readString();
        struct.setContentTypeIsSet(true);
      }
      if (incoming.get(2)) {
        struct.content = iprot.readBinary();
        struct.setContentIsSet(true);
      }
      if (incoming.get(3)) {
        struct.filePath = iprot.readString();
        struct.setFilePathIsSet(true);
      }
    }
  }

}
