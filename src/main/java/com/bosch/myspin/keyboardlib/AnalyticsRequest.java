/*
 * Holds one analytics request as a Thrift struct with a required structInfo header, an optional
 * requestInfo and an optional list of ClientEvents, and converts it to and from Thrift protocols.
 * read and write look up the protocol's scheme class in the static schemes map and hand the struct
 * to either a field-tagged standard scheme or a compact tuple scheme. Both schemes must stay in
 * step with field ids 1 to 3 as declared in the TField descriptors and the Fields enum. Presence
 * of each field is simply a non-null reference, and equals, hashCode and compareTo all branch on
 * that presence before looking at values.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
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

public class AnalyticsRequest extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
	/**
	 * The descriptors carry the wire names, Thrift type codes (12 is STRUCT, 15 is LIST) and field
	 * ids; the standard scheme writes them and the reader dispatches on the ids, so changing an id
	 * breaks reading of data written with the old one.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("TAnalyticsRequest");
	private static final TField STRUCT_INFO_DESC = new TField("structInfo",
			(byte) 12, (short) 1);
	private static final TField REQUEST_INFO_DESC = new TField("requestInfo",
			(byte) 12, (short) 2);
	private static final TField CLIENT_EVENTS_DESC = new TField("clientEvents",
			(byte) 15, (short) 3);

	/**
	 * Created eagerly so every new instance already carries a header; presence of this field and
	 * the other two is tracked only by nullness.
	 */
	public StructInformation2 structInfo = new StructInformation2();
	public RequestInformation2 requestInfo;
	public List<ClientEvents> clientEvents;

	/**
	 * BY_NAME is filled once in the static block, so a lookup by field name needs no scan.
	 */
	public enum Fields {

		STRUCT_INFO((short) 1, "structInfo"), REQUEST_INFO((short) 2,
				"requestInfo"), CLIENT_EVENTS((short) 3, "clientEvents");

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
	 * Fields 2 and 3, which may be absent; field 1 is left out because validate demands it.
	 */
	private static final Fields[] OPTIONAL_FIELDS = { Fields.REQUEST_INFO,
			Fields.CLIENT_EVENTS };

	@Override
	public int compareTo(Object other) {
		return compareToValue((AnalyticsRequest) other);
	}

	/**
	 * Stamps the header with major version 1 and minor version 8, so a freshly built request
	 * passes validate without further setup.
	 */
	public AnalyticsRequest() {
		structInfo.setMajorVersion(1);
		structInfo.setMinorVersion(8);
	}

	public boolean isSetStructInfo() {
		return structInfo != null;
	}

	/**
	 * Passing true does nothing because presence is the non-null reference itself; the readers
	 * assign the field first, and only false changes state, by clearing it.
	 */
	public void setStructInfoIsSet(boolean value) {
		if (!value) {
			structInfo = null;
		}
	}

	public AnalyticsRequest setRequestInfo(RequestInformation2 requestInfo) {
		this.requestInfo = requestInfo;
		return this;
	}

	public boolean isSetRequestInfo() {
		return requestInfo != null;
	}

	public void setRequestInfoIsSet(boolean value) {
		if (!value) {
			requestInfo = null;
		}
	}

	public List<ClientEvents> getClientEvents() {
		return this.clientEvents;
	}

	public AnalyticsRequest setClientEvents(List<ClientEvents> clientEvents) {
		this.clientEvents = clientEvents;
		return this;
	}

	public boolean isSetClientEvents() {
		return clientEvents != null;
	}

	public void setClientEventsIsSet(boolean value) {
		if (!value) {
			this.clientEvents = null;
		}
	}

	@Override
	public boolean equals(Object that) {
		if ((that == null) || !(that instanceof AnalyticsRequest)) {
			return false;
		}
		return deepEquals((AnalyticsRequest) that);
	}

	/**
	 * Per field, two absent values match, one present and one absent do not, and two present
	 * values defer to their own equals, so the client event lists must hold equal elements in the
	 * same order; checking stops at the first mismatch.
	 */
	public boolean deepEquals(AnalyticsRequest that) {
		if (that == null) {
			return false;
		}

		boolean this_present_structInfo = isSetStructInfo();
		boolean that_present_structInfo = that.isSetStructInfo();

		if (((this_present_structInfo == true) || (that_present_structInfo == true))
				&& ((this_present_structInfo != true)
						|| (that_present_structInfo != true) || (!this.structInfo
							.equals(that.structInfo)))) {
			return false;
		}

		boolean this_present_requestInfo = isSetRequestInfo();
		boolean that_present_requestInfo = that.isSetRequestInfo();

		if (((this_present_requestInfo == true) || (that_present_requestInfo == true))
				&& ((this_present_requestInfo != true)
						|| (that_present_requestInfo != true) || (!this.requestInfo
							.equals(that.requestInfo)))) {
			return false;
		}

		boolean this_present_clientEvents = isSetClientEvents();
		boolean that_present_clientEvents = that.isSetClientEvents();

		if (((this_present_clientEvents == true) || (that_present_clientEvents == true))
				&& ((this_present_clientEvents != true)
						|| (that_present_clientEvents != true) || (!this.clientEvents
							.equals(that.clientEvents)))) {
			return false;
		}

		return true;
	}

	/**
	 * Mirrors deepEquals: each field adds a presence flag and, only when present, its value, so
	 * instances that deepEquals accepts build equal lists and therefore equal hashes.
	 */
	@Override
	public int hashCode() {
		List<Object> list = new ArrayList<Object>();

		boolean present_structInfo = isSetStructInfo();
		list.add(Boolean.valueOf(present_structInfo));
		if (present_structInfo) {
			list.add(this.structInfo);
		}

		boolean present_requestInfo = isSetRequestInfo();
		list.add(Boolean.valueOf(present_requestInfo));
		if (present_requestInfo) {
			list.add(this.requestInfo);
		}

		boolean present_clientEvents = isSetClientEvents();
		list.add(Boolean.valueOf(present_clientEvents));
		if (present_clientEvents) {
			list.add(this.clientEvents);
		}

		return list.hashCode();
	}

	/**
	 * Instances of different classes are ordered by class name; otherwise fields are walked in id
	 * order, an unset field sorting before a set one because Boolean false precedes true, and two
	 * set fields ordered by TBaseHelper. With equal headers, a request lacking requestInfo sorts
	 * below one that has it.
	 */
	public int compareToValue(AnalyticsRequest other) {
		int lastComparison = 0;

		if (!(this.getClass().equals(other.getClass()))) {
			return this.getClass().getName()
					.compareTo(other.getClass().getName());
		}

		lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(
				Boolean.valueOf(other.isSetStructInfo()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetStructInfo()) {
			lastComparison = TBaseHelper.compareTo(this.structInfo,
					other.structInfo);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetRequestInfo()).compareTo(
				Boolean.valueOf(other.isSetRequestInfo()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRequestInfo()) {
			lastComparison = TBaseHelper.compareTo(this.requestInfo,
					other.requestInfo);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetClientEvents()).compareTo(
				Boolean.valueOf(other.isSetClientEvents()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetClientEvents()) {
			lastComparison = TBaseHelper.compareTo(this.clientEvents,
					other.clientEvents);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * The protocol reports which scheme class it uses; only StandardScheme and TupleScheme are
	 * registered in schemes.
	 */
	@Override
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * structInfo is always printed, even as null, while the optional fields appear only when set.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TAnalyticsRequest(");

		sb.append("structInfo:");
		if (this.structInfo == null) {
			sb.append("null");
		} else {
			sb.append(this.structInfo);
		}
		if (isSetRequestInfo()) {
			sb.append(", ");
			sb.append("requestInfo:");
			if (this.requestInfo == null) {
				sb.append("null");
			} else {
				sb.append(this.requestInfo);
			}
		}
		if (isSetClientEvents()) {
			sb.append(", ");
			sb.append("clientEvents:");
			if (this.clientEvents == null) {
				sb.append("null");
			} else {
				sb.append(this.clientEvents);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Only structInfo is required; requestInfo is validated when present, and the client events
	 * are not checked here.
	 */
	public void validate() throws TException {
		if (structInfo == null) {
			throw new TProtocolException(
					"Required field 'structInfo' was not present! Struct: "
							+ toString());
		}
		if (structInfo != null) {
			structInfo.validate();
		}
		if (requestInfo != null) {
			requestInfo.validate();
		}
	}

	private static class AnalyticsRequestStandardSchemeFactory implements
			SchemeFactory {
		@Override
		public AnalyticsRequestStandardScheme getScheme() {
			return new AnalyticsRequestStandardScheme();
		}
	}

	private static class AnalyticsRequestStandardScheme extends
			StandardScheme {

		@Override
		public void write(TProtocol oprot, TBase struct) throws TException {
			write(oprot, (AnalyticsRequest) struct);
		}

		@Override
		public void read(TProtocol iprot, TBase struct) throws TException {
			read(iprot, (AnalyticsRequest) struct);
		}

		/**
		 * Reads fields until the STOP marker (type 0), dispatching on the field id; a known id
		 * with an unexpected type and any unknown id are skipped rather than rejected, so
		 * unrecognised fields do not fail the read. A field absent from the stream keeps whatever
		 * value the instance already held, which for structInfo on a new instance is the
		 * constructor's header.
		 */
		public void read(TProtocol iprot, AnalyticsRequest struct)
				throws TException {
			iprot.readStructBegin();
			while (true) {
				TField schemeField = iprot.readFieldBegin();
				if (schemeField.type == 0) {
					break;
				}
				switch (schemeField.id) {
				case 1:
					if (schemeField.type == TType.STRUCT) {
						struct.structInfo = new StructInformation2();
						struct.structInfo.read(iprot);
						struct.setStructInfoIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2:
					if (schemeField.type == TType.STRUCT) {
						struct.requestInfo = new RequestInformation2();
						struct.requestInfo.read(iprot);
						struct.setRequestInfoIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3:
					if (schemeField.type == TType.LIST) {
						TList list = iprot.readListBegin();
						// Presized from the count in the list header, then filled one ClientEvents
						// at a time in stream order.
						struct.clientEvents = new ArrayList<ClientEvents>(
								list.size);
						for (int i = 0; i < list.size; i++) {
							ClientEvents element = new ClientEvents();
							element.read(iprot);
							struct.clientEvents.add(element);
						}
						iprot.readListEnd();
						struct.setClientEventsIsSet(true);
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

			// Validation runs only after the whole struct has been consumed, so the stream is
			// already past this struct when a missing header raises the exception.
			struct.validate();
		}

		public void write(TProtocol oprot, AnalyticsRequest struct)
				throws TException {
			// Validating before writeStructBegin means a struct without its header throws before
			// any bytes reach the protocol.
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			if (struct.structInfo != null) {
				oprot.writeFieldBegin(STRUCT_INFO_DESC);
				struct.structInfo.write(oprot);
				oprot.writeFieldEnd();
			}
			if (struct.requestInfo != null) {
				if (struct.isSetRequestInfo()) {
					oprot.writeFieldBegin(REQUEST_INFO_DESC);
					struct.requestInfo.write(oprot);
					oprot.writeFieldEnd();
				}
			}
			if (struct.clientEvents != null) {
				if (struct.isSetClientEvents()) {
					oprot.writeFieldBegin(CLIENT_EVENTS_DESC);
					// Element type 12 is STRUCT; the count is taken from the live list, so the
					// list must not change while it is being written.
					oprot.writeListBegin(new TList((byte) 12,
							struct.clientEvents.size()));
					for (ClientEvents event : struct.clientEvents) {
						event.write(oprot);
					}
					oprot.writeListEnd();
					oprot.writeFieldEnd();
				}
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	private static class AnalyticsRequestTupleSchemeFactory implements
			SchemeFactory {
		@Override
		public AnalyticsRequestTupleScheme getScheme() {
			return new AnalyticsRequestTupleScheme();
		}
	}

	/**
	 * The tuple form has no field ids: structInfo goes first with no presence marker, then a
	 * two-bit set with bit 0 for requestInfo and bit 1 for clientEvents, then only the present
	 * fields in that order. With only requestInfo set the bits are {0} and the client events are
	 * left out entirely; reader and writer must keep this exact order.
	 */
	private static class AnalyticsRequestTupleScheme extends
			TupleScheme<AnalyticsRequest> {
		@Override
		public void write(TProtocol prot, AnalyticsRequest struct)
				throws TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			struct.structInfo.write(oprot);
			BitSet optionals = new BitSet();
			if (struct.isSetRequestInfo()) {
				optionals.set(0);
			}
			if (struct.isSetClientEvents()) {
				optionals.set(1);
			}
			oprot.writeBitSet(optionals, 2);
			if (struct.isSetRequestInfo()) {
				struct.requestInfo.write(oprot);
			}
			if (struct.isSetClientEvents()) {
				// A bare I32 count precedes the elements; unlike the standard scheme, no element
				// type is written.
				oprot.writeI32(struct.clientEvents.size());
				for (ClientEvents event : struct.clientEvents) {
					event.write(oprot);
				}
			}
		}

		@Override
		public void read(TProtocol prot, AnalyticsRequest struct)
				throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			struct.structInfo = new StructInformation2();
			struct.structInfo.read(iprot);
			struct.setStructInfoIsSet(true);
			// Exactly two bits, matching the width passed to writeBitSet on the writing side.
			BitSet incoming = iprot.readBitSet(2);
			if (incoming.get(0)) {
				struct.requestInfo = new RequestInformation2();
				struct.requestInfo.read(iprot);
				struct.setRequestInfoIsSet(true);
			}
			if (incoming.get(1)) {
				TList list = new TList((byte) 12, iprot.readI32());
				struct.clientEvents = new ArrayList<ClientEvents>(list.size);
				for (int i = 0; i < list.size; i++) {
					ClientEvents element = new ClientEvents();
					element.read(iprot);
					struct.clientEvents.add(element);
				}
				struct.setClientEventsIsSet(true);
			}
		}
	}

	/**
	 * Keys are the scheme classes that protocols report; read and write fetch the factory here,
	 * which builds a fresh scheme on each call.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class,
				new AnalyticsRequestStandardSchemeFactory());
		schemes.put(TupleScheme.class,
				new AnalyticsRequestTupleSchemeFactory());
	}

	/**
	 * Requirement code 1 marks structInfo as required and 2 marks the other fields optional; the
	 * unmodifiable map is registered under this class so Thrift metadata lookups can find it.
	 */
	public static final Map<AnalyticsRequest.Fields, FieldMetaData> metaDataMap;
	static {
		Map<AnalyticsRequest.Fields, FieldMetaData> tmpMap = new EnumMap<AnalyticsRequest.Fields, FieldMetaData>(
				AnalyticsRequest.Fields.class);
		tmpMap.put(AnalyticsRequest.Fields.STRUCT_INFO, new FieldMetaData(
				"structInfo", (byte) 1, new StructMetaData((byte) 12,
						StructInformation2.class)));
		tmpMap.put(AnalyticsRequest.Fields.REQUEST_INFO, new FieldMetaData(
				"requestInfo", (byte) 2, new StructMetaData((byte) 12,
						RequestInformation2.class)));
		tmpMap.put(
				AnalyticsRequest.Fields.CLIENT_EVENTS,
				new FieldMetaData("clientEvents", (byte) 2,
						new ListMetaData((byte) 15, new StructMetaData(
								(byte) 12, ClientEvents.class))));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(AnalyticsRequest.class, (Map) metaDataMap);
	}
}
