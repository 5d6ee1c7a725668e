/*
 * Defines a Thrift message that carries a whitelist response: a required version header
 * (structInfo) plus seven optional fields (response info, sets of updated apps, region lists and
 * categories, a 64-bit lastUpdated stamp, a whitelist name and a customer string). Reference
 * fields count as present when they are non-null, while lastUpdated keeps its presence in a bit of
 * fieldSetFlags. equals, hashCode, compareFields and toString all go through the same presence
 * checks, so an absent field never contributes its value. Serialization goes through read and
 * write, which pick either the field-tagged standard scheme or the compact tuple scheme by the
 * protocol's scheme class, and both sides call validate.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TTupleProtocol;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mutable message object whose fields are public, so callers can assign them directly. A direct
 * assignment to lastUpdated does not mark it present; only setLastUpdated or setLastUpdatedIsSet
 * does.
 */
public class WhitelistResponse extends ThriftStruct implements SerializableMessage, Serializable, Cloneable, Comparable {
  /**
   * Struct name passed to writeStructBegin by the standard scheme; it matches the name toString
   * prints.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TWhitelistResponse");

  /**
   * Each descriptor holds the wire name, the Thrift type code and the field id. The codes are
   * Thrift's: 12 struct, 14 set, 10 i64, 11 string. They must agree with the type checks in the
   * standard reader, or matching fields would be skipped as mismatched.
   */
  private static final TField STRUCT_INFO_DESC = new TField("structInfo", (byte)12, (short)1);
  private static final TField RESPONSE_INFO_DESC = new TField("responseInfo", (byte)12, (short)2);
  private static final TField UPDATED_APPS_DESC = new TField("updatedApps", (byte)14, (short)3);
  private static final TField REGION_LISTS_DESC = new TField("regionLists", (byte)14, (short)4);
  private static final TField LAST_UPDATED_DESC = new TField("lastUpdated", (byte)10, (short)5);
  private static final TField CATEGORIES_DESC = new TField("categories", (byte)14, (short)6);
  private static final TField WHITELIST_NAME_DESC = new TField("whitelistName", (byte)11, (short)7);
  private static final TField CUSTOMER_DESC = new TField("customer", (byte)11, (short)8);

  /**
   * Only two scheme classes are registered. read and write look up the factory by the scheme class
   * the protocol reports and build a new scheme object on every call.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    SCHEME_FACTORIES.put(StandardScheme.class, new WhitelistResponseStandardSchemeFactory());
    SCHEME_FACTORIES.put(TupleScheme.class, new WhitelistResponseTupleSchemeFactory());
  }

  /**
   * The reference fields below are present exactly when non-null. structInfo is the only required
   * one and is filled with a default by the no-argument constructor.
   */
  public StructInformation2 structInfo;
  public ResponseInformation responseInfo;
  public Set<WhitelistApp> updatedApps;
  public Set<TRegionList> regionLists;
  /**
   * A primitive cannot be null, so a value of 0 says nothing about presence; bit 0 of
   * fieldSetFlags records whether this field was set.
   */
  public long lastUpdated;
  public Set<TAppCategory> categories;
  public String whitelistName;
  public String customer;

  /**
   * Enumerates the eight wire fields with their Thrift ids (1 to 8) and names, in the same order
   * as the descriptors and the standard reader's switch cases.
   */
  public enum Field {
    STRUCT_INFO((short)1, "structInfo"),
    RESPONSE_INFO((short)2, "responseInfo"),
    UPDATED_APPS((short)3, "updatedApps"),
    REGION_LISTS((short)4, "regionLists"),
    LAST_UPDATED((short)5, "lastUpdated"),
    CATEGORIES((short)6, "categories"),
    WHITELIST_NAME((short)7, "whitelistName"),
    CUSTOMER((short)8, "customer");

    /**
     * Lookup from wire name to constant, filled once from every constant when the enum is
     * initialized.
     */
    private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();

