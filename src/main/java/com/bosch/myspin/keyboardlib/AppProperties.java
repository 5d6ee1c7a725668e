/*
 * Holds three required boolean flags and converts them to and from Thrift wire data. read and
 * write choose a serializer from SCHEME_FACTORIES using the protocol's scheme class. The standard
 * scheme writes tagged fields and reads them in any order, skipping unknown ones, then rejects
 * data that lacks any of the three. The tuple scheme writes three bare booleans in a fixed order.
 * A byte bitfield records which flags have been assigned: the value constructor and both readers
 * set every bit, equals and hashCode look only at the values, and compareFields orders by the bits
 * before the values.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TAppProperties
 */
public class AppProperties extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TAppProperties");

    /**
     * Type code 2 is Thrift's BOOL type and the short is the field id; the standard reader matches
     * incoming fields against these same ids 1 to 3.
     */
    private static final TField WHILE_MOVING_FIELD_DESC = new TField("whileMoving", (byte) 2, (short) 1);
    private static final TField VIRTUAL_APP_FIELD_DESC = new TField("virtualApp", (byte) 2, (short) 2);
    private static final TField NAVIGATION_FIELD_DESC = new TField("navigation", (byte) 2, (short) 3);

    /**
     * Keyed by scheme class so read and write can look up a factory from the protocol's
     * getScheme(); a scheme class other than these two keys yields null, and the lookup then fails
     * with a NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        SCHEME_FACTORIES.put(StandardScheme.class, new AppPropertiesStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new AppPropertiesTupleSchemeFactory());
    }

    /**
     * Primitive flags default to false, so a value that was never assigned can only be told apart
     * from a real false through the isset bitfield.
     */
    public boolean whileMoving; // required
    public boolean virtualApp; // required
    public boolean navigation; // required

    /**
     * The set of fields this struct contains.
     */
    public enum AppPropertiesField {
        WHILE_MOVING((short) 1, "whileMoving"),
        VIRTUAL_APP((short) 2, "virtualApp"),
        NAVIGATION((short) 3, "navigation");

        private static final Map<String, AppPropertiesField> BY_NAME = new HashMap<String, AppPropertiesField>();

        static {
            // Fills BY_NAME from every constant, so each field name maps to its enum value.
            for (AppPropertiesField field : EnumSet.allOf(AppPropertiesField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private final short thriftId;
        private final String fieldName;

        AppPropertiesField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    // isset id assignments
    private static final int __WHILEMOVING_ISSET_ID = 0;
    private static final int __VIRTUALAPP_ISSET_ID = 1;
    private static final int __NAVIGATION_ISSET_ID = 2;
    /**
     * Bits 0 to 2 hold the isset state of whileMoving, virtualApp and navigation; for example,
     * after the three-argument constructor the byte is 0b111, which is 7.
     */
    private byte issetBitfield = 0;

    public static final Map<AppPropertiesField, FieldMetaData> METADATA_MAP;

    static {
        Map<AppPropertiesField, FieldMetaData> temp = new EnumMap<AppPropertiesField, FieldMetaData>(
                AppPropertiesField.class);
        // The byte 1 is Thrift's REQUIRED requirement type and the inner byte 2 is BOOL, matching
        // the required checks the standard reader runs after parsing.
        temp.put(AppPropertiesField.WHILE_MOVING, new FieldMetaData("whileMoving", (byte) 1, new FieldValueMetaData(
                (byte) 2)));
        temp.put(AppPropertiesField.VIRTUAL_APP, new FieldMetaData("virtualApp", (byte) 1, new FieldValueMetaData(
                (byte) 2)));
        temp.put(AppPropertiesField.NAVIGATION, new FieldMetaData("navigation", (byte) 1, new FieldValueMetaData(
                (byte) 2)));
        METADATA_MAP = Collections.unmodifiableMap(temp);
        // Registers the map under this class so Thrift's metadata lookups can find these field
        // descriptions by class.
        FieldMetaData.addStructMetaDataMap(AppProperties.class, (Map) METADATA_MAP);
    }

    /**
     * Leaves all three flags false and the bitfield at 0, so every isSet method reports false
     * until a value is assigned or read.
     */
    public AppProperties() {
    }

    public AppProperties(boolean whileMoving, boolean virtualApp, boolean navigation) {
        this();
        this.whileMoving = whileMoving;
        setWhileMovingIsSet(true);
        this.virtualApp = virtualApp;
        setVirtualAppIsSet(true);
        this.navigation = navigation;
        setNavigationIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public AppProperties(AppProperties other) {
        // Copying the bitfield along with the values keeps the copy's isset state and
        // compareFields result identical to the source.
        issetBitfield = other.issetBitfield;
        this.whileMoving = other.whileMoving;
        this.virtualApp = other.virtualApp;
        this.navigation = other.navigation;
    }

    public boolean isWhileMoving() {
        return this.whileMoving;
    }

    public boolean isSetWhileMoving() {
        return EncodingUtils.testBit(issetBitfield, __WHILEMOVING_ISSET_ID);
    }

    public void setWhileMovingIsSet(boolean value) {
        issetBitfield = EncodingUtils.setBit(issetBitfield, __WHILEMOVING_ISSET_ID, value);
    }

    public boolean isVirtualApp() {
        return this.virtualApp;
    }

    public boolean isSetVirtualApp() {
        return EncodingUtils.testBit(issetBitfield, __VIRTUALAPP_ISSET_ID);
    }

    public void setVirtualAppIsSet(boolean value) {
        issetBitfield = EncodingUtils.setBit(issetBitfield, __VIRTUALAPP_ISSET_ID, value);
    }

    public boolean isNavigation() {
        return this.navigation;
    }

    public boolean isSetNavigation() {
        return EncodingUtils.testBit(issetBitfield, __NAVIGATION_ISSET_ID);
    }

    public void setNavigationIsSet(boolean value) {
        issetBitfield = EncodingUtils.setBit(issetBitfield, __NAVIGATION_ISSET_ID, value);
    }

    /**
     * Delegates to deepEquals, which compares only the three values; two instances with equal
     * values but different isset bits are equal.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof AppProperties)
            return this.deepEquals((AppProperties) that);
        return false;
    }

    public boolean deepEquals(AppProperties that) {
        if (that == null)
            return false;

        // The presence flags are fixed at true because all three fields are primitives, so the
        // first check never returns and only the value comparison can decide.
        boolean this_present_whileMoving = true;
        boolean that_present_whileMoving = true;
        if (this_present_whileMoving || that_present_whileMoving) {
            if (!(this_present_whileMoving && that_present_whileMoving))
                return false;
            if (this.whileMoving != that.whileMoving)
                return false;
        }

        boolean this_present_virtualApp = true;
        boolean that_present_virtualApp = true;
        if (this_present_virtualApp || that_present_virtualApp) {
            if (!(this_present_virtualApp && that_present_virtualApp))
                return false;
            if (this.virtualApp != that.virtualApp)
                return false;
        }

        boolean this_present_navigation = true;
        boolean that_present_navigation = true;
        if (this_present_navigation || that_present_navigation) {
            if (!(this_present_navigation && that_present_navigation))
                return false;
            if (this.navigation != that.navigation)
                return false;
        }

        return true;
    }

    public int hashCode() {
        // Builds [true, whileMoving, true, virtualApp, true, navigation] and returns the List hash
        // of it, so the result depends only on values, consistent with deepEquals.
        List<Object> list = new ArrayList<Object>();

        boolean present_whileMoving = true;
        list.add(present_whileMoving);
        if (present_whileMoving)
            list.add(whileMoving);

        boolean present_virtualApp = true;
        list.add(present_virtualApp);
        if (present_virtualApp)
            list.add(virtualApp);

        boolean present_navigation = true;
        list.add(present_navigation);
        if (present_navigation)
            list.add(navigation);

        return list.hashCode();
    }

    public int compareTo(Object other) {
        // The cast throws ClassCastException when given anything that is not an AppProperties.
        return compareFields((AppProperties) other);
    }

    public int compareFields(AppProperties other) {
        int lastComparison = 0;

        // Instances of different runtime classes are ordered by class name before any field is
        // looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        // Boolean ordering puts false before true, so an instance with a flag unset sorts before
        // one with it set; for example, this unset and other set gives -1 with no value
        // comparison.
        lastComparison = Boolean.valueOf(isSetWhileMoving()).compareTo(other.isSetWhileMoving());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetWhileMoving()) {
            // Reached only when both sides are set, since a differing isset state already
            // returned; false orders before true.
            lastComparison = TBaseHelper.compareTo(this.whileMoving, other.whileMoving);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetVirtualApp()).compareTo(other.isSetVirtualApp());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVirtualApp()) {
            lastComparison = TBaseHelper.compareTo(this.virtualApp, other.virtualApp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetNavigation()).compareTo(other.isSetNavigation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNavigation()) {
            lastComparison = TBaseHelper.compareTo(this.navigation, other.navigation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Dispatches to the standard or tuple reader that fills this object; the two encodings are
        // not interchangeable.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // The separator is appended after each of the first two fields, giving for example
        // TAppProperties(whileMoving:true, virtualApp:false, navigation:true); isset state is not
        // shown.
        StringBuilder sb = new StringBuilder("TAppProperties(");
        boolean first = true;

        sb.append("whileMoving:");
        sb.append(this.whileMoving);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("virtualApp:");
        sb.append(this.virtualApp);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("navigation:");
        sb.append(this.navigation);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no body, so the validate calls made before writing and after reading never throw.
     */
    public void validate() throws TException {
    }

    /**
     * Hands out a new scheme on each getScheme call instead of sharing one instance.
     */
    private static class AppPropertiesStandardSchemeFactory implements SchemeFactory {
        public AppPropertiesStandardScheme createScheme() {
            return new AppPropertiesStandardScheme();
        }

        @Override
        public IScheme getScheme() {
            return createScheme();
        }
    }

    private static class AppPropertiesStandardScheme extends StandardScheme {

        @Override
        public void write(TProtocol oprot, TBase struct) throws TException {
            writeStruct(oprot, (AppProperties) struct);
        }

        @Override
        public void read(TProtocol iprot, TBase struct) throws TException {
            readStruct(iprot, (AppProperties) struct);
        }

        /**
         * Fields may arrive in any order; if an id repeats, the later value overwrites the earlier
         * one.
         */
        public void readStruct(TProtocol iprot, AppProperties struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                // Each field header carries its type and id, and the loop ends at the stop marker
                // written by writeFieldStop.
                schemeField = iprot.readFieldBegin();
                // type 0 marks the end of the fields
                if (schemeField.type == 0) {
                    break;
                }
                switch (schemeField.id) {
                    case 1:
                        // A known id with a type other than BOOL is skipped rather than read, so
                        // its isset bit stays clear and the required check below rejects the data.
                        if (schemeField.type == 2) {
                            struct.whileMoving = iprot.readBool();
                            struct.setWhileMovingIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 2) {
                            struct.virtualApp = iprot.readBool();
                            struct.setVirtualAppIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 2) {
                            struct.navigation = iprot.readBool();
                            struct.setNavigationIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        // Unknown ids are skipped whole, so data written with extra fields can
                        // still be read.
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Each field is closed before the next header is read so the protocol stays in
                // step with the stream.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // check for required fields of primitive type
            if (!struct.isSetWhileMoving()) {
                throw new TProtocolException("Required field 'whileMoving' was not found in serialized data! Struct: "
                        + toString());
            }
            if (!struct.isSetVirtualApp()) {
                throw new TProtocolException("Required field 'virtualApp' was not found in serialized data! Struct: "
                        + toString());
            }
            if (!struct.isSetNavigation()) {
                throw new TProtocolException("Required field 'navigation' was not found in serialized data! Struct: "
                        + toString());
            }
            struct.validate();
        }

        public void writeStruct(TProtocol oprot, AppProperties struct) throws TException {
            // All three fields are written every time without looking at the isset bits, so a
            // default-constructed object is written as three false values and reads back with
            // every bit set.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            oprot.writeFieldBegin(WHILE_MOVING_FIELD_DESC);
            oprot.writeBool(struct.whileMoving);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(VIRTUAL_APP_FIELD_DESC);
            oprot.writeBool(struct.virtualApp);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(NAVIGATION_FIELD_DESC);
            oprot.writeBool(struct.navigation);
            oprot.writeFieldEnd();
            // The stop marker is what ends the reader's loop; without it the reader would take
            // whatever follows as another field header.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class AppPropertiesTupleSchemeFactory implements SchemeFactory {
        public AppPropertiesTupleScheme createScheme() {
            return new AppPropertiesTupleScheme();
        }

        @Override
        public IScheme getScheme() {
            return createScheme();
        }
    }

    /**
     * Writes no field ids, types or stop marker, so the reader must consume exactly three booleans
     * in the same order the writer emits them.
     */
    private static class AppPropertiesTupleScheme extends TupleScheme<AppProperties> {
        @Override
        public void write(TProtocol prot, AppProperties struct) throws TException {
            // The cast fails with ClassCastException unless the protocol is a TTupleProtocol.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            oprot.writeBool(struct.whileMoving);
            oprot.writeBool(struct.virtualApp);
            oprot.writeBool(struct.navigation);
        }

        @Override
        public void read(TProtocol prot, AppProperties struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reading marks every field as set without any check, since the tuple encoding always
            // carries all three values.
            struct.whileMoving = iprot.readBool();
            struct.setWhileMovingIsSet(true);
            struct.virtualApp = iprot.readBool();
            struct.setVirtualAppIsSet(true);
            struct.navigation = iprot.readBool();
            struct.setNavigationIsSet(true);
        }
    }
}
