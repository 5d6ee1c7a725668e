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
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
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

/**
 * The struct TRequestInformation with a required platform and an optional
 * platform version, region, language and customer id.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class RequestInformation extends ThriftStruct implements SerializableMessage, Serializable, Cloneable, Comparable {
	// Struct name handed to writeStructBegin by the standard scheme; toString prints the same name
	// as its prefix.
	private static final TStruct STRUCT_DESC = new TStruct("TRequestInformation");

	// Each id and type code must match the read switch: type 8 is the one read with readI32, type
	// 11 the one read with readString. A field arriving under a different id or type is skipped on
	// read, not reported.
	private static final TField PLATFORM_FIELD_DESC = new TField("platform", (byte) 8, (short) 1);
	private static final TField PLATFORM_VERSION_FIELD_DESC = new TField("platformVersion", (byte) 11, (short) 2);
	private static final TField REGION_FIELD_DESC = new TField("region", (byte) 11, (short) 3);
	private static final TField LANGUAGE_FIELD_DESC = new TField("language", (byte) 11, (short) 4);
	private static final TField CUSTOMER_ID_FIELD_DESC = new TField("customerId", (byte) 11, (short) 5);

	// Keyed by the scheme class the protocol reports from getScheme(). read and write find their
	// factory here, so a protocol reporting any other class finds no entry.
	private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		SCHEME_FACTORIES.put(StandardScheme.class, new RequestInformationStandardSchemeFactory());
		SCHEME_FACTORIES.put(TupleScheme.class, new RequestInformationTupleSchemeFactory());
	}

	/**
	 * The Enum Fields.
	 */
	public enum Fields {

		/** The platform. */
		PLATFORM((short) 1, "platform"),
		/** The platformVersion. */
		PLATFORM_VERSION((short) 2, "platformVersion"),
		/** The region. */
		REGION((short) 3, "region"),
		/** The language. */
		LANGUAGE((short) 4, "language"),
		/** The customerId. */
		CUSTOMER_ID((short) 5, "customerId");

		/** The Constant BY_NAME. */
		private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();

		static {
			// Field names are the keys, so two constants sharing a name would leave only the later
			// one in BY_NAME.
			for (final Fields field : EnumSet.allOf(Fields.class)) {
				BY_NAME.put(field.getFieldName(), field);
			}
		}

		/** The field id. */
		private final short thriftId;

		/** The field name. */
		private final String fieldName;

		/**
		 * Instantiates a new field.
		 * 
		 * @param thriftId
		 *            the field id
		 * @param fieldName
		 *            the field name
		 */
		Fields(final short thriftId, final String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		/**
		 * Gets the field name.
		 * 
		 * @return the field name
		 */
		public String getFieldName() {
			return fieldName;
		}
	}

	private static final Fields[] OPTIONAL_FIELDS = {
	        Fields.PLATFORM_VERSION, Fields.REGION, Fields.LANGUAGE, Fields.CUSTOMER_ID
	};

	/** The field metadata. */
	public static final Map<Fields, FieldMetaData> META_DATA_MAP;

	static {
		// requirement: 1 = required, 2 = optional
		final Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
		// Requirement 1 marks platform as the one required field, which is also the only field
		// validate checks.
		tmpMap.put(Fields.PLATFORM, new FieldMetaData("platform", (byte) 1, new EnumMetaData(
		        (byte) 16, Platform.class)));
		tmpMap.put(Fields.PLATFORM_VERSION, new FieldMetaData("platformVersion", (byte) 2,
		        new FieldValueMetaData((byte) 11)));
		tmpMap.put(Fields.REGION, new FieldMetaData("region", (byte) 2, new FieldValueMetaData(
		        (byte) 11)));
		tmpMap.put(Fields.LANGUAGE, new FieldMetaData("language", (byte) 2, new FieldValueMetaData(
		        (byte) 11)));
		tmpMap.put(Fields.CUSTOMER_ID, new FieldMetaData("customerId", (byte) 2,
		        new FieldValueMetaData((byte) 11)));
		// Wrapped so the public constant cannot be changed through its reference, then registered
		// for this class.
		META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(RequestInformation.class, (Map) META_DATA_MAP);
	}

	// Presence of every field here is just non-null; there is no separate flag, so assigning null
	// unsets a field.
	public Platform platform; /* required */
	public String platformVersion; /* optional */
	public String region; /* optional */
	public String language; /* optional */
	public String customerId; /* optional */

	/**
	 * Instantiates a new RequestInformation.
	 */
	public RequestInformation() {
	}

	/**
	 * Checks if is set platform.
	 * 
	 * @return true, if is set platform
	 */
	public boolean isSetPlatform() {
		return platform != null;
	}

	/**
	 * Set platform is set to given.
	 * 
	 * @param value
	 *            true to set platform is present, false to set platform not
	 *            present
	 */
	public void setPlatformIsSet(final boolean value) {
		// Passing true has no effect: a field only counts as set once a non-null value is
		// assigned, which is why the readers assign before calling this.
		if (!value) {
			platform = null;
		}
	}

	/**
	 * Checks if is set platformVersion.
	 * 
	 * @return true, if is set platformVersion
	 */
	public boolean isSetPlatformVersion() {
		return platformVersion != null;
	}

	/**
	 * Set platformVersion is set to given.
	 * 
	 * @param value
	 *            true to set platformVersion is present, false to set
	 *            platformVersion not present
	 */
	public void setPlatformVersionIsSet(final boolean value) {
		if (!value) {
			platformVersion = null;
		}
	}

	/**
	 * Checks if is set region.
	 * 
	 * @return true, if is set region
	 */
	public boolean isSetRegion() {
		return region != null;
	}

	/**
	 * Set region is set to given.
	 * 
	 * @param value
	 *            true to set region is present, false to set region not present
	 */
	public void setRegionIsSet(final boolean value) {
		if (!value) {
			region = null;
		}
	}

	/**
	 * Checks if is set language.
	 * 
	 * @return true, if is set language
	 */
	public boolean isSetLanguage() {
		return language != null;
	}

	/**
	 * Set language is set to given.
	 * 
	 * @param value
	 *            true to set language is present, false to set language not
	 *            present
	 */
	public void setLanguageIsSet(final boolean value) {
		if (!value) {
			language = null;
		}
	}

	/**
	 * Checks if is set customerId.
	 * 
	 * @return true, if is set customerId
	 */
	public boolean isSetCustomerId() {
		return customerId != null;
	}

	/**
	 * Set customerId is set to given.
	 * 
	 * @param value
	 *            true to set customerId is present, false to set customerId not
	 *            present
	 */
	public void setCustomerIdIsSet(final boolean value) {
		if (!value) {
			customerId = null;
		}
	}

	/**
	 * Checks if this equals other.
	 * 
	 * @param obj
	 *            other object
	 * @return true, if objects fully equal, false otherwise.
	 */
	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || !(obj instanceof RequestInformation)) {
			return false;
		}
		return deepEquals((RequestInformation) obj);
	}

	/**
	 * Check if this fully equals other.
	 * 
	 * @param other
	 *            other object
	 * @return true if objects are fully equal
	 */
	public boolean deepEquals(final RequestInformation other) {
		if (other == null) {
			return false;
		}
		// Two unset fields count as equal, one set and one unset differ, and only two set values
		// are compared with equals. This keeps equals in step with hashCode.
		boolean thisPlatform = isSetPlatform();
		boolean otherPlatform = other.isSetPlatform();
		if (thisPlatform || otherPlatform) {
			if (!thisPlatform || !otherPlatform) {
				return false;
			}
			if (!platform.equals(other.platform)) {
				return false;
			}
		}
		thisPlatform = isSetPlatformVersion();
		otherPlatform = other.isSetPlatformVersion();
		if (thisPlatform || otherPlatform) {
			if (!thisPlatform || !otherPlatform) {
				return false;
			}
			if (!platformVersion.equals(other.platformVersion)) {
				return false;
			}
		}
		boolean thisRegion = isSetRegion();
		boolean otherRegion = other.isSetRegion();
		if (thisRegion || otherRegion) {
			if (!thisRegion || !otherRegion) {
				return false;
			}
			if (!region.equals(other.region)) {
				return false;
			}
		}
		boolean thisLanguage = isSetLanguage();
		boolean otherLanguage = other.isSetLanguage();
		if (thisLanguage || otherLanguage) {
			if (!thisLanguage || !otherLanguage) {
				return false;
			}
			if (!language.equals(other.language)) {
				return false;
			}
		}
		boolean thisCustomerId = isSetCustomerId();
		boolean otherCustomerId = other.isSetCustomerId();
		if (thisCustomerId || otherCustomerId) {
			if (!thisCustomerId || !otherCustomerId) {
				return false;
			}
			if (!customerId.equals(other.customerId)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets hash code of this object.
	 * 
	 * @return hash code of this object
	 */
	@Override
	public int hashCode() {
		// One presence flag per field, followed by the value when set, in field order. Objects
		// equal under deepEquals therefore produce equal lists and hashes. With only platform set
		// the list is [true, platform value, false, false, false, false].
		final List<Object> list = new ArrayList<Object>();
		boolean present = true && isSetPlatform();
		list.add(present);
		if (present) {
			// The platform is hashed by getValue(), not by the enum object.
			list.add(platform.getValue());
		}
		present = true && isSetPlatformVersion();
		list.add(present);
		if (present) {
			list.add(platformVersion);
		}
		present = true && isSetRegion();
		list.add(present);
		if (present) {
			list.add(region);
		}
		present = true && isSetLanguage();
		list.add(present);
		if (present) {
			list.add(language);
		}
		present = true && isSetCustomerId();
		list.add(present);
		if (present) {
			list.add(customerId);
		}
		return list.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(final Object other) {
		// A non-RequestInformation argument makes this cast throw ClassCastException.
		return compareToTyped((RequestInformation) other);
	}

	/**
	 * Compare to request of this type.
	 * 
	 * @param other
	 *            the other request to be compared
	 * @return 0 if objects have the same value, a negative value if this object
	 *         is less than other object and positive value otherwise.
	 */
	public int compareToTyped(final RequestInformation other) {
		int lastComparison = 0;
		// Objects of different runtime classes are ordered by class name, never by field values.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}
		// For each field in id order, unset sorts before set because false is less than true for
		// Boolean. The values are compared only when both are set, and the first difference
		// decides.
		lastComparison = Boolean.valueOf(isSetPlatform()).compareTo(other.isSetPlatform());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetPlatform()) {
			lastComparison = TBaseHelper.compareTo(platform, other.platform);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetPlatformVersion()).compareTo(other.isSetPlatformVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetPlatformVersion()) {
			lastComparison = TBaseHelper.compareTo(platformVersion, other.platformVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetRegion()).compareTo(other.isSetRegion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRegion()) {
			lastComparison = TBaseHelper.compareTo(region, other.region);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetLanguage()).compareTo(other.isSetLanguage());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetLanguage()) {
			lastComparison = TBaseHelper.compareTo(language, other.language);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetCustomerId()).compareTo(other.isSetCustomerId());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCustomerId()) {
			lastComparison = TBaseHelper.compareTo(customerId, other.customerId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public void read(final TProtocol iprot) throws TException {
		// The protocol picks the scheme, and a new scheme object is created on every call.
		SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	/** {@inheritDoc} */
	@Override
	public void write(final TProtocol oprot) throws TException {
		SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * Gets a string representation of the object in readable format.
	 * 
	 * @return String representing the object
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TRequestInformation(");
		sb.append("platform:");
		// The platform is printed even when null; the optional fields appear only when set.
		if (platform == null) {
			sb.append("null");
		} else {
			sb.append(platform);
		}
		if (isSetPlatformVersion()) {
			sb.append(", ");
			sb.append("platformVersion:");
			if (platformVersion == null) {
				sb.append("null");
			} else {
				sb.append(platformVersion);
			}
		}
		if (isSetRegion()) {
			sb.append(", ");
			sb.append("region:");
			if (region == null) {
				sb.append("null");
			} else {
				sb.append(region);
			}
		}
		if (isSetLanguage()) {
			sb.append(", ");
			sb.append("language:");
			if (language == null) {
				sb.append("null");
			} else {
				sb.append(language);
			}
		}
		if (isSetCustomerId()) {
			sb.append(", ");
			sb.append("customerId:");
			if (customerId == null) {
				sb.append("null");
			} else {
				sb.append(customerId);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Validates the required fields.
	 * 
	 * @throws TProtocolException
	 *             if any of the required fields are null.
	 */
	public void validate() throws TException {
		// Only platform is checked; any of the optional strings may be null.
		if (isSetPlatform() == false) {
			throw new TProtocolException("Required field 'platform' was not present! Struct: " + toString());
		}
	}

	/**
	 * The Class RequestInformationStandardSchemeFactory.
	 */
	private static class RequestInformationStandardSchemeFactory implements SchemeFactory {

		/** {@inheritDoc} */
		@Override
		public RequestInformationStandardScheme getScheme() {
			return new RequestInformationStandardScheme();
		}
	}

	/**
	 * The Class RequestInformationStandardScheme.
	 */
	private static class RequestInformationStandardScheme extends StandardScheme<RequestInformation> {

		/**
		 * Read scheme.
		 * 
		 * @param iprot
		 *            input protocol
		 * @param requestInformation
		 *            object to be filled by scheme
		 * 
		 * @throws TException
		 *             if reading fails or a required field is missing
		 */
		@Override
		public void read(final TProtocol iprot, final RequestInformation requestInformation)
		        throws TException {
			// Fields may arrive in any order, and a repeated id overwrites the earlier value. A
			// known id with an unexpected type is skipped like an unknown id, leaving that field
			// unset.
			iprot.readStructBegin();
			while (true) {
				final TField schemeField = iprot.readFieldBegin();
				// type 0 marks the end of the fields
				if (schemeField.type == 0) {
					break;
				}
				switch (schemeField.id) {
				case 1: // PLATFORM
					if (schemeField.type == 8) {
						// If the mapped platform is null, the validate call after the loop rejects
						// the struct.
						requestInformation.platform = Platform.fromValue(iprot.readI32());
						requestInformation.setPlatformIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // PLATFORM_VERSION
					if (schemeField.type == 11) {
						requestInformation.platformVersion = iprot.readString();
						requestInformation.setPlatformVersionIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3: // REGION
					if (schemeField.type == 11) {
						requestInformation.region = iprot.readString();
						requestInformation.setRegionIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4: // LANGUAGE
					if (schemeField.type == 11) {
						requestInformation.language = iprot.readString();
						requestInformation.setLanguageIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 5: // CUSTOMER_ID
					if (schemeField.type == 11) {
						requestInformation.customerId = iprot.readString();
						requestInformation.setCustomerIdIsSet(true);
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

			// Runs after readStructEnd, so the whole struct is consumed before a missing platform
			// throws TProtocolException.
			requestInformation.validate();
		}

		/**
		 * Write scheme.
		 * 
		 * @param oprot
		 *            the output protocol
		 * @param requestInformation
		 *            the request information
		 * 
		 * @throws TException
		 *             if validation or writing fails
		 */
		@Override
		public void write(final TProtocol oprot, final RequestInformation requestInformation)
		        throws TException {
			// Runs first, so a missing platform throws before anything reaches the protocol.
			requestInformation.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			// Fields are written in id order and null fields are left out entirely. The stop
			// marker written at the end is what ends the reader's loop.
			if (requestInformation.platform != null) {
				oprot.writeFieldBegin(PLATFORM_FIELD_DESC);
				oprot.writeI32(requestInformation.platform.getValue());
				oprot.writeFieldEnd();
			}
			if ((requestInformation.platformVersion != null) && requestInformation.isSetPlatformVersion()) {
				oprot.writeFieldBegin(PLATFORM_VERSION_FIELD_DESC);
				oprot.writeString(requestInformation.platformVersion);
				oprot.writeFieldEnd();
			}
			if ((requestInformation.region != null) && requestInformation.isSetRegion()) {
				oprot.writeFieldBegin(REGION_FIELD_DESC);
				oprot.writeString(requestInformation.region);
				oprot.writeFieldEnd();
			}
			if ((requestInformation.language != null) && requestInformation.isSetLanguage()) {
				oprot.writeFieldBegin(LANGUAGE_FIELD_DESC);
				oprot.writeString(requestInformation.language);
				oprot.writeFieldEnd();
			}
			if ((requestInformation.customerId != null) && requestInformation.isSetCustomerId()) {
				oprot.writeFieldBegin(CUSTOMER_ID_FIELD_DESC);
				oprot.writeString(requestInformation.customerId);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * The Class RequestInformationTupleSchemeFactory.
	 */
	private static class RequestInformationTupleSchemeFactory implements SchemeFactory {

		/** {@inheritDoc} */
		@Override
		public RequestInformationTupleScheme getScheme() {
			return new RequestInformationTupleScheme();
		}
	}

	/**
	 * The Class RequestInformationTupleScheme.
	 */
	private static class RequestInformationTupleScheme extends TupleScheme<RequestInformation> {

		/**
		 * Write scheme.
		 * 
		 * @param prot
		 *            the output protocol
		 * @param requestInformation
		 *            the request information
		 * 
		 * @throws TException
		 *             if writing fails
		 */
		@Override
		public void write(final TProtocol prot, final RequestInformation requestInformation)
		        throws TException {
			// Requires a TTupleProtocol, and no ids or types are written. The layout is platform
			// as i32, a 4-bit presence set, then the present strings in bit order. Reader and
			// writer must agree on this order exactly.
			final TTupleProtocol oprot = (TTupleProtocol) prot;
			// There is no validate call on this path, so a null platform fails on getValue before
			// anything is written.
			oprot.writeI32(requestInformation.platform.getValue());
			// Bit n stands for the n-th optional field. With version and language set, bits 0 and
			// 2 are on and exactly two strings follow.
			final BitSet optionalBitSet = new BitSet();
			if (requestInformation.isSetPlatformVersion()) {
				optionalBitSet.set(0);
			}
			if (requestInformation.isSetRegion()) {
				optionalBitSet.set(1);
			}
			if (requestInformation.isSetLanguage()) {
				optionalBitSet.set(2);
			}
			if (requestInformation.isSetCustomerId()) {
				optionalBitSet.set(3);
			}
			// The width 4 must equal the readBitSet(4) width on the read side.
			oprot.writeBitSet(optionalBitSet, 4);
			if (requestInformation.isSetPlatformVersion()) {
				oprot.writeString(requestInformation.platformVersion);
			}
			if (requestInformation.isSetRegion()) {
				oprot.writeString(requestInformation.region);
			}
			if (requestInformation.isSetLanguage()) {
				oprot.writeString(requestInformation.language);
			}
			if (requestInformation.isSetCustomerId()) {
				oprot.writeString(requestInformation.customerId);
			}
		}

		/**
		 * Read scheme.
		 * 
		 * @param prot
		 *            the input protocol
		 * @param requestInformation
		 *            the request information
		 * 
		 * @throws TException
		 *             if reading fails
		 */
		@Override
		public void read(final TProtocol prot, final RequestInformation requestInformation)
		        throws TException {
			final TTupleProtocol iprot = (TTupleProtocol) prot;
			// Values are read in the exact order the writer emitted them: platform, the bit set,
			// then one string per set bit in bit order.
			requestInformation.platform = Platform.fromValue(iprot.readI32());
			requestInformation.setPlatformIsSet(true);
			final BitSet optionalBitSet = iprot.readBitSet(4);
			if (optionalBitSet.get(0)) {
				requestInformation.platformVersion = iprot.readString();
				requestInformation.setPlatformVersionIsSet(true);
			}
			if (optionalBitSet.get(1)) {
				requestInformation.region = iprot.readString();
				requestInformation.setRegionIsSet(true);
			}
			if (optionalBitSet.get(2)) {
				requestInformation.language = iprot.readString();
				requestInformation.setLanguageIsSet(true);
			}
			if (optionalBitSet.get(3)) {
				requestInformation.customerId = iprot.readString();
				requestInformation.setCustomerIdIsSet(true);
			}
		}

	}
}