    static {
      for (Field field : EnumSet.allOf(Field.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    private final short THRIFT_ID;
    private final String FIELD_NAME;

    Field(short thriftId, String fieldName) {
      THRIFT_ID = thriftId;
      FIELD_NAME = fieldName;
    }

    public String getFieldName() {
      return FIELD_NAME;
    }
  }

  /**
   * The seven optional fields in id order. This is also the bit order the tuple scheme uses, from
   * responseInfo at bit 0 to customer at bit 6.
   */
  private static final Field[] OPTIONAL_FIELDS = new Field[] { Field.RESPONSE_INFO, Field.UPDATED_APPS, Field.REGION_LISTS, Field.LAST_UPDATED, Field.CATEGORIES, Field.WHITELIST_NAME, Field.CUSTOMER};

  /**
   * Presence bits for primitive fields. Only bit 0, for lastUpdated, is used. The copy constructor
   * copies it wholesale.
   */
  private byte fieldSetFlags = 0;
  public static final Map<Field, FieldMetaData> METADATA_MAP;
  static {
    // Requirement byte 1 marks structInfo as required and 2 marks the rest as optional. The value
    // metadata repeats the same type codes as the field descriptors, with set entries naming their
    // element struct class.
    Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
    tmpMap.put(Field.STRUCT_INFO, new FieldMetaData("structInfo", (byte)1, new StructMetaData((byte)12, StructInformation2.class)));
    tmpMap.put(Field.RESPONSE_INFO, new FieldMetaData("responseInfo", (byte)2, new StructMetaData((byte)12, ResponseInformation.class)));
    tmpMap.put(Field.UPDATED_APPS, new FieldMetaData("updatedApps", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, WhitelistApp.class))));
    tmpMap.put(Field.REGION_LISTS, new FieldMetaData("regionLists", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, TRegionList.class))));
    tmpMap.put(Field.LAST_UPDATED, new FieldMetaData("lastUpdated", (byte)2, new FieldValueMetaData((byte)10)));
    tmpMap.put(Field.CATEGORIES, new FieldMetaData("categories", (byte)2, new SetMetaData((byte)14, new StructMetaData((byte)12, TAppCategory.class))));
    tmpMap.put(Field.WHITELIST_NAME, new FieldMetaData("whitelistName", (byte)2, new FieldValueMetaData((byte)11)));
    tmpMap.put(Field.CUSTOMER, new FieldMetaData("customer", (byte)2, new FieldValueMetaData((byte)11)));
    METADATA_MAP = Collections.unmodifiableMap(tmpMap);
    // The map is registered globally under this class so Thrift's metadata lookups can find it.
    // Because it is wrapped unmodifiable first, callers cannot change it.
    FieldMetaData.addStructMetaDataMap(WhitelistResponse.class, (Map) METADATA_MAP);
  }

  /**
   * Raw Comparable entry point. Any argument that is not a WhitelistResponse fails the cast with
   * ClassCastException before any field is compared.
   */
  public int compareTo(Object other) {

    return compareTo((WhitelistResponse) other);

  }


  
  public int compareTo(WhitelistResponse other) {
    return compareFields(other);
  }

  /**
   * Starts every instance with a fresh header stamped major version 1, minor version 8, so the
   * required field is present before anything else is set. All other fields start absent.
   */
  public WhitelistResponse() {
    this.structInfo = new StructInformation2();
    this.structInfo.setMinorVersion(8);
    this.structInfo.setMajorVersion(1);
  }

  /**
   * The header built by this() is replaced. Passing null leaves the required field absent, so
   * validate, and therefore both write paths, will throw until it is set.
   */
  public WhitelistResponse(StructInformation2 structInfo) {
    this();
    this.structInfo = structInfo;
  }

  /**
   * Deep copy. Struct values and set elements are rebuilt through their own copy constructors, so
   * changing the copy's nested objects does not affect the source.
   */
  public WhitelistResponse(WhitelistResponse other) {
    // Copying the flag byte first carries over lastUpdated's presence, which has no null test to
    // reproduce it.
    this.fieldSetFlags = other.fieldSetFlags;
    if (other.isSetStructInfo()) {
      this.structInfo = new StructInformation2(other.structInfo);
    }
    if (other.isSetResponseInfo()) {
      this.responseInfo = new ResponseInformation(other.responseInfo);
    }
    if (other.isSetUpdatedApps()) {
      // A fresh HashSet sized to the source's element count receives a copy of each element. If
      // two copied elements are equal they are stored once, so the copy can end up smaller.
      Set<WhitelistApp> __this__updatedApps = new HashSet<WhitelistApp>(other.updatedApps.size());
      for(WhitelistApp other_element : other.updatedApps) {
        __this__updatedApps.add(new WhitelistApp(other_element));
      }
      this.updatedApps = __this__updatedApps;
    }
    if (other.isSetRegionLists()) {
      Set<TRegionList> __this__regionLists = new HashSet<TRegionList>(other.regionLists.size());
      for(TRegionList other_element : other.regionLists) {
        __this__regionLists.add(new TRegionList(other_element));
      }
      this.regionLists = __this__regionLists;
    }
    // Copied whether or not it is set; the flag bits copied above decide whether the value counts.
    this.lastUpdated = other.lastUpdated;
    if (other.isSetCategories()) {
      Set<TAppCategory> __this__categories = new HashSet<TAppCategory>(other.categories.size());
      for(TAppCategory other_element : other.categories) {
        __this__categories.add(new TAppCategory(other_element));
      }
      this.categories = __this__categories;
    }
    // Strings are immutable, so sharing the reference is enough for an independent copy.
    if (other.isSetWhitelistName()) {
      this.whitelistName = other.whitelistName;
    }
    if (other.isSetCustomer()) {
      this.customer = other.customer;
    }
  }

  public StructInformation2 getStructInfo() {
    return this.structInfo;
  }

  public WhitelistResponse setStructInfo(StructInformation2 structInfo) {
    this.structInfo = structInfo;
    return this;
  }

  public boolean isSetStructInfo() {
    return this.structInfo != null;
  }

  /**
   * Passing false clears the field. Passing true does nothing, because presence of a reference
   * field comes only from a non-null value. The same holds for every other reference field's IsSet
   * setter.
   */
  public void setStructInfoIsSet(boolean value) {
    if (!value) {
      this.structInfo = null;
    }
  }

  public ResponseInformation getResponseInfo() {
    return this.responseInfo;
  }

  public WhitelistResponse setResponseInfo(ResponseInformation responseInfo) {
    this.responseInfo = responseInfo;
    return this;
  }

  public boolean isSetResponseInfo() {
    return this.responseInfo != null;
  }

  public void setResponseInfoIsSet(boolean value) {
    if (!value) {
      this.responseInfo = null;
    }
  }

  public Set<WhitelistApp> getUpdatedApps() {
    return this.updatedApps;
  }

  public WhitelistResponse setUpdatedApps(Set<WhitelistApp> updatedApps) {
    this.updatedApps = updatedApps;
    return this;
  }

  public boolean isSetUpdatedApps() {
    return this.updatedApps != null;
  }

  public void setUpdatedAppsIsSet(boolean value) {
    if (!value) {
      this.updatedApps = null;
    }
  }

  public Set<TRegionList> getRegionLists() {
    return this.regionLists;
  }

  public WhitelistResponse setRegionLists(Set<TRegionList> regionLists) {
    this.regionLists = regionLists;
    return this;
  }

  public boolean isSetRegionLists() {
    return this.regionLists != null;
  }

  public void setRegionListsIsSet(boolean value) {
    if (!value) {
      this.regionLists = null;
    }
  }

  public long getLastUpdated() {
    return this.lastUpdated;
  }

  /**
   * Sets the value and the presence bit together. For example, setLastUpdated(0) still makes
   * isSetLastUpdated() true, so the 0 is written and compared.
   */
  public WhitelistResponse setLastUpdated(long lastUpdated) {
    this.lastUpdated = lastUpdated;
    setLastUpdatedIsSet(true);
    return this;
  }

  /**
   * Reads bit 0 of fieldSetFlags, not the value. After a plain assignment lastUpdated = 5 this
   * still returns false, and the 5 is neither serialized nor compared.
   */
  public boolean isSetLastUpdated() {
    return EncodingUtils.testBit(this.fieldSetFlags, 0);
  }

  /**
   * Sets or clears only bit 0 and leaves the stored value as it is. Clearing the bit hides the
   * value from equality, hashing, printing and both writers.
   */
  public void setLastUpdatedIsSet(boolean value) {
    fieldSetFlags = EncodingUtils.setBit(fieldSetFlags, 0, value);
  }

  public Set<TAppCategory> getCategories() {
    return this.categories;
  }

  public WhitelistResponse setCategories(Set<TAppCategory> categories) {
    this.categories = categories;
    return this;
  }

  public boolean isSetCategories() {
    return this.categories != null;
  }

  public void setCategoriesIsSet(boolean value) {
    if (!value) {
      this.categories = null;
    }
  }

  public String getWhitelistName() {
    return this.whitelistName;
  }

  public WhitelistResponse setWhitelistName(String whitelistName) {
    this.whitelistName = whitelistName;
    return this;
  }

  public boolean isSetWhitelistName() {
    return this.whitelistName != null;
  }

  public void setWhitelistNameIsSet(boolean value) {
    if (!value) {
      this.whitelistName = null;
    }
  }

  public String getCustomer() {
    return this.customer;
  }

  public WhitelistResponse setCustomer(String customer) {
    this.customer = customer;
    return this;
  }

  public boolean isSetCustomer() {
    return this.customer != null;
  }

  public void setCustomerIsSet(boolean value) {
    if (!value) {
      this.customer = null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }

    if (!(o instanceof WhitelistResponse)) {
      return false;
    }

    return deepEquals((WhitelistResponse)o);
  }

  /**
   * Field by field, two absent fields count as equal, a field present on only one side makes the
   * objects unequal, and values are compared only when both sides have them. The first difference
   * returns false.
   */
  public boolean deepEquals(WhitelistResponse other) {
    if (other == null) {
      return false;
    }

    boolean this_present_structInfo = this.isSetStructInfo();
    boolean other_present_structInfo = other.isSetStructInfo();
    if ((this_present_structInfo || other_present_structInfo)) {
      if (!(this_present_structInfo && other_present_structInfo)) {
        return false;
      }

      // Nested struct equality is delegated to the nested type's own equals.
      if (!this.structInfo.equals(other.structInfo)) {
        return false;
      }
    }

    boolean this_present_responseInfo = this.isSetResponseInfo();
    boolean other_present_responseInfo = other.isSetResponseInfo();
    if ((this_present_responseInfo || other_present_responseInfo)) {
      if (!(this_present_responseInfo && other_present_responseInfo)) {
        return false;
      }

      if (!this.responseInfo.equals(other.responseInfo)) {
        return false;
      }
    }

    boolean this_present_updatedApps = this.isSetUpdatedApps();
    boolean other_present_updatedApps = other.isSetUpdatedApps();
    if ((this_present_updatedApps || other_present_updatedApps)) {
      if (!(this_present_updatedApps && other_present_updatedApps)) {
        return false;
      }

      // Set.equals ignores iteration order, so two sets holding equal elements match even if they
      // were filled in a different order.
      if (!this.updatedApps.equals(other.updatedApps)) {
        return false;
      }
    }

    boolean this_present_regionLists = this.isSetRegionLists();
    boolean other_present_regionLists = other.isSetRegionLists();
    if ((this_present_regionLists || other_present_regionLists)) {
      if (!(this_present_regionLists && other_present_regionLists)) {
        return false;
      }

      if (!this.regionLists.equals(other.regionLists)) {
        return false;
      }
    }

    boolean this_present_lastUpdated = this.isSetLastUpdated();
    boolean other_present_lastUpdated = other.isSetLastUpdated();
    if ((this_present_lastUpdated || other_present_lastUpdated)) {
      if (!(this_present_lastUpdated && other_present_lastUpdated)) {
        return false;
      }

      // lastUpdated is compared only when both sides have the presence bit set, so differing raw
      // values behind cleared bits do not matter.
      if (this.lastUpdated != other.lastUpdated) {
        return false;
      }
    }

    boolean this_present_categories = this.isSetCategories();
    boolean other_present_categories = other.isSetCategories();
    if ((this_present_categories || other_present_categories)) {
      if (!(this_present_categories && other_present_categories)) {
        return false;
      }

      if (!this.categories.equals(other.categories)) {
        return false;
      }
    }

    boolean this_present_whitelistName = this.isSetWhitelistName();
    boolean other_present_whitelistName = other.isSetWhitelistName();
    if ((this_present_whitelistName || other_present_whitelistName)) {
      if (!(this_present_whitelistName && other_present_whitelistName)) {
        return false;
      }

      if (!this.whitelistName.equals(other.whitelistName)) {
        return false;
      }
    }

    boolean this_present_customer = this.isSetCustomer();
    boolean other_present_customer = other.isSetCustomer();
    if ((this_present_customer || other_present_customer)) {
      if (!(this_present_customer && other_present_customer)) {
        return false;
      }

      if (!this.customer.equals(other.customer)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list holding each field's presence flag, followed by its value when present, in
    // field order. This mirrors deepEquals, so equal objects produce equal lists and equal hashes.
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

    boolean present_updatedApps = isSetUpdatedApps();
    list.add(present_updatedApps);
    if (present_updatedApps) {
      list.add(updatedApps);
    }

    boolean present_regionLists = isSetRegionLists();
    list.add(present_regionLists);
    if (present_regionLists) {
      list.add(regionLists);
    }

    boolean present_lastUpdated = isSetLastUpdated();
    list.add(present_lastUpdated);
    if (present_lastUpdated) {
      list.add(lastUpdated);
    }

    boolean present_categories = isSetCategories();
    list.add(present_categories);
    if (present_categories) {
      list.add(categories);
    }

    boolean present_whitelistName = isSetWhitelistName();
    list.add(present_whitelistName);
    if (present_whitelistName) {
      list.add(whitelistName);
    }

    boolean present_customer = isSetCustomer();
    list.add(present_customer);
    if (present_customer) {
      list.add(customer);
    }

    // List.hashCode combines element hashes in order, so the same values in different fields give
    // different results.
    return list.hashCode();
  }

  /**
   * Orders field by field in id order. For each field, presence is compared first, then the value
   * when both sides have it, and the first nonzero result decides.
   */
  public int compareFields(WhitelistResponse other) {
    int lastComparison = 0;
    // Instances of different runtime classes are ordered by class name, so no fields are compared
    // for them.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    // Boolean ordering puts false before true. For example, an instance lacking responseInfo sorts
    // before an otherwise equal one that has it, returning -1.
    lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(other.isSetStructInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetStructInfo()) {
      lastComparison = TBaseHelper.compareTo(this.structInfo, other.structInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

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

    lastComparison = Boolean.valueOf(isSetUpdatedApps()).compareTo(other.isSetUpdatedApps());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetUpdatedApps()) {
      lastComparison = TBaseHelper.compareTo(this.updatedApps, other.updatedApps);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetRegionLists()).compareTo(other.isSetRegionLists());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetRegionLists()) {
      lastComparison = TBaseHelper.compareTo(this.regionLists, other.regionLists);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetLastUpdated()).compareTo(other.isSetLastUpdated());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetLastUpdated()) {
      // TBaseHelper supplies the comparisons for each field kind. Here it compares the two longs
      // numerically, so a smaller stamp sorts first.
      lastComparison = TBaseHelper.compareTo(this.lastUpdated, other.lastUpdated);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetCategories()).compareTo(other.isSetCategories());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetCategories()) {
      lastComparison = TBaseHelper.compareTo(this.categories, other.categories);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetWhitelistName()).compareTo(other.isSetWhitelistName());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetWhitelistName()) {
      lastComparison = TBaseHelper.compareTo(this.whitelistName, other.whitelistName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetCustomer()).compareTo(other.isSetCustomer());
    if (lastComparison != 0) {
      return lastComparison;
    }

    if (isSetCustomer()) {
      lastComparison = TBaseHelper.compareTo(this.customer, other.customer);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // The protocol reports which scheme class it wants; the matching factory builds a scheme that
    // reads straight into this instance.
    SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // structInfo is always printed, even as "null", because it is required. Each optional field
    // appears only when present, so absent fields leave no trace in the output.
    StringBuilder sb = new StringBuilder("TWhitelistResponse(");

    sb.append("structInfo:");
    if (this.structInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.structInfo);
    }
    // Because presence here means non-null, the inner null branches of the reference fields are
    // never taken.
    if (isSetResponseInfo()) {
      sb.append(", ");
      sb.append("responseInfo:");
      if (this.responseInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.responseInfo);
      }
    }
    if (isSetUpdatedApps()) {
      sb.append(", ");
      sb.append("updatedApps:");
      if (this.updatedApps == null) {
        sb.append("null");
      } else {
        sb.append(this.updatedApps);
      }
    }
    if (isSetRegionLists()) {
      sb.append(", ");
      sb.append("regionLists:");
      if (this.regionLists == null) {
        sb.append("null");
      } else {
        sb.append(this.regionLists);
      }
    }
    if (isSetLastUpdated()) {
      sb.append(", ");
      sb.append("lastUpdated:");
      sb.append(this.lastUpdated);
    }
    if (isSetCategories()) {
      sb.append(", ");
      sb.append("categories:");
      if (this.categories == null) {
        sb.append("null");
      } else {
        sb.append(this.categories);
      }
    }
    if (isSetWhitelistName()) {
      sb.append(", ");
      sb.append("whitelistName:");
      if (this.whitelistName == null) {
        sb.append("null");
      } else {
        sb.append(this.whitelistName);
      }
    }
    if (isSetCustomer()) {
      sb.append(", ");
      sb.append("customer:");
      if (this.customer == null) {
        sb.append("null");
      } else {
        sb.append(this.customer);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only the required header is enforced; the message embeds toString output to show what was
   * received. Sets and strings are not checked beyond presence.
   */
  public void validate() throws TException {
    if (structInfo == null) {
      throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + toString());
    }
    // Nested validation runs only for struct fields, so a header or responseInfo breaking its own
    // rules also fails this struct.
    if (structInfo != null) {
      structInfo.validate();
    }
    if (responseInfo != null) {
      responseInfo.validate();
    }
  }

  private static class WhitelistResponseStandardSchemeFactory implements SchemeFactory {
    public WhitelistResponse.WhitelistResponseStandardScheme getScheme() {
      return new WhitelistResponse.WhitelistResponseStandardScheme();
    }
  }

  private static class WhitelistResponseStandardScheme extends StandardScheme<WhitelistResponse> {

    @Override
    public void read(TProtocol iprot, WhitelistResponse struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        // type 0 marks the end of the struct
        if (schemeField.type == 0) { 
          break;
        }
        // A known id is accepted only with its expected type code. Any mismatch is skipped with
        // TProtocolUtil.skip, which leaves the current value as it is.
        switch (schemeField.id) {
          case 1: 
            if (schemeField.type == 12) {
              // Each occurrence builds a new nested object, so if an id appears twice the later
              // value replaces the earlier one.
              struct.structInfo = new StructInformation2();
              struct.structInfo.read(iprot);
              struct.setStructInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: 
            if (schemeField.type == 12) {
              struct.responseInfo = new ResponseInformation();
              struct.responseInfo.read(iprot);
              struct.setResponseInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: 
            if (schemeField.type == 14) {
              {
                TSet appSet = iprot.readSetBegin();
                // Capacity is twice the announced count. For 5 incoming apps that gives 10
                // buckets, which at HashMap's default load factor of 0.75 hold 7 entries before a
                // resize. Equal elements collapse, so the final set can be smaller than announced.
                struct.updatedApps = new HashSet<WhitelistApp>(2*appSet.size);
                for (int i = 0; i < appSet.size; ++i)
                {
                  WhitelistApp app; 
                  app = new WhitelistApp();
                  app.read(iprot);
                  struct.updatedApps.add(app);
                }
                // Closes the set container. This must follow exactly the announced number of
                // element reads so the stream stays aligned for the next field.
                iprot.readSetEnd();
              }
              struct.setUpdatedAppsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: 
            if (schemeField.type == 14) {
              {
                TSet regionSet = iprot.readSetBegin();
                struct.regionLists = new HashSet<TRegionList>(2*regionSet.size);
                for (int i = 0; i < regionSet.size; ++i)
                {
                  TRegionList region; 
                  region = new TRegionList();
                  region.read(iprot);
                  struct.regionLists.add(region);
                }
                iprot.readSetEnd();
              }
              struct.setRegionListsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: 
            if (schemeField.type == 10) {
              struct.lastUpdated = iprot.readI64();
              struct.setLastUpdatedIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: 
            if (schemeField.type == 14) {
              {
                TSet categorySet = iprot.readSetBegin();
                struct.categories = new HashSet<TAppCategory>(2*categorySet.size);
                for (int i = 0; i < categorySet.size; ++i)
                {
                  TAppCategory category; 
                  category = new TAppCategory();
                  category.read(iprot);
                  struct.categories.add(category);
                }
                iprot.readSetEnd();
              }
              struct.setCategoriesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: 
            if (schemeField.type == 11) {
              struct.whitelistName = iprot.readString();
              struct.setWhitelistNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: 
            if (schemeField.type == 11) {
              struct.customer = iprot.readString();
              struct.setCustomerIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids outside 1 to 8 are skipped by type, so a newer sender's extra fields do not stop
          // decoding.
          default: 
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Every field, whether handled or skipped, is closed before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Fields missing from the stream keep their current values. A target made by the no-argument
      // constructor therefore passes this check with its default header even when field 1 is
      // absent.
      struct.validate();
    }

    @Override
    public void write(TProtocol oprot, WhitelistResponse struct) throws TException {
      // Validation runs before any bytes are written, so a missing header throws without leaving a
      // partial struct in the output.
      struct.validate();
      oprot.writeStructBegin(WhitelistResponse.STRUCT_DESC);
      // Fields are written in id order and only when present. The null test and the isSet test
      // agree for reference fields.
      if (struct.structInfo != null) {
        oprot.writeFieldBegin(WhitelistResponse.STRUCT_INFO_DESC);
        struct.structInfo.write(oprot);
        oprot.writeFieldEnd();
      }
      if (struct.responseInfo != null) {
        if (struct.isSetResponseInfo()) {
          oprot.writeFieldBegin(WhitelistResponse.RESPONSE_INFO_DESC);
          struct.responseInfo.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.updatedApps != null) {
        if (struct.isSetUpdatedApps()) {
          oprot.writeFieldBegin(WhitelistResponse.UPDATED_APPS_DESC);
          {
            // The set header declares element type 12 (struct) and the current size; each element
            // then writes itself.
            oprot.writeSetBegin(new TSet((byte)12, struct.updatedApps.size()));
            for (WhitelistApp app : struct.updatedApps)
            {
              app.write(oprot);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.regionLists != null) {
        if (struct.isSetRegionLists()) {
          oprot.writeFieldBegin(WhitelistResponse.REGION_LISTS_DESC);
          {
            oprot.writeSetBegin(new TSet((byte)12, struct.regionLists.size()));
            for (TRegionList region : struct.regionLists)
            {
              region.write(oprot);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // Governed only by the presence bit, so a set bit with a value of 0 still produces a field.
      if (struct.isSetLastUpdated()) {
        oprot.writeFieldBegin(WhitelistResponse.LAST_UPDATED_DESC);
        oprot.writeI64(struct.lastUpdated);
        oprot.writeFieldEnd();
      }
      if (struct.categories != null) {
        if (struct.isSetCategories()) {
          oprot.writeFieldBegin(WhitelistResponse.CATEGORIES_DESC);
          {
            oprot.writeSetBegin(new TSet((byte)12, struct.categories.size()));
            for (TAppCategory category : struct.categories)
            {
              category.write(oprot);
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.whitelistName != null) {
        if (struct.isSetWhitelistName()) {
          oprot.writeFieldBegin(WhitelistResponse.WHITELIST_NAME_DESC);
          oprot.writeString(struct.whitelistName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.customer != null) {
        if (struct.isSetCustomer()) {
          oprot.writeFieldBegin(WhitelistResponse.CUSTOMER_DESC);
          oprot.writeString(struct.customer);
          oprot.writeFieldEnd();
        }
      }
      // The stop marker is the type-0 field that ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class WhitelistResponseTupleSchemeFactory implements SchemeFactory {
    public WhitelistResponseTupleScheme getScheme() {
      return new WhitelistResponseTupleScheme();
    }
  }

  /**
   * Compact encoding with no field ids or types. Reader and writer must agree on the exact order:
   * header, a 7-bit presence mask, then the present optional fields in id order.
   */
  private static class WhitelistResponseTupleScheme extends TupleScheme<WhitelistResponse> {

    @Override
    public void write(TProtocol prot, WhitelistResponse struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Written unconditionally and first, since the required header is not covered by the
      // presence mask.
      struct.structInfo.write(oprot);
      // Bit i follows OPTIONAL_FIELDS. For example, a message with only responseInfo and customer
      // sets bits 0 and 6.
      BitSet optionals = new BitSet();
      if (struct.isSetResponseInfo()) {
        optionals.set(0);
      }
      if (struct.isSetUpdatedApps()) {
        optionals.set(1);
      }
      if (struct.isSetRegionLists()) {
        optionals.set(2);
      }
      if (struct.isSetLastUpdated()) {
        optionals.set(3);
      }
      if (struct.isSetCategories()) {
        optionals.set(4);
      }
      if (struct.isSetWhitelistName()) {
        optionals.set(5);
      }
      if (struct.isSetCustomer()) {
        optionals.set(6);
      }
      // Exactly 7 bits are written, one per optional field; the reader must request the same
      // width.
      oprot.writeBitSet(optionals, 7);
      if (struct.isSetResponseInfo()) {
        struct.responseInfo.write(oprot);
      }
      if (struct.isSetUpdatedApps()) {
        {
          // Sets are written as an i32 count followed by the elements, with no element type,
          // because the reader already knows it.
          oprot.writeI32(struct.updatedApps.size());
          for (WhitelistApp app : struct.updatedApps)
          {
            app.write(oprot);
          }
        }
      }
      if (struct.isSetRegionLists()) {
        {
          oprot.writeI32(struct.regionLists.size());
          for (TRegionList region : struct.regionLists)
          {
            region.write(oprot);
          }
        }
      }
      if (struct.isSetLastUpdated()) {
        oprot.writeI64(struct.lastUpdated);
      }
      if (struct.isSetCategories()) {
        {
          oprot.writeI32(struct.categories.size());
          for (TAppCategory category : struct.categories)
          {
            category.write(oprot);
          }
        }
      }
      if (struct.isSetWhitelistName()) {
        oprot.writeString(struct.whitelistName);
      }
      if (struct.isSetCustomer()) {
        oprot.writeString(struct.customer);
      }
    }

    @Override
    public void read(TProtocol prot, WhitelistResponse struct) throws TException {
      // Mirrors the tuple writer step by step. Any change to the write order must be repeated
      // here, because the data carries nothing else to resync on.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The header is always read into a fresh object, replacing whatever the target held.
      struct.structInfo = new StructInformation2();
      struct.structInfo.read(iprot);
      struct.setStructInfoIsSet(true);
      // Reads the 7 presence bits written by the writer. Only flagged fields are read, and
      // unflagged ones keep their prior values.
      BitSet incoming = iprot.readBitSet(7);
      if (incoming.get(0)) {
        struct.responseInfo = new ResponseInformation();
        struct.responseInfo.read(iprot);
        struct.setResponseInfoIsSet(true);
      }
      if (incoming.get(1)) {
        {
          // The TSet only carries the element count read from the stream; its type code is fixed
          // locally because the tuple format does not send one.
          TSet appSet = new TSet((byte)12, iprot.readI32());
          struct.updatedApps = new HashSet<WhitelistApp>(2*appSet.size);
          for (int i = 0; i < appSet.size; ++i)
          {
            WhitelistApp app; 
            app = new WhitelistApp();
            app.read(iprot);
            struct.updatedApps.add(app);
          }
        }
        struct.setUpdatedAppsIsSet(true);
      }
      if (incoming.get(2)) {
        {
          TSet regionSet = new TSet((byte)12, iprot.readI32());
          struct.regionLists = new HashSet<TRegionList>(2*regionSet.size);
          for (int i = 0; i < regionSet.size; ++i)
          {
            TRegionList region; 
            region = new TRegionList();
            region.read(iprot);
            struct.regionLists.add(region);
          }
        }
        struct.setRegionListsIsSet(true);
      }
      if (incoming.get(3)) {
        // Setting the presence bit alongside the value keeps isSetLastUpdated consistent with what
        // was received.
        struct.lastUpdated = iprot.readI64();
        struct.setLastUpdatedIsSet(true);
      }
      if (incoming.get(4)) {
        {
          TSet categorySet = new TSet((byte)12, iprot.readI32());
          struct.categories = new HashSet<TAppCategory>(2*categorySet.size);
          for (int i = 0; i < categorySet.size; ++i)
          {
            TAppCategory category; 
            category = new TAppCategory();
            category.read(iprot);
            struct.categories.add(category);
          }
        }
        struct.setCategoriesIsSet(true);
      }
      // Strings are read in the same order they were written, name before customer, matching bits
      // 5 and 6.
      if (incoming.get(5)) {
        struct.whitelistName = iprot.readString();
        struct.setWhitelistNameIsSet(true);
      }
      if (incoming.get(6)) {
        struct.customer = iprot.readString();
        struct.setCustomerIsSet(true);
      }
    }

  }

}
