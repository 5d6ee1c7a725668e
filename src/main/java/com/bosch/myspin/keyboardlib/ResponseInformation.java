package com.bosch.myspin.keyboardlib;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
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
 * The struct TResponseInformation with a required status id and an optional
 * status text.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ResponseInformation extends ThriftStruct implements SerializableMessage, Serializable, Cloneable, Comparable {
	// Struct name handed to writeStructBegin by the standard scheme; toString prints the same name
	// as its prefix.
	private static final TStruct STRUCT_DESC = new TStruct("TResponseInformation");

	// The ids and type codes must match the read switch: type 8 is read with readI32, type 11 with
	// readString.
	private static final TField STATUS_ID_FIELD_DESC = new TField("statusId", (byte) 8, (short) 1);
	private static final TField STATUS_TEXT_FIELD_DESC = new TField("statusText", (byte) 11, (short) 2);

	// Keyed by the scheme class the protocol reports from getScheme(); read and write find their
	// factory here.
	private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		SCHEME_FACTORIES.put(StandardScheme.class, new ResponseInformationStandardSchemeFactory());
		SCHEME_FACTORIES.put(TupleScheme.class, new ResponseInformationTupleSchemeFactory());
	}

	/**
	 * The Enum Fields.
	 */
	public enum Fields {

		/** The status id. */
		STATUS_ID((short) 1, "statusId"),
		/** The status text. */
		STATUS_TEXT((short) 2, "statusText");

		/** The Constant BY_NAME. */
		private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();
		static {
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

	/** The Constant __STATUSID_ISSET_ID. */
	private static final int __STATUSID_ISSET_ID = 0;

	/** Bit field recording which primitive fields are set. */
	private byte isSetBitfield = 0;
	private static final Fields[] OPTIONAL_FIELDS = {
		Fields.STATUS_TEXT
	};

	/** The field metadata. */
	public static final Map<Fields, FieldMetaData> META_DATA_MAP;

	static {
		// requirement: 1 = required, 2 = optional
		final Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
		// statusId is the required field, and statusText the optional one.
		tmpMap.put(Fields.STATUS_ID, new FieldMetaData("statusId", (byte) 1,
		        new FieldValueMetaData((byte) 8)));
		tmpMap.put(Fields.STATUS_TEXT, new FieldMetaData("statusText", (byte) 2,
		        new FieldValueMetaData((byte) 11)));
		META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(ResponseInformation.class, (Map) META_DATA_MAP);
	}

	// A primitive int cannot be null, so the presence of statusId lives in bit 0 of isSetBitfield;
	// statusText still uses null for unset.
	public int statusId; /* required */
	public String statusText; /* optional */

	/**
	 * Instantiates a new ResponseInformation.
	 */
	public ResponseInformation(final int statusId) {
		this.statusId = statusId;
		setStatusIdIsSet(true);
	}

	public ResponseInformation(final ResponseInformation other) {
		this.statusId = other.statusId;
		setStatusIdIsSet(other.isSetStatusId());
		this.statusText = other.statusText;
	}

	public ResponseInformation() {
	}

	/**
	 * Checks if is set statusId.
	 * 
	 * @return true, if is set statusId
	 */
	/**
	 * The result code of the answer; 0 means success.
	 */
	public int getCode() {
		return statusId;
	}

	public String getStatusText() {
		return statusText;
	}

	public ResponseInformation setStatusText(final String statusText) {
		this.statusText = statusText;
		return this;
	}

	public boolean isSetStatusId() {
		return EncodingUtils.testBit(isSetBitfield, __STATUSID_ISSET_ID);
	}

	/**
	 * Set statusId is set to given.
	 * 
	 * @param value
	 *            true to set statusId is present, false to set statusId not
	 *            present
	 */
	public void setStatusIdIsSet(final boolean value) {
		// Unlike the null-based setter below, both true and false take effect here. Assigning
		// statusId directly does not set the bit, so the readers call this after assigning.
		isSetBitfield = EncodingUtils.setBit(isSetBitfield, __STATUSID_ISSET_ID, value);
	}

	/**
	 * Checks if is set statusText.
	 * 
	 * @return true, if is set statusText
	 */
	public boolean isSetStatusText() {
		return statusText != null;
	}

	/**
	 * Set statusText is set to given.
	 * 
	 * @param value
	 *            true to set statusText is present, false to set statusText not
	 *            present
	 */
	public void setStatusTextIsSet(final boolean value) {
		// Passing true has no effect; statusText only counts as set once it is assigned a non-null
		// value.
		if (!value) {
			statusText = null;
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
		if ((obj == null) || !(obj instanceof ResponseInformation)) {
			return false;
		}
		return deepEquals((ResponseInformation) obj);
	}

	/**
	 * Check if this fully equals other.
	 * 
	 * @param other
	 *            other object
	 * @return true if objects are fully equal
	 */
	public boolean deepEquals(final ResponseInformation other) {
		if (other == null) {
			return false;
		}
		// Both flags are fixed to true, so statusId is always compared by value and the presence
		// bit is ignored. An unset 0 equals a set 0.
		boolean thisStatusId = true;
		boolean otherStatusId = true;
		if ((thisStatusId || otherStatusId) && (statusId != other.statusId)) {
			return false;
		}
		boolean thisStatusText = isSetStatusText();
		boolean otherStatusText = other.isSetStatusText();
		if (thisStatusText || otherStatusText) {
			if (!thisStatusText || !otherStatusText) {
				return false;
			}
			if (!statusText.equals(other.statusText)) {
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
		// statusId is always hashed, matching deepEquals. With statusId 3 and no text the list is
		// [true, 3, false].
		final List<Object> list = new ArrayList<Object>();
		boolean present = true;
		list.add(present);
		if (present) {
			list.add(statusId);
		}
		present = true && isSetStatusText();
		list.add(present);
		if (present) {
			list.add(statusText);
		}
		return list.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(final Object other) {
		// A non-ResponseInformation argument makes this cast throw ClassCastException.
		return compareToTyped((ResponseInformation) other);
	}

	/**
	 * Compare to response of this type.
	 * 
	 * @param other
	 *            the other response to be compared
	 * @return 0 if objects have the same value, a negative value if this object
	 *         is less than other object and positive value otherwise.
	 */
	public int compareToTyped(final ResponseInformation other) {
		int lastComparison = 0;
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}
		// Here, unlike in deepEquals, the presence bit counts: an unset statusId sorts before a
		// set one even when the values are equal.
		lastComparison = Boolean.valueOf(isSetStatusId()).compareTo(other.isSetStatusId());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetStatusId()) {
			lastComparison = TBaseHelper.compareTo(statusId, other.statusId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetStatusText()).compareTo(other.isSetStatusText());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetStatusText()) {
			lastComparison = TBaseHelper.compareTo(statusText, other.statusText);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public void read(final TProtocol iprot) throws TException {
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
		final StringBuilder sb = new StringBuilder("TResponseInformation(");
		sb.append("statusId:");
		// Printed whether or not the presence bit is set.
		sb.append(statusId);
		if (isSetStatusText()) {
			sb.append(", ");
			sb.append("statusText:");
			if (statusText == null) {
				sb.append("null");
			} else {
				sb.append(statusText);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Validates the required fields. Nothing to check here, the required
	 * primitive field is checked while reading.
	 */
	public void validate() throws TException {
	}

	/**
	 * The Class ResponseInformationStandardSchemeFactory.
	 */
	private static class ResponseInformationStandardSchemeFactory implements SchemeFactory {

		/** {@inheritDoc} */
		@Override
		public ResponseInformationStandardScheme getScheme() {
			return new ResponseInformationStandardScheme();
		}
	}

	/**
	 * The Class ResponseInformationStandardScheme.
	 */
	private static class ResponseInformationStandardScheme extends StandardScheme<ResponseInformation> {

		/**
		 * Read scheme.
		 * 
		 * @param iprot
		 *            input protocol
		 * @param responseInformation
		 *            response information to be filled by scheme
		 * 
		 * @throws TException
		 *             if reading fails or a required field is missing
		 */
		@Override
		public void read(final TProtocol iprot, final ResponseInformation responseInformation)
		        throws TException {
			iprot.readStructBegin();
			while (true) {
				final TField schemeField = iprot.readFieldBegin();
				// type 0 marks the end of the fields
				if (schemeField.type == 0) {
					break;
				}
				// Fields may arrive in any order; unknown ids and mistyped known ids are skipped.
				switch (schemeField.id) {
				case 1: // STATUS_ID
					if (schemeField.type == 8) {
						responseInformation.statusId = iprot.readI32();
						responseInformation.setStatusIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // STATUS_TEXT
					if (schemeField.type == 11) {
						responseInformation.statusText = iprot.readString();
						responseInformation.setStatusTextIsSet(true);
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

			// check for required fields of primitive type, which can't be
			// checked in the validate method
			if (!responseInformation.isSetStatusId()) {
				// The bit is set only when field 1 arrived with type 8, so a missing or mistyped
				// statusId fails here.
				throw new TProtocolException("Required field 'statusId' was not found in serialized data! Struct: "
				        + toString());
			}
			responseInformation.validate();
		}

		/**
		 * Write scheme.
		 * 
		 * @param oprot
		 *            the output protocol
		 * @param responseInformation
		 *            the response information
		 * 
		 * @throws TException
		 *             if writing fails
		 */
		@Override
		public void write(final TProtocol oprot, final ResponseInformation responseInformation)
		        throws TException {
			// validate checks nothing, so writing always proceeds.
			responseInformation.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			// statusId is always written, even with its bit unset, as its current int (0 by
			// default). A standard reader therefore always sees it set.
			oprot.writeFieldBegin(STATUS_ID_FIELD_DESC);
			oprot.writeI32(responseInformation.statusId);
			oprot.writeFieldEnd();
			if ((responseInformation.statusText != null) && responseInformation.isSetStatusText()) {
				oprot.writeFieldBegin(STATUS_TEXT_FIELD_DESC);
				oprot.writeString(responseInformation.statusText);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * The Class ResponseInformationTupleSchemeFactory.
	 */
	private static class ResponseInformationTupleSchemeFactory implements SchemeFactory {

		/** {@inheritDoc} */
		@Override
		public ResponseInformationTupleScheme getScheme() {
			return new ResponseInformationTupleScheme();
		}
	}

	/**
	 * The Class ResponseInformationTupleScheme.
	 */
	private static class ResponseInformationTupleScheme extends TupleScheme<ResponseInformation> {

		/**
		 * Write scheme.
		 * 
		 * @param prot
		 *            the output protocol
		 * @param responseInformation
		 *            the response information
		 * 
		 * @throws TException
		 *             if writing fails
		 */
		@Override
		public void write(final TProtocol prot, final ResponseInformation responseInformation)
		        throws TException {
			// Requires a TTupleProtocol. The layout is statusId as i32, a 1-bit presence set, then
			// statusText only when bit 0 is on.
			final TTupleProtocol oprot = (TTupleProtocol) prot;
			oprot.writeI32(responseInformation.statusId);
			final BitSet optionalBitSet = new BitSet();
			if (responseInformation.isSetStatusText()) {
				optionalBitSet.set(0);
			}
			// The width 1 must equal the readBitSet(1) width on the read side.
			oprot.writeBitSet(optionalBitSet, 1);
			if (responseInformation.isSetStatusText()) {
				oprot.writeString(responseInformation.statusText);
			}
		}

		/**
		 * Read scheme.
		 * 
		 * @param prot
		 *            the input protocol
		 * @param responseInformation
		 *            the response information
		 * 
		 * @throws TException
		 *             if reading fails
		 */
		@Override
		public void read(final TProtocol prot, final ResponseInformation responseInformation)
		        throws TException {
			final TTupleProtocol iprot = (TTupleProtocol) prot;
			responseInformation.statusId = iprot.readI32();
			// The writer always emits statusId, so it is marked set unconditionally.
			responseInformation.setStatusIdIsSet(true);
			final BitSet optionalBitSet = iprot.readBitSet(1);
			if (optionalBitSet.get(0)) {
				responseInformation.statusText = iprot.readString();
				responseInformation.setStatusTextIsSet(true);
			}
		}

	}

}
