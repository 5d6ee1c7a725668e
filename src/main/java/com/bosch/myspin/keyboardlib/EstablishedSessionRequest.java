/*
 * Represents a Thrift struct with one required nested struct, `structInfo`, and three optional
 * fields. It converts them to and from a Thrift protocol through one of two registered schemes.
 * The standard scheme writes tagged fields that can be read in any order. The tuple scheme writes
 * `structInfo`, then a 3-bit presence mask, then only the optional fields that are present. A
 * field counts as present exactly when its reference is non-null. The constructor pre-fills
 * `structInfo` with version 1.0, and `validate()` requires `structInfo` before every standard
 * write and after every standard read.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EstablishedSessionRequest extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Struct name passed to `writeStructBegin`; `toString` prints the same name as a literal.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TEstablishedSessionRequest");
  
  /**
   * Type byte 12 is the Thrift STRUCT type and 11 is STRING; the ids 1 to 4 are the ones matched
   * by the `switch` in the standard `read`.
   */
  private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte)12, (short)1);
  private static final TField REQUEST_INFO_FIELD_DESC = new TField("requestInfo", (byte)12, (short)2);
  
  private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", (byte)11, (short)3);
  private static final TField META_DATA_FIELD_DESC = new TField("metaData", (byte)12, (short)4);
  
  /**
   * Maps the scheme class reported by a protocol's `getScheme()` to a factory; `read` and `write`
   * look up their scheme here, and only the standard and tuple schemes are registered.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  public StructInformation structInfo;
  public RequestInformation requestInfo;
  public String sessionId;
  public MetaData metaData;
  /**
   * Assigned once in the static block at the end of the class.
   */
  public static final Map<EstablishedSessionRequestField, FieldMetaData> metaDataMap;
  
  static
  {
    schemes.put(StandardScheme.class, new EstablishedSessionRequestStandardSchemeFactory());
    schemes.put(TupleScheme.class, new EstablishedSessionRequestTupleSchemeFactory());
  }
  
  /**
   * Lists the optional fields in the same order as the bit positions used by the tuple scheme: 0
   * `requestInfo`, 1 `sessionId`, 2 `metaData`.
   */
  private static final EstablishedSessionRequestField[] optionals = { EstablishedSessionRequestField.REQUEST_INFO, EstablishedSessionRequestField.SESSION_ID, EstablishedSessionRequestField.META_DATA };
  
  /**
   * Each constant pairs a Thrift field id with its field name; the constants key `metaDataMap`.
   */
  public enum EstablishedSessionRequestField
  {
    STRUCT_INFO((short)1, "structInfo"), 
    REQUEST_INFO((short)2, "requestInfo"), 
    SESSION_ID((short)3, "sessionId"), 
    META_DATA((short)4, "metaData");
    
    /**
     * Name-to-constant index, filled once when the enum class initialises.
     */
    private static final Map<String, EstablishedSessionRequestField> byName = new HashMap();
    private final short thriftId;
    private final String fieldName;
    
    static
    {
      for (EstablishedSessionRequestField field : EnumSet.allOf(EstablishedSessionRequestField.class)) {
        byName.put(field.getFieldName(), field);
      }
    }
    
    private EstablishedSessionRequestField(short thriftId, String fieldName)
    {
      this.thriftId = thriftId;
      this.fieldName = fieldName;
    }
    
    public String getFieldName()
    {
      return fieldName;
    }
  }
  
  private static class EstablishedSessionRequestStandardSchemeFactory
    implements SchemeFactory
  {
    private EstablishedSessionRequestStandardSchemeFactory() {}
    
    public EstablishedSessionRequest.EstablishedSessionRequestStandardScheme getScheme()
    {
      return new EstablishedSessionRequest.EstablishedSessionRequestStandardScheme();
    }
  }
  
  private static class EstablishedSessionRequestStandardScheme extends StandardScheme<EstablishedSessionRequest> {
    private EstablishedSessionRequestStandardScheme() {}
    
    /**
     * Reads field headers until the STOP marker. Known ids with the expected type are decoded; an
     * unknown id or a wrong type is skipped with `TProtocolUtil.skip`, so input carrying extra
     * fields still parses. Fields that are absent from the input keep whatever value the target
     * already had.
     */
    public void read(TProtocol iprot, EstablishedSessionRequest struct) throws TException {
      iprot.readStructBegin();
      for (;;)
      {
        TField schemeField = iprot.readFieldBegin();
        // Type 0 is the Thrift STOP marker that ends the field list.
        if (schemeField.type == 0) {
          break;
        }
        switch (schemeField.id)
        {
        case 1: 
          if (schemeField.type == 12)
          {
            // A fresh instance replaces the one the constructor pre-filled, so values decoded from
            // the input overwrite the 1.0 default.
            struct.structInfo = new StructInformation();
            struct.structInfo.read(iprot);
            struct.setStructInfoIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: 
          if (schemeField.type == 12)
          {
            struct.requestInfo = new RequestInformation();
            struct.requestInfo.read(iprot);
            struct.setRequestInfoIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3: 
          if (schemeField.type == 11)
          {
            struct.sessionId = iprot.readString();
            struct.setSessionIdIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4: 
          if (schemeField.type == 12)
          {
            struct.metaData = new MetaData();
            struct.metaData.read(iprot);
            struct.setMetaDataIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default: 
          TProtocolUtil.skip(iprot, schemeField.type);
        }
        
        
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      
      // Decoding may succeed without field 1 present, so the required-field check runs only after
      // the whole struct has been read.
      struct.validate();
    }
    
    public void write(TProtocol oprot, EstablishedSessionRequest struct)
      throws TException
    {
      // Validation runs before `writeStructBegin`, so a struct lacking `structInfo` throws before
      // any bytes reach the protocol.
      struct.validate();
      
      oprot.writeStructBegin(EstablishedSessionRequest.STRUCT_DESC);
      if (struct.structInfo != null)
      {
        oprot.writeFieldBegin(EstablishedSessionRequest.STRUCT_INFO_FIELD_DESC);
        struct.structInfo.write(oprot);
        oprot.writeFieldEnd();
      }
      // Because `isSetRequestInfo` is itself a null check, this condition reduces to a single
      // non-null test; the same holds for the next two fields.
      if ((struct.requestInfo != null) && (struct.isSetRequestInfo()))
      {
        oprot.writeFieldBegin(EstablishedSessionRequest.REQUEST_INFO_FIELD_DESC);
        struct.requestInfo.write(oprot);
        oprot.writeFieldEnd();
      }
      if ((struct.sessionId != null) && (struct.isSetSessionId()))
      {
        oprot.writeFieldBegin(EstablishedSessionRequest.SESSION_ID_FIELD_DESC);
        oprot.writeString(struct.sessionId);
        oprot.writeFieldEnd();
      }
      if ((struct.metaData != null) && (struct.isSetMetaData()))
      {
        oprot.writeFieldBegin(EstablishedSessionRequest.META_DATA_FIELD_DESC);
        struct.metaData.write(oprot);
        oprot.writeFieldEnd();
      }
      // The STOP marker lets the reader's loop end; without it the standard `read` would keep
      // consuming field headers.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  
  private static class EstablishedSessionRequestTupleSchemeFactory implements SchemeFactory
  {
    private EstablishedSessionRequestTupleSchemeFactory() {}
    
    public EstablishedSessionRequest.EstablishedSessionRequestTupleScheme getScheme()
    {
      return new EstablishedSessionRequest.EstablishedSessionRequestTupleScheme();
    }
  }
  
  /**
   * Writes no field headers or ids, so reader and writer must agree exactly on field order and on
   * the meaning of each mask bit.
   */
  private static class EstablishedSessionRequestTupleScheme extends TupleScheme<EstablishedSessionRequest> {

    @Override
    public void write(TProtocol prot, EstablishedSessionRequest struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // `structInfo` is written first and unconditionally, with no `validate()` call in this
      // scheme, so the caller must ensure it is non-null.
      struct.structInfo.write(oprot);
      // bits 0..2: requestInfo, sessionId and metaData present
      BitSet optionals = new BitSet();
      if (struct.isSetRequestInfo()) {
        optionals.set(0);
      }
      if (struct.isSetSessionId()) {
        optionals.set(1);
      }
      if (struct.isSetMetaData()) {
        optionals.set(2);
      }
      // Example: with `requestInfo` and `metaData` set but `sessionId` null, bits 0 and 2 are set.
      // The 3-bit mask is binary 101, and only those two values follow it, in bit order.
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetRequestInfo()) {
        struct.requestInfo.write(oprot);
      }
      if (struct.isSetSessionId()) {
        oprot.writeString(struct.sessionId);
      }
      if (struct.isSetMetaData()) {
        struct.metaData.write(oprot);
      }
    }

    @Override
    public void read(TProtocol prot, EstablishedSessionRequest struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads in the same order as `write`: `structInfo`, then the mask, then each optional value
      // whose bit is set.
      struct.structInfo = new StructInformation();
      struct.structInfo.read(iprot);
      struct.setStructInfoIsSet(true);
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        struct.requestInfo = new RequestInformation();
        struct.requestInfo.read(iprot);
        struct.setRequestInfoIsSet(true);
      }
      if (incoming.get(1)) {
        struct.sessionId = iprot.readString();
        struct.setSessionIdIsSet(true);
      }
      if (incoming.get(2)) {
        struct.metaData = new MetaData();
        struct.metaData.read(iprot);
        struct.setMetaDataIsSet(true);
      }
    }
  }
  
  
  /**
   * Pre-filling `structInfo` with major 1 and minor 0 lets a freshly built request pass
   * `validate()` without the caller setting it.
   */
  public EstablishedSessionRequest() {
    this.structInfo = new StructInformation();
    this.structInfo.setMajorVersion(1);
    this.structInfo.setMinorVersion(0);
  }
  

  public boolean isSetStructInfo()
  {
    return structInfo != null;
  }
  
  /**
   * Passing `true` does nothing. Presence comes only from a non-null reference, so the schemes
   * assign the field before calling this.
   */
  public void setStructInfoIsSet(boolean value)
  {
    if (!value) {
      structInfo = null;
    }
  }
  
  public boolean isSetRequestInfo()
  {
    return requestInfo != null;
  }
  
  public void setRequestInfoIsSet(boolean value)
  {
    if (!value) {
      requestInfo = null;
    }
  }
  
  /**
   * Returns this instance so setters can be chained; passing null marks the field absent.
   */
  public EstablishedSessionRequest setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
    return this;
  }
  
  public boolean isSetSessionId()
  {
    return sessionId != null;
  }
  
  public void setSessionIdIsSet(boolean value)
  {
    if (!value) {
      sessionId = null;
    }
  }
  
  public EstablishedSessionRequest setMetaData(MetaData metaData)
  {
    this.metaData = metaData;
    return this;
  }
  
  public boolean isSetMetaData()
  {
    return metaData != null;
  }
  
  public void setMetaDataIsSet(boolean value)
  {
    if (!value) {
      metaData = null;
    }
  }
  
  /**
   * Non-null instances of this class are handed to `isEqualTo`; anything else is unequal.
   */
  public boolean equals(Object that)
  {
    if ((that == null) || (!(that instanceof EstablishedSessionRequest))) {
      return false;
    }
    return isEqualTo((EstablishedSessionRequest)that);
  }
  
  /**
   * Walks the fields in declaration order and returns false at the first difference. For each
   * field, both absent counts as equal, exactly one absent as unequal, and both present defers to
   * the field's own `equals`.
   */
  public boolean isEqualTo(EstablishedSessionRequest that)
  {
    if (that == null) {
      return false;
    }
    
    boolean this_present_structInfo = isSetStructInfo();
    boolean that_present_structInfo = that.isSetStructInfo();
    if ((this_present_structInfo) || (that_present_structInfo))
    {
      if ((!this_present_structInfo) || (!that_present_structInfo)) {
        return false;
      }
      if (!structInfo.equals(that.structInfo)) {
        return false;
      }
    }
    boolean this_present_requestInfo = isSetRequestInfo();
    boolean that_present_requestInfo = that.isSetRequestInfo();
    if ((this_present_requestInfo) || (that_present_requestInfo))
    {
      if ((!this_present_requestInfo) || (!that_present_requestInfo)) {
        return false;
      }
      if (!requestInfo.equals(that.requestInfo)) {
        return false;
      }
    }
    boolean this_present_sessionId = isSetSessionId();
    boolean that_present_sessionId = that.isSetSessionId();
    if ((this_present_sessionId) || (that_present_sessionId))
    {
      if ((!this_present_sessionId) || (!that_present_sessionId)) {
        return false;
      }
      if (!sessionId.equals(that.sessionId)) {
        return false;
      }
    }
    boolean this_present_metaData = isSetMetaData();
    boolean that_present_metaData = that.isSetMetaData();
    if ((this_present_metaData) || (that_present_metaData))
    {
      if ((!this_present_metaData) || (!that_present_metaData)) {
        return false;
      }
      if (!metaData.equals(that.metaData)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Adds a presence flag per field and the value only when present. Absent fields therefore
   * contribute just `false`, which matches `isEqualTo` treating two absent fields as equal.
   */
  public int hashCode()
  {
    List<Object> list = new ArrayList();
    
    boolean present_structInfo = isSetStructInfo();
    list.add(Boolean.valueOf(present_structInfo));
    if (present_structInfo) {
      list.add(structInfo);
    }
    boolean present_requestInfo = isSetRequestInfo();
    list.add(Boolean.valueOf(present_requestInfo));
    if (present_requestInfo) {
      list.add(requestInfo);
    }
    boolean present_sessionId = isSetSessionId();
    list.add(Boolean.valueOf(present_sessionId));
    if (present_sessionId) {
      list.add(sessionId);
    }
    boolean present_metaData = isSetMetaData();
    list.add(Boolean.valueOf(present_metaData));
    if (present_metaData)
      list.add(metaData);
    return list.hashCode();
  }
  
  /**
   * Casts without a type check, so a non-`EstablishedSessionRequest` argument raises
   * `ClassCastException`.
   */
  public int compareTo(Object other) {
  
      return compareTo((EstablishedSessionRequest) other);
  
  }

  
  /**
   * Orders by class name when runtime classes differ, and otherwise field by field in declaration
   * order. Each field compares presence first; because `Boolean` false sorts before true, an
   * absent field comes first. Only when both sides have the field does it compare the values
   * through `TBaseHelper`. Example: if `structInfo` and `requestInfo` tie and only the other side
   * has a `sessionId`, the result is negative.
   */
  public int compareTo(EstablishedSessionRequest other)
  {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    
    int lastComparison = 0;
    
    lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(Boolean.valueOf(other.isSetStructInfo()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStructInfo())
    {
      lastComparison = TBaseHelper.compareTo(structInfo, other.structInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRequestInfo()).compareTo(Boolean.valueOf(other.isSetRequestInfo()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRequestInfo())
    {
      lastComparison = TBaseHelper.compareTo(requestInfo, other.requestInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSessionId()).compareTo(Boolean.valueOf(other.isSetSessionId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSessionId())
    {
      lastComparison = TBaseHelper.compareTo(sessionId, other.sessionId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMetaData()).compareTo(Boolean.valueOf(other.isSetMetaData()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMetaData())
    {
      lastComparison = TBaseHelper.compareTo(metaData, other.metaData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }
  
  /**
   * Picks the standard or tuple scheme from the protocol's scheme class and decodes into this
   * instance.
   */
  public void read(TProtocol iprot) throws TException
  {
    ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
  }
  
  /**
   * Uses the same scheme lookup as `read`; the standard path validates before writing.
   */
  public void write(TProtocol oprot) throws TException
  {
    ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
  }
  
  /**
   * Always prints `structInfo`, even when null, but prints each optional field only when set.
   * Example: `TEstablishedSessionRequest(structInfo:..., sessionId:abc)` when only `sessionId` is
   * also set.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("TEstablishedSessionRequest(");
    
    sb.append("structInfo:");
    if (structInfo == null) {
      sb.append("null");
    } else {
      sb.append(structInfo);
    }
    if (isSetRequestInfo())
    {
      sb.append(", ");
      sb.append("requestInfo:");
      if (requestInfo == null) {
        sb.append("null");
      } else {
        sb.append(requestInfo);
      }
    }
    if (isSetSessionId())
    {
      sb.append(", ");
      sb.append("sessionId:");
      if (sessionId == null) {
        sb.append("null");
      } else {
        sb.append(sessionId);
      }
    }
    if (isSetMetaData())
    {
      sb.append(", ");
      sb.append("metaData:");
      if (metaData == null) {
        sb.append("null");
      } else {
        sb.append(metaData);
      }
    }
    sb.append(")");
    return sb.toString();
  }
  
  /**
   * Only `structInfo` is required; each present nested struct is validated in turn, and
   * `sessionId` is a plain string with nothing further to check.
   */
  public void validate() throws TException
  {
    if (structInfo == null) {
      throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + toString());
    }
    
    
    if (structInfo != null) {
      structInfo.validate();
    }
    if (requestInfo != null) {
      requestInfo.validate();
    }
    if (metaData != null) {
      metaData.validate();
    }
  }
  
  /**
   * Builds field metadata in which requirement byte 1 is Thrift REQUIRED and 2 is OPTIONAL, with
   * type bytes 12 for STRUCT and 11 for STRING. It then registers the map globally for this class
   * through `FieldMetaData.addStructMetaDataMap`.
   */
  static
  {
    Map<EstablishedSessionRequestField, FieldMetaData> tmpMap = new EnumMap(EstablishedSessionRequestField.class);
    tmpMap.put(EstablishedSessionRequestField.STRUCT_INFO, new FieldMetaData("structInfo", (byte)1, new StructMetaData((byte)12, StructInformation.class)));
    
    tmpMap.put(EstablishedSessionRequestField.REQUEST_INFO, new FieldMetaData("requestInfo", (byte)2, new StructMetaData((byte)12, RequestInformation.class)));
    
    tmpMap.put(EstablishedSessionRequestField.SESSION_ID, new FieldMetaData("sessionId", (byte)2, new FieldValueMetaData((byte)11)));
    
    tmpMap.put(EstablishedSessionRequestField.META_DATA, new FieldMetaData("metaData", (byte)2, new StructMetaData((byte)12, MetaData.class)));
    
    // Wrapped as unmodifiable so the published metadata cannot be altered after class
    // initialisation.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(EstablishedSessionRequest.class, (Map) metaDataMap);
  }
}
