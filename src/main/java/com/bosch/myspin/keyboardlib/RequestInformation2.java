/*
 * Holds one request's platform plus eight optional text fields, and converts them to and from the
 * Thrift wire format. Every field is public, and a field counts as set exactly when it is
 * non-null; the isSet and setIsSet methods, equals, hashCode, compareTo, toString and both schemes
 * all rest on that null test. read and write look up a scheme in SCHEME_FACTORIES by the
 * protocol's scheme class. The standard scheme writes tagged fields with ids 1 to 9 and skips
 * anything it does not recognise. The tuple scheme writes the platform value, then an 8-bit
 * presence mask, then only the set strings in id order; validate demands a platform and runs
 * before a standard write and after a standard read.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request information struct, serialized under the name TRequestInformation.
 */
public class RequestInformation2
	extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Passed to writeStructBegin by the standard scheme; toString writes the same name from its own
   * literal, so a rename has to touch both.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TRequestInformation");
  // field type 8 = i32, 11 = string
  private static final TField PLATFORM_FIELD_DESC = new TField("platform", (byte) 8, (short)1);
  /**
   * Each descriptor pairs a field name with its wire type and id. The id must equal the matching
   * _Fields id and the case label in the standard reader, or a written value would be read back
   * into a different member or skipped.
   */
  private static final TField PLATFORM_VERSION_FIELD_DESC = new TField("platformVersion", (byte) 11, (short)2);
  private static final TField REGION_FIELD_DESC = new TField("region", (byte) 11, (short)3);
  private static final TField LANGUAGE_CODE_FIELD_DESC = new TField("languageCode", (byte) 11, (short)4);
  private static final TField CUSTOMER_ID_FIELD_DESC = new TField("customerId", (byte) 11, (short)5);
  private static final TField CLOUD_SDK_VERSION_FIELD_DESC = new TField("cloudSdkVersion", (byte) 11, (short)6);
  private static final TField LAUNCHER_ID_FIELD_DESC = new TField("launcherId", (byte) 11, (short)7);
  private static final TField LAUNCHER_VERSION_FIELD_DESC = new TField("launcherVersion", (byte) 11, (short)8);
  private static final TField LANGUAGE_VARIANT_FIELD_DESC = new TField("languageVariant", (byte) 11, (short)9);

  /**
   * Keyed by scheme class. read and write call get with the protocol's getScheme() result, so a
   * protocol whose scheme class is not one of the two keys below gets null here and fails with a
   * NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    // Both factories hold no state; each getScheme call builds a fresh scheme object.
    SCHEME_FACTORIES.put(StandardScheme.class, new StandardSchemeFactory());
    SCHEME_FACTORIES.put(TupleScheme.class, new TupleSchemeFactory());
  }

  /**
   * 
   * @see Platform2
   */
  public Platform2 platform;
  /**
   * string version of the platform
   */
  public String platformVersion; // optional
  /**
   * Region code
   */
  public String region; // optional
  /**
   * Language code
   */
  public String languageCode; // optional
  /**
   * Customer identifier
   */
  public String customerId; // optional
  /**
   * Cloud-SDK version
   */
  public String cloudSdkVersion; // optional
  /**
   * Launcher identifier
   */
  public String launcherId; // optional
  /**
   * Launcher version
   */
  public String launcherVersion; // optional
  /**
   * Language variant
   */
  public String languageVariant; // optional

  /** The set of fields this struct contains. */
  public enum _Fields {
    /**
     * 
     * @see Platform2
     */
    PLATFORM((short)1, "platform"),
    /**
     * string version of the platform
     */
    PLATFORM_VERSION((short)2, "platformVersion"),
    /**
     * Region code
     */
    REGION((short)3, "region"),
    /**
     * Language code
     */
    LANGUAGE_CODE((short)4, "languageCode"),
    /**
     * Customer identifier
     */
    CUSTOMER_ID((short)5, "customerId"),
    /**
     * Cloud-SDK version
     */
    CLOUD_SDK_VERSION((short)6, "cloudSdkVersion"),
    /**
     * Launcher identifier
     */
    LAUNCHER_ID((short)7, "launcherId"),
    /**
     * Launcher version
     */
    LAUNCHER_VERSION((short)8, "launcherVersion"),
    /**
     * Language variant
     */
    LANGUAGE_VARIANT((short)9, "languageVariant");

    /**
     * Maps a field's text name to its constant, for example "languageCode" to LANGUAGE_CODE; the
     * static block below fills it once, when the enum class initialises.
     */
    private static final Map<String, _Fields> BY_NAME = new HashMap<String, _Fields>();

    static {
      // The nine names are distinct, so no entry overwrites another and the map ends with nine
      // keys.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    /**
     * Carries the same id as the matching FIELD_DESC descriptor and the case label in the standard
     * reader.
     */
    private final short thriftId;
    private final String fieldName;

    _Fields(final short thriftId, final String fieldName) {
      this.thriftId = thriftId;
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return this.fieldName;
    }
  }

  // optional fields
  private static final _Fields optional[] = {_Fields.PLATFORM_VERSION,_Fields.REGION,_Fields.LANGUAGE_CODE,_Fields.CUSTOMER_ID,_Fields.CLOUD_SDK_VERSION,_Fields.LAUNCHER_ID,_Fields.LAUNCHER_VERSION,_Fields.LANGUAGE_VARIANT};
  /**
   * Filled once in the static block and then wrapped read-only, so it is built before any instance
   * exists and callers cannot change it.
   */
  public static final Map<_Fields, FieldMetaData> META_DATA_MAP;
  static {
    // requirement 1 = required, 2 = optional; value type 16 = enum, 11 = string
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // Platform is the only entry marked required, which agrees with validate rejecting a null
    // platform; its value is described through the Platform2 class rather than as a plain i32.
    tmpMap.put(_Fields.PLATFORM, new FieldMetaData("platform", (byte) 1, 
        new EnumMetaData((byte) 16, Platform2.class)));
    tmpMap.put(_Fields.PLATFORM_VERSION, new FieldMetaData("platformVersion", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.REGION, new FieldMetaData("region", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.LANGUAGE_CODE, new FieldMetaData("languageCode", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.CUSTOMER_ID, new FieldMetaData("customerId", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.CLOUD_SDK_VERSION, new FieldMetaData("cloudSdkVersion", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.LAUNCHER_ID, new FieldMetaData("launcherId", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.LAUNCHER_VERSION, new FieldMetaData("launcherVersion", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    tmpMap.put(_Fields.LANGUAGE_VARIANT, new FieldMetaData("languageVariant", (byte) 2, 
        new FieldValueMetaData((byte) 11)));
    // Wrapping in an unmodifiable view means a put from outside throws instead of changing the
    // shared metadata.
    META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
    // Registers the map with the Thrift library under this class, so library code can find the
    // field metadata from the class object alone.
    FieldMetaData.addStructMetaDataMap(RequestInformation2.class, (Map) META_DATA_MAP);
  }

  /**
   * Every field starts null, so a new instance has nothing set and fails validate until
   * setPlatform is given a non-null value.
   */
  public RequestInformation2() {
  }

  @Override
  public int compareTo(Object other) {
    // Casts, so passing anything that is not a RequestInformation2 throws ClassCastException
    // instead of returning an order.
    return compareTo((RequestInformation2) other);
  }

  /**
   * 
   * @see Platform2
   */
  public RequestInformation2 setPlatform(Platform2 platform) {
    // Returns this so setters can be chained, for example new
    // RequestInformation2().setPlatform(p).setRegion(r); passing null leaves the field unset.
    this.platform = platform;
    return this;
  }

  /** Returns true if field platform is set (has been assigned a value) and false otherwise */
  public boolean isSetPlatform() {
    // Presence has no separate flag: a non-null reference is the only sign that the field was set.
    return this.platform != null;
  }

  /**
   * Only false has an effect and clears the field. true changes nothing, because presence comes
   * from the value itself; the readers call it with true after they have already assigned a value.
   */
  public void setPlatformIsSet(boolean value) {
    if (!value) {
      this.platform = null;
    }
  }

  /**
   * string version of the platform
   */
  public RequestInformation2 setPlatformVersion(String platformVersion) {
    // Same pattern as setPlatform: any non-null string marks the field as set, and null unsets it.
    this.platformVersion = platformVersion;
    return this;
  }

  /** Returns true if field platformVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetPlatformVersion() {
    return this.platformVersion != null;
  }

  /**
   * Like setPlatformIsSet, true is a no-op here and false nulls the field, which also drops it
   * from equals, hashCode, toString and the next write.
   */
  public void setPlatformVersionIsSet(boolean value) {
    if (!value) {
      this.platformVersion = null;
    }
  }

  /**
   * Region code
   */
  public RequestInformation2 setRegion(String region) {
    this.region = region;
    return this;
  }

  /** Returns true if field region is set (has been assigned a value) and false otherwise */
  public boolean isSetRegion() {
    return this.region != null;
  }

  public void setRegionIsSet(boolean value) {
    if (!value) {
      this.region = null;
    }
  }

  /**
   * Language code
   */
  public RequestInformation2 setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
    return this;
  }

  /** Returns true if field languageCode is set (has been assigned a value) and false otherwise */
  public boolean isSetLanguageCode() {
    return this.languageCode != null;
  }

  public void setLanguageCodeIsSet(boolean value) {
    if (!value) {
      this.languageCode = null;
    }
  }

  /**
   * Customer identifier
   */
  public RequestInformation2 setCustomerId(String customerId) {
    this.customerId = customerId;
    return this;
  }

  /** Returns true if field customerId is set (has been assigned a value) and false otherwise */
  public boolean isSetCustomerId() {
    return this.customerId != null;
  }

  public void setCustomerIdIsSet(boolean value) {
    if (!value) {
      this.customerId = null;
    }
  }

  /**
   * Cloud-SDK version
   */
  public RequestInformation2 setCloudSdkVersion(String cloudSdkVersion) {
    this.cloudSdkVersion = cloudSdkVersion;
    return this;
  }

  /** Returns true if field cloudSdkVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetCloudSdkVersion() {
    return this.cloudSdkVersion != null;
  }

  public void setCloudSdkVersionIsSet(boolean value) {
    if (!value) {
      this.cloudSdkVersion = null;
    }
  }

  /**
   * Launcher identifier
   */
  public RequestInformation2 setLauncherId(String launcherId) {
    this.launcherId = launcherId;
    return this;
  }

  /** Returns true if field launcherId is set (has been assigned a value) and false otherwise */
  public boolean isSetLauncherId() {
    return this.launcherId != null;
  }

  public void setLauncherIdIsSet(boolean value) {
    if (!value) {
      this.launcherId = null;
    }
  }

  /**
   * Launcher version
   */
  public RequestInformation2 setLauncherVersion(String launcherVersion) {
    this.launcherVersion = launcherVersion;
    return this;
  }

  /** Returns true if field launcherVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetLauncherVersion() {
    return this.launcherVersion != null;
  }

  public void setLauncherVersionIsSet(boolean value) {
    if (!value) {
      this.launcherVersion = null;
    }
  }

  /**
   * Language variant
   */
  public RequestInformation2 setLanguageVariant(String languageVariant) {
    this.languageVariant = languageVariant;
    return this;
  }

  /** Returns true if field languageVariant is set (has been assigned a value) and false otherwise */
  public boolean isSetLanguageVariant() {
    return this.languageVariant != null;
  }

  public void setLanguageVariantIsSet(boolean value) {
    if (!value) {
      this.languageVariant = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Passes on to the typed overload only for instances of this class or a subclass; any other
    // type, or null, gives false.
    if (that instanceof RequestInformation2)
      return this.equals((RequestInformation2)that);
    return false;
  }

  /**
   * Walks the fields in id order. If both sides lack a field it moves on, if only one side has it
   * the result is false, and if both have it the values must be equal. For example, one side with
   * region "r" and the other with region null gives false at the region check, whatever the later
   * fields hold.
   */
  public boolean equals(RequestInformation2 that) {
    if (that == null)
      return false;

    boolean this_present_platform = true && this.isSetPlatform();
    boolean that_present_platform = true && that.isSetPlatform();
    if (this_present_platform || that_present_platform) {
      if (!(this_present_platform && that_present_platform))
        return false;
      // Reached only when both platforms are non-null, so calling equals on this.platform cannot
      // meet a null receiver.
      if (!this.platform.equals(that.platform))
        return false;
    }

    boolean this_present_platformVersion = true && this.isSetPlatformVersion();
    boolean that_present_platformVersion = true && that.isSetPlatformVersion();
    if (this_present_platformVersion || that_present_platformVersion) {
      if (!(this_present_platformVersion && that_present_platformVersion))
        return false;
      // Strings are compared by content with String.equals, so two separate but identical strings
      // count as equal.
      if (!this.platformVersion.equals(that.platformVersion))
        return false;
    }

    boolean this_present_region = true && this.isSetRegion();
    boolean that_present_region = true && that.isSetRegion();
    if (this_present_region || that_present_region) {
      if (!(this_present_region && that_present_region))
        return false;
      if (!this.region.equals(that.region))
        return false;
    }

    boolean this_present_languageCode = true && this.isSetLanguageCode();
    boolean that_present_languageCode = true && that.isSetLanguageCode();
    if (this_present_languageCode || that_present_languageCode) {
      if (!(this_present_languageCode && that_present_languageCode))
        return false;
      if (!this.languageCode.equals(that.languageCode))
        return false;
    }

    boolean this_present_customerId = true && this.isSetCustomerId();
    boolean that_present_customerId = true && that.isSetCustomerId();
    if (this_present_customerId || that_present_customerId) {
      if (!(this_present_customerId && that_present_customerId))
        return false;
      if (!this.customerId.equals(that.customerId))
        return false;
    }

    boolean this_present_cloudSdkVersion = true && this.isSetCloudSdkVersion();
    boolean that_present_cloudSdkVersion = true && that.isSetCloudSdkVersion();
    if (this_present_cloudSdkVersion || that_present_cloudSdkVersion) {
      if (!(this_present_cloudSdkVersion && that_present_cloudSdkVersion))
        return false;
      if (!this.cloudSdkVersion.equals(that.cloudSdkVersion))
        return false;
    }

    boolean this_present_launcherId = true && this.isSetLauncherId();
    boolean that_present_launcherId = true && that.isSetLauncherId();
    if (this_present_launcherId || that_present_launcherId) {
      if (!(this_present_launcherId && that_present_launcherId))
        return false;
      if (!this.launcherId.equals(that.launcherId))
        return false;
    }

    boolean this_present_launcherVersion = true && this.isSetLauncherVersion();
    boolean that_present_launcherVersion = true && that.isSetLauncherVersion();
    if (this_present_launcherVersion || that_present_launcherVersion) {
      if (!(this_present_launcherVersion && that_present_launcherVersion))
        return false;
      if (!this.launcherVersion.equals(that.launcherVersion))
        return false;
    }

    boolean this_present_languageVariant = true && this.isSetLanguageVariant();
    boolean that_present_languageVariant = true && that.isSetLanguageVariant();
    if (this_present_languageVariant || that_present_languageVariant) {
      if (!(this_present_languageVariant && that_present_languageVariant))
        return false;
      if (!this.languageVariant.equals(that.languageVariant))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds one list with a presence flag per field, followed by the value when present, in id
    // order, so instances that are equal under equals produce equal lists and therefore equal
    // hashes.
    List<Object> list = new ArrayList<Object>();

    boolean present_platform = true && (isSetPlatform());
		list.add(present_platform);
		if (present_platform)
			list.add(platform.getValue());

    boolean present_platformVersion = true && (isSetPlatformVersion());
		list.add(present_platformVersion);
		if (present_platformVersion)
			list.add(platformVersion);

    boolean present_region = true && (isSetRegion());
		list.add(present_region);
		if (present_region)
			list.add(region);

    boolean present_languageCode = true && (isSetLanguageCode());
		list.add(present_languageCode);
		if (present_languageCode)
			list.add(languageCode);

    boolean present_customerId = true && (isSetCustomerId());
		list.add(present_customerId);
		if (present_customerId)
			list.add(customerId);

    boolean present_cloudSdkVersion = true && (isSetCloudSdkVersion());
		list.add(present_cloudSdkVersion);
		if (present_cloudSdkVersion)
			list.add(cloudSdkVersion);

    boolean present_launcherId = true && (isSetLauncherId());
		list.add(present_launcherId);
		if (present_launcherId)
			list.add(launcherId);

    boolean present_launcherVersion = true && (isSetLauncherVersion());
		list.add(present_launcherVersion);
		if (present_launcherVersion)
			list.add(launcherVersion);

    boolean present_languageVariant = true && (isSetLanguageVariant());
		list.add(present_languageVariant);
		if (present_languageVariant)
			list.add(languageVariant);

    // List.hashCode folds the elements in order. With only platform set the list holds ten
    // entries: true, the platform value, then eight false flags.
    return list.hashCode();
  }

  /**
   * Orders first by class name when the classes differ. Otherwise it goes field by field in id
   * order: an unset field sorts before a set one, and two set fields are compared by value. The
   * first difference decides the result.
   */
  public int compareTo(RequestInformation2 other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean.compareTo ranks false below true. For example, if this has no platform and other has
    // one, false compared to true gives a negative result, returned at once.
    lastComparison = Boolean.valueOf(isSetPlatform()).compareTo(other.isSetPlatform());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlatform()) {
      // Reached only when both sides have a platform, since an unequal presence has already
      // returned above.
      lastComparison = TBaseHelper.compareTo(this.platform, other.platform);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlatformVersion()).compareTo(other.isSetPlatformVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlatformVersion()) {
      // For strings TBaseHelper delegates to String.compareTo, so this is a lexicographic
      // comparison of UTF-16 code units.
      lastComparison = TBaseHelper.compareTo(this.platformVersion, other.platformVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRegion()).compareTo(other.isSetRegion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRegion()) {
      lastComparison = TBaseHelper.compareTo(this.region, other.region);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLanguageCode()).compareTo(other.isSetLanguageCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLanguageCode()) {
      lastComparison = TBaseHelper.compareTo(this.languageCode, other.languageCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCustomerId()).compareTo(other.isSetCustomerId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCustomerId()) {
      lastComparison = TBaseHelper.compareTo(this.customerId, other.customerId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCloudSdkVersion()).compareTo(other.isSetCloudSdkVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCloudSdkVersion()) {
      lastComparison = TBaseHelper.compareTo(this.cloudSdkVersion, other.cloudSdkVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLauncherId()).compareTo(other.isSetLauncherId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLauncherId()) {
      lastComparison = TBaseHelper.compareTo(this.launcherId, other.launcherId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLauncherVersion()).compareTo(other.isSetLauncherVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLauncherVersion()) {
      lastComparison = TBaseHelper.compareTo(this.launcherVersion, other.launcherVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLanguageVariant()).compareTo(other.isSetLanguageVariant());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLanguageVariant()) {
      lastComparison = TBaseHelper.compareTo(this.languageVariant, other.languageVariant);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reaching here means all nine fields match in both presence and value, which lines up with
    // equals returning true.
    return 0;
  }

  /** Reads this struct from the given protocol. */
  @Override
  public void read(TProtocol iprot) throws TException {
    // The protocol chooses the encoding: a standard protocol gets tagged fields, and
    // TTupleProtocol gets the compact tuple layout.
    SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  /** Writes this struct to the given protocol. */
  @Override
  public void write(TProtocol oprot) throws TException {
    // Uses the same lookup as read; which layout is written depends on the protocol passed in.
    SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Platform is always printed, as platform:null when absent, while optional fields appear only
    // when set. Since first becomes false right after platform, every optional field gets a ", "
    // prefix; platform p with region r alone prints TRequestInformation(platform:p, region:r).
    StringBuilder sb = new StringBuilder("TRequestInformation(");
    boolean first = true;

    sb.append("platform:");
    if (this.platform == null) {
      sb.append("null");
    } else {
      // Appends through Platform2's own toString, so the printed text depends on that class.
      sb.append(this.platform);
    }
    first = false;
    if (isSetPlatformVersion()) {
      if (!first) sb.append(", ");
      sb.append("platformVersion:");
      if (this.platformVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.platformVersion);
      }
      first = false;
    }
    if (isSetRegion()) {
      if (!first) sb.append(", ");
      sb.append("region:");
      if (this.region == null) {
        sb.append("null");
      } else {
        sb.append(this.region);
      }
      first = false;
    }
    if (isSetLanguageCode()) {
      if (!first) sb.append(", ");
      sb.append("languageCode:");
      if (this.languageCode == null) {
        sb.append("null");
      } else {
        sb.append(this.languageCode);
      }
      first = false;
    }
    if (isSetCustomerId()) {
      if (!first) sb.append(", ");
      sb.append("customerId:");
      if (this.customerId == null) {
        sb.append("null");
      } else {
        sb.append(this.customerId);
      }
      first = false;
    }
    if (isSetCloudSdkVersion()) {
      if (!first) sb.append(", ");
      sb.append("cloudSdkVersion:");
      if (this.cloudSdkVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.cloudSdkVersion);
      }
      first = false;
    }
    if (isSetLauncherId()) {
      if (!first) sb.append(", ");
      sb.append("launcherId:");
      if (this.launcherId == null) {
        sb.append("null");
      } else {
        sb.append(this.launcherId);
      }
      first = false;
    }
    if (isSetLauncherVersion()) {
      if (!first) sb.append(", ");
      sb.append("launcherVersion:");
      if (this.launcherVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.launcherVersion);
      }
      first = false;
    }
    if (isSetLanguageVariant()) {
      if (!first) sb.append(", ");
      sb.append("languageVariant:");
      if (this.languageVariant == null) {
        sb.append("null");
      } else {
        sb.append(this.languageVariant);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only platform is checked; the eight strings may all be null. The exception message includes
   * toString, so it shows what was present at the moment of failure.
   */
  public void validate() throws TException {
    // check for required fields
    if (platform == null) {
      // Thrown as a TProtocolException so that callers of read and write see it through their
      // declared TException.
      throw new TProtocolException("Required field 'platform' was not present! Struct: " + toString());
    }
  }

  /**
   * Each getScheme call goes through createScheme and returns a new scheme; the factory keeps no
   * state between calls.
   */
  private static class StandardSchemeFactory implements SchemeFactory {
    @Override
    public IScheme getScheme() {
      return createScheme();
    }

    public RequestInformationStandardScheme createScheme() {
      return new RequestInformationStandardScheme();
    }
  }

  /**
   * Writes each set field with a header made of type and id, so a reader can skip fields it does
   * not know; read and write must use the same ids as the descriptors above.
   */
  private static class RequestInformationStandardScheme extends StandardScheme {

    @Override
    public void write(TProtocol prot, TBase struct) throws TException {
      // The generic entry points only cast and pass on to the typed overloads below, where the
      // real work happens.
      write(prot, (RequestInformation2) struct);
    }

    @Override
    public void read(TProtocol prot, TBase struct) throws TException {
      read(prot, (RequestInformation2) struct);
    }

    /**
     * Reads field headers until the end marker. A known id with the expected type is stored, while
     * an unknown id or a mismatched type is consumed with TProtocolUtil.skip and ignored. Fields
     * missing from the stream are never cleared, so reading into a used instance keeps its earlier
     * values for those fields.
     */
    public void read(TProtocol iprot, RequestInformation2 struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        // The header holds only the type and id; the value itself is read by the matching case or
        // consumed by skip.
        schemeField = iprot.readFieldBegin();
        // field type 0 marks the end of the struct
        if (schemeField.type == 0) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // PLATFORM
            if (schemeField.type == 8) {
              // The wire carries platform as an i32, and Platform2.fromValue turns it back into a
              // Platform2 value.
              struct.platform = Platform2.fromValue(iprot.readI32());
              struct.setPlatformIsSet(true);
            } else { 
              // A field with the right id but the wrong type is consumed rather than stored, so
              // the stream stays aligned on the next header.
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // PLATFORM_VERSION
            if (schemeField.type == 11) {
              struct.platformVersion = iprot.readString();
              struct.setPlatformVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // REGION
            if (schemeField.type == 11) {
              struct.region = iprot.readString();
              struct.setRegionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // LANGUAGE_CODE
            if (schemeField.type == 11) {
              struct.languageCode = iprot.readString();
              struct.setLanguageCodeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CUSTOMER_ID
            if (schemeField.type == 11) {
              struct.customerId = iprot.readString();
              struct.setCustomerIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // CLOUD_SDK_VERSION
            if (schemeField.type == 11) {
              struct.cloudSdkVersion = iprot.readString();
              struct.setCloudSdkVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // LAUNCHER_ID
            if (schemeField.type == 11) {
              struct.launcherId = iprot.readString();
              struct.setLauncherIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // LAUNCHER_VERSION
            if (schemeField.type == 11) {
              struct.launcherVersion = iprot.readString();
              struct.setLauncherVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // LANGUAGE_VARIANT
            if (schemeField.type == 11) {
              struct.languageVariant = iprot.readString();
              struct.setLanguageVariantIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Ids outside 1 to 9 are consumed by type and dropped, so extra fields in the stream
            // do not stop the read.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Called after every field, skipped ones included, to match the readFieldBegin above for
        // protocols that track nesting.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after the whole struct has been read. A stream without field 1 therefore throws, but
      // only after all other fields have already been stored into struct.
      struct.validate();
    }

    public void write(TProtocol oprot, RequestInformation2 struct) throws TException {
      // Checks before anything is written, so a missing platform throws without emitting a partial
      // struct.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.platform != null) {
        oprot.writeFieldBegin(PLATFORM_FIELD_DESC);
        // The platform is sent as its i32 value from getValue, the same number the reader hands to
        // Platform2.fromValue.
        oprot.writeI32(struct.platform.getValue());
        oprot.writeFieldEnd();
      }
      // Unset optional fields are left out of the output entirely; no header is written for them,
      // so the reader sees them as absent.
      if (struct.platformVersion != null) {
        if (struct.isSetPlatformVersion()) {
          oprot.writeFieldBegin(PLATFORM_VERSION_FIELD_DESC);
          oprot.writeString(struct.platformVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.region != null) {
        if (struct.isSetRegion()) {
          oprot.writeFieldBegin(REGION_FIELD_DESC);
          oprot.writeString(struct.region);
          oprot.writeFieldEnd();
        }
      }
      if (struct.languageCode != null) {
        if (struct.isSetLanguageCode()) {
          oprot.writeFieldBegin(LANGUAGE_CODE_FIELD_DESC);
          oprot.writeString(struct.languageCode);
          oprot.writeFieldEnd();
        }
      }
      if (struct.customerId != null) {
        if (struct.isSetCustomerId()) {
          oprot.writeFieldBegin(CUSTOMER_ID_FIELD_DESC);
          oprot.writeString(struct.customerId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.cloudSdkVersion != null) {
        if (struct.isSetCloudSdkVersion()) {
          oprot.writeFieldBegin(CLOUD_SDK_VERSION_FIELD_DESC);
          oprot.writeString(struct.cloudSdkVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.launcherId != null) {
        if (struct.isSetLauncherId()) {
          oprot.writeFieldBegin(LAUNCHER_ID_FIELD_DESC);
          oprot.writeString(struct.launcherId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.launcherVersion != null) {
        if (struct.isSetLauncherVersion()) {
          oprot.writeFieldBegin(LAUNCHER_VERSION_FIELD_DESC);
          oprot.writeString(struct.launcherVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.languageVariant != null) {
        if (struct.isSetLanguageVariant()) {
          oprot.writeFieldBegin(LANGUAGE_VARIANT_FIELD_DESC);
          oprot.writeString(struct.languageVariant);
          oprot.writeFieldEnd();
        }
      }
      // The stop marker is the type-0 field the reader's loop breaks on; without it the reader
      // would keep reading past the struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Like the standard factory, it keeps no state and makes a new scheme for each getScheme call.
   */
  private static class TupleSchemeFactory implements SchemeFactory {
    @Override
    public IScheme getScheme() {
      return createScheme();
    }

    public RequestInformationTupleScheme createScheme() {
      return new RequestInformationTupleScheme();
    }
  }

  /**
   * The tuple layout has no field headers, so reader and writer must agree on the exact order:
   * platform, the presence mask, then the set strings in id order. Reordering or adding a field on
   * only one side shifts every value after it.
   */
  private static class RequestInformationTupleScheme extends TupleScheme<RequestInformation2> {

    /** Writes the struct. */
    @Override
    public void write(TProtocol prot, RequestInformation2 struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Platform is written unconditionally and first, with no presence bit of its own.
      oprot.writeI32(struct.platform.getValue());
      // Bit i marks the optional field with id i + 2. For example, with region and launcherId set,
      // bits 1 and 5 are set.
      BitSet optionals = new BitSet();
      if (struct.isSetPlatformVersion()) {
        optionals.set(0);
      }
      if (struct.isSetRegion()) {
        optionals.set(1);
      }
      if (struct.isSetLanguageCode()) {
        optionals.set(2);
      }
      if (struct.isSetCustomerId()) {
        optionals.set(3);
      }
      if (struct.isSetCloudSdkVersion()) {
        optionals.set(4);
      }
      if (struct.isSetLauncherId()) {
        optionals.set(5);
      }
      if (struct.isSetLauncherVersion()) {
        optionals.set(6);
      }
      if (struct.isSetLanguageVariant()) {
        optionals.set(7);
      }
      // Written with a fixed width of 8 bits, one per optional field; the reader must ask for the
      // same width.
      oprot.writeBitSet(optionals, 8);
      // Strings follow in the same order as the bits, and only for set bits, so the reader can
      // line each value up with its field.
      if (struct.isSetPlatformVersion()) {
        oprot.writeString(struct.platformVersion);
      }
      if (struct.isSetRegion()) {
        oprot.writeString(struct.region);
      }
      if (struct.isSetLanguageCode()) {
        oprot.writeString(struct.languageCode);
      }
      if (struct.isSetCustomerId()) {
        oprot.writeString(struct.customerId);
      }
      if (struct.isSetCloudSdkVersion()) {
        oprot.writeString(struct.cloudSdkVersion);
      }
      if (struct.isSetLauncherId()) {
        oprot.writeString(struct.launcherId);
      }
      if (struct.isSetLauncherVersion()) {
        oprot.writeString(struct.launcherVersion);
      }
      if (struct.isSetLanguageVariant()) {
        oprot.writeString(struct.languageVariant);
      }
    }

    /** Reads the struct. */
    @Override
    public void read(TProtocol prot, RequestInformation2 struct) throws TException {
      // Mirrors write: it reads the platform i32, an 8-bit mask, and then one string for each set
      // bit, in bit order.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      struct.platform = Platform2.fromValue(iprot.readI32());
      struct.setPlatformIsSet(true);
      // The width 8 must equal the width used by writeBitSet; a different width would misread the
      // mask and every string after it.
      BitSet incoming = iprot.readBitSet(8);
      // A clear bit leaves the field as it was before the read, so reading into a used instance
      // keeps its earlier value.
      if (incoming.get(0)) {
        struct.platformVersion = iprot.readString();
        struct.setPlatformVersionIsSet(true);
      }
      if (incoming.get(1)) {
        struct.region = iprot.readString();
        struct.setRegionIsSet(true);
      }
      if (incoming.get(2)) {
        struct.languageCode = iprot.readString();
        struct.setLanguageCodeIsSet(true);
      }
      if (incoming.get(3)) {
        struct.customerId = iprot.readString();
        struct.setCustomerIdIsSet(true);
      }
      if (incoming.get(4)) {
        struct.cloudSdkVersion = iprot.readString();
        struct.setCloudSdkVersionIsSet(true);
      }
      if (incoming.get(5)) {
        struct.launcherId = iprot.readString();
        struct.setLauncherIdIsSet(true);
      }
      if (incoming.get(6)) {
        struct.launcherVersion = iprot.readString();
        struct.setLauncherVersionIsSet(true);
      }
      if (incoming.get(7)) {
        struct.languageVariant = iprot.readString();
        struct.setLanguageVariantIsSet(true);
      }
    }
  }

}
