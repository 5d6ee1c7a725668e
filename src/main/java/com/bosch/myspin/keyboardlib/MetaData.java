/*
 * Wraps a single optional 32-bit time offset as a Thrift struct and moves it through the standard
 * or tuple protocol form chosen via the static schemes map. Because the value is a primitive int
 * that cannot be null, presence is kept as bit 0 of a one-byte bitfield. The accessors, equals,
 * hashCode, compareTo, toString and both serializers consult that bit before touching the value.
 * Nothing is required, so validate accepts any state.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TField;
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

public class MetaData extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
	private static final TStruct STRUCT_DESC = new TStruct("TMetaData");
	private static final TField TIME_OFFSET_DESC = new TField("timeOffset",
			(byte) 8, (short) 1);

	/**
	 * Meaningful only while the presence bit is set; a bare assignment leaves the field reported
	 * as unset, and it is then left out of writes.
	 */
	public int timeOffset;

	public enum Fields {
		TIME_OFFSET((short) 1, "timeOffset");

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
	 * Bit index within __isset_bitfield; the single byte has room for up to eight such flags.
	 */
	private static final int __TIMEOFFSET_ISSET_ID = 0;
	private byte __isset_bitfield = 0;
	private static final Fields[] OPTIONAL_FIELDS = { Fields.TIME_OFFSET };

	@Override
	public int compareTo(Object other) {
		return compareToValue((MetaData) other);
	}

	/**
	 * Sets the value and the presence bit together, so setTimeOffset(0) yields a set field that
	 * differs from an unset one even though both hold 0.
	 */
	public MetaData setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
		setTimeOffsetIsSet(true);
		return this;
	}

	public boolean isSetTimeOffset() {
		return EncodingUtils.testBit(__isset_bitfield, __TIMEOFFSET_ISSET_ID);
	}

	public void setTimeOffsetIsSet(boolean value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
				__TIMEOFFSET_ISSET_ID, value);
	}

	@Override
	public boolean equals(Object that) {
		if ((that == null) || !(that instanceof MetaData)) {
			return false;
		}

		return deepEquals((MetaData) that);
	}

	/**
	 * Presence is compared before value: two unset instances are equal whatever ints they store,
	 * while a set 0 does not equal an unset 0.
	 */
	public boolean deepEquals(MetaData that) {
		if (that == null) {
			return false;
		}

		boolean this_present_timeOffset = isSetTimeOffset();
		boolean that_present_timeOffset = that.isSetTimeOffset();

		if (((this_present_timeOffset == true) || (that_present_timeOffset == true))
				&& ((this_present_timeOffset != true)
						|| (that_present_timeOffset != true) || (this.timeOffset != that.timeOffset))) {
			return false;
		}

		return true;
	}

	/**
	 * Adds the presence flag and, only when set, the boxed value, keeping hashes consistent with
	 * deepEquals.
	 */
	@Override
	public int hashCode() {
		List<Object> list = new ArrayList<Object>();

		boolean present_timeOffset = isSetTimeOffset();
		list.add(Boolean.valueOf(present_timeOffset));
		if (present_timeOffset) {
			list.add(Integer.valueOf(timeOffset));
		}

		return list.hashCode();
	}

	/**
	 * Unset sorts before set, so an unset instance compared to one set to -3 returns a negative
	 * number; two set values compare numerically.
	 */
	public int compareToValue(MetaData other) {
		int lastComparison = 0;

		if (!(this.getClass().equals(other.getClass()))) {
			return this.getClass().getName()
					.compareTo(other.getClass().getName());
		}

		lastComparison = Boolean.valueOf(isSetTimeOffset()).compareTo(
				Boolean.valueOf(other.isSetTimeOffset()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTimeOffset()) {
			lastComparison = TBaseHelper.compareTo(this.timeOffset,
					other.timeOffset);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * Prints TMetaData() when unset and, for example, TMetaData(timeOffset:5) when set to 5.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TMetaData(");

		if (isSetTimeOffset()) {
			sb.append("timeOffset:");
			sb.append(this.timeOffset);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Empty because the only field is optional.
	 */
	public void validate() throws TException {
	}

	private static class MetaDataStandardSchemeFactory implements
			SchemeFactory {
		@Override
		public MetaDataStandardScheme getScheme() {
			return new MetaDataStandardScheme();
		}
	}

	private static class MetaDataStandardScheme extends StandardScheme {

		@Override
		public void write(TProtocol oprot, TBase struct) throws TException {
			write(oprot, (MetaData) struct);
		}

		@Override
		public void read(TProtocol iprot, TBase struct) throws TException {
			read(iprot, (MetaData) struct);
		}

		/**
		 * Loops until the STOP field; field 1 is taken and marked present only when typed I32, and
		 * anything else is skipped.
		 */
		public void read(TProtocol iprot, MetaData struct) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField schemeField = iprot.readFieldBegin();
				if (schemeField.type == 0) {
					break;
				}
				switch (schemeField.id) {
				case 1:
					if (schemeField.type == TType.I32) {
						struct.timeOffset = iprot.readI32();
						struct.setTimeOffsetIsSet(true);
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

			struct.validate();
		}

		public void write(TProtocol oprot, MetaData struct) throws TException {
			struct.validate();

			oprot.writeStructBegin(MetaData.STRUCT_DESC);
			// An unset offset is omitted from the stream rather than written as 0.
			if (struct.isSetTimeOffset()) {
				oprot.writeFieldBegin(MetaData.TIME_OFFSET_DESC);
				oprot.writeI32(struct.timeOffset);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	private static class MetaDataTupleSchemeFactory implements
			SchemeFactory {
		@Override
		public MetaDataTupleScheme getScheme() {
			return new MetaDataTupleScheme();
		}
	}

	/**
	 * Tuple form: a one-bit set flags presence, followed by the I32 only when that bit is on;
	 * reader and writer must agree on this single bit.
	 */
	private static class MetaDataTupleScheme extends TupleScheme<MetaData> {
		@Override
		public void write(TProtocol prot, MetaData struct) throws TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			BitSet optionals = new BitSet();
			if (struct.isSetTimeOffset()) {
				optionals.set(0);
			}
			oprot.writeBitSet(optionals, 1);
			if (struct.isSetTimeOffset()) {
				oprot.writeI32(struct.timeOffset);
			}
		}

		@Override
		public void read(TProtocol prot, MetaData struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			BitSet incoming = iprot.readBitSet(1);
			if (incoming.get(0)) {
				struct.timeOffset = iprot.readI32();
				struct.setTimeOffsetIsSet(true);
			}
		}
	}

	/**
	 * Maps each protocol's scheme class to the factory that read and write use.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

	static {
		schemes.put(StandardScheme.class, new MetaDataStandardSchemeFactory());
		schemes.put(TupleScheme.class, new MetaDataTupleSchemeFactory());
	}

	public static final Map<MetaData.Fields, FieldMetaData> metaDataMap;
	static {
		Map<MetaData.Fields, FieldMetaData> tmpMap = new EnumMap<MetaData.Fields, FieldMetaData>(
				MetaData.Fields.class);
		// Requirement code 2 marks the field optional and value type 8 is I32; the unmodifiable
		// map is registered under this class for Thrift metadata lookups.
		tmpMap.put(
				MetaData.Fields.TIME_OFFSET,
				new FieldMetaData("timeOffset",
						(byte) 2,
						new FieldValueMetaData((byte) 8)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(MetaData.class, (Map) metaDataMap);
	}

}
