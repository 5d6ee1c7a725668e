/*
 * Holds an app category as a required name plus optional sets of localized names and app ids, and
 * serializes it through Thrift with one of two schemes picked by the protocol's scheme class. The
 * standard scheme writes tagged fields and validates around both read and write. The tuple scheme
 * writes values by position behind a two-bit presence mask and does not validate. A field is
 * present exactly when its reference is non-null, and equals, hashCode and compareFields all test
 * that presence before comparing values.
 */
package com.bosch.myspin.keyboardlib;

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

import org.apache.thrift.TBase;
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
 * Category record with a required name and two optional sets. A null field counts as unset, so one
 * reference holds both the value and whether it is present.
 */
public class TAppCategory extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    /**
     * Written by writeStructBegin in the standard scheme; the tuple scheme does not use it.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TAppCategory");

    /**
     * The byte is the wire type and the short is the field id. readStruct matches on both, so
     * changing either stops it reading data written with the old pair.
     */
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 1);
    /**
     * i18nNames and apps share the same wire type and differ only by id, so the read switch tells
     * them apart by id.
     */
    private static final TField I18N_NAMES_FIELD_DESC = new TField("i18nNames", (byte) 14, (short) 2);
    private static final TField APPS_FIELD_DESC = new TField("apps", (byte) 14, (short) 3);

    /**
     * Only StandardScheme and TupleScheme are registered. read and write look up the protocol's
     * scheme here, and any other scheme finds no factory.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        // Both factories are registered once in this static block, before any instance can read or
        // write.
        SCHEME_FACTORIES.put(StandardScheme.class, new AppCategoryStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new AppCategoryTupleSchemeFactory());
    }

    /**
     * All three fields are public, so code that assigns null to one directly also makes that field
     * unset.
     */
    public String name;
    public Set<TTextI18n> i18nNames;
    public Set<Integer> apps;

    /**
     * Pairs each field with its id and name.
     */
    public enum AppCategoryField {
        NAME((short) 1, "name"),
        I18N_NAMES((short) 2, "i18nNames"),
        APPS((short) 3, "apps");

        /**
         * Filled in the static block below from every constant, keyed by its field name.
         */
        private static final Map<String, AppCategoryField> BY_NAME = new HashMap<String, AppCategoryField>();

        static {
            for (AppCategoryField field : EnumSet.allOf(AppCategoryField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private final short thriftId;
        private final String fieldName;

        /**
         * thriftId mirrors the ids used by the descriptors and the read switch: 1 for name, 2 for
         * i18nNames, 3 for apps.
         */
        AppCategoryField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * i18nNames and apps are the optional fields. The tuple scheme flags their presence in bits 0
     * and 1, in this order.
     */
    private static final AppCategoryField[] OPTIONAL_FIELDS = new AppCategoryField[]{AppCategoryField.I18N_NAMES, AppCategoryField.APPS};

    /**
     * Unmodifiable, so callers can read the metadata but not change it.
     */
    public static final Map<AppCategoryField, FieldMetaData> METADATA_MAP;

    static {
        Map<AppCategoryField, FieldMetaData> temp = new EnumMap<AppCategoryField, FieldMetaData>(AppCategoryField.class);
        // The second argument is the requirement level: 1 for name, which validate enforces, and 2
        // for the optional sets.
        temp.put(AppCategoryField.NAME, new FieldMetaData("name", (byte) 1, new FieldValueMetaData((byte) 11)));
        // The nested metadata declares each i18nNames element to be a TTextI18n struct.
        temp.put(AppCategoryField.I18N_NAMES, new FieldMetaData("i18nNames", (byte) 2, new SetMetaData((byte) 14, new StructMetaData((byte) 12, TTextI18n.class))));
        temp.put(AppCategoryField.APPS, new FieldMetaData("apps", (byte) 2, new SetMetaData((byte) 14, new FieldValueMetaData((byte) 8))));
        METADATA_MAP = Collections.unmodifiableMap(temp);
        // Registers the metadata under this class so Thrift's metadata lookups can find it.
        FieldMetaData.addStructMetaDataMap(TAppCategory.class, (Map) METADATA_MAP);
    }

    /**
     * All fields start null, so a new instance fails validate until a name is given.
     */
    public TAppCategory() {
    }

    /**
     * Only name is set; the optional sets stay null and are left out when written.
     */
    public TAppCategory(String name) {
        this();
        this.name = name;
    }

    /**
     * Each TTextI18n is copied through its own copy constructor, so the new set shares no mutable
     * elements. Integer elements are immutable, so a plain set copy is enough for apps. Unset
     * fields stay null.
     */
    public TAppCategory(TAppCategory other) {
        // Copies only what is present; name is a String and needs no deeper copy.
        if (other.isSetName()) {
            this.name = other.name;
        }
        if (other.isSetI18nNames()) {
            Set<TTextI18n> __this__i18nNames = new HashSet<TTextI18n>(other.i18nNames.size());
            for (TTextI18n other_element : other.i18nNames) {
                __this__i18nNames.add(new TTextI18n(other_element));
            }
            this.i18nNames = __this__i18nNames;
        }
        if (other.isSetApps()) {
            // The HashSet copy constructor puts every element of other.apps into a new set.
            Set<Integer> __this__apps = new HashSet<Integer>(other.apps);
            this.apps = __this__apps;
        }
    }

    public String getName() {
        return this.name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    /**
     * Passing true does nothing, because presence is the non-null reference itself. Only false
     * clears the field.
     */
    public void setNameIsSet(boolean value) {
        // For example, setNameIsSet(false) on a named instance makes a later validate throw.
        if (!value) {
            this.name = null;
        }
    }

    public Set<TTextI18n> getI18nNames() {
        return this.i18nNames;
    }

    /**
     * Stores the caller's set itself, not a copy, so later changes to that set show through this
     * instance.
     */
    public TAppCategory setI18nNames(Set<TTextI18n> i18nNames) {
        this.i18nNames = i18nNames;
        return this;
    }

    public boolean isSetI18nNames() {
        return this.i18nNames != null;
    }

    public void setI18nNamesIsSet(boolean value) {
        if (!value) {
            this.i18nNames = null;
        }
    }

    /**
     * Counts a null set as 0 elements, although isSetApps still tells it apart from an empty set.
     */
    public int getAppsSize() {
        return this.apps == null ? 0 : this.apps.size();
    }

    public Set<Integer> getApps() {
        return this.apps;
    }

    public TAppCategory setApps(Set<Integer> apps) {
        this.apps = apps;
        return this;
    }

    public boolean isSetApps() {
        return this.apps != null;
    }

    public void setAppsIsSet(boolean value) {
        if (!value) {
            this.apps = null;
        }
    }

    /**
     * An unset field never equals a set one, so an empty set and a null set compare unequal.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        // A subclass instance is accepted here and compared field by field.
        if (that instanceof TAppCategory)
            return this.deepEquals((TAppCategory) that);
        return false;
    }

    /**
     * Fields are checked in declaration order, and the first mismatch returns false.
     */
    public boolean deepEquals(TAppCategory that) {
        if (that == null)
            return false;

        // The true && prefix has no effect; presence is just isSetName.
        boolean this_present_name = true && this.isSetName();
        boolean that_present_name = true && that.isSetName();
        if (this_present_name || that_present_name) {
            if (!(this_present_name && that_present_name))
                return false;
            // Reached only when both names are present, so this.name is non-null here.
            if (!this.name.equals(that.name))
                return false;
        }

        boolean this_present_i18nNames = true && this.isSetI18nNames();
        boolean that_present_i18nNames = true && that.isSetI18nNames();
        // If both are absent the field is skipped; if exactly one is absent the result is false.
        if (this_present_i18nNames || that_present_i18nNames) {
            if (!(this_present_i18nNames && that_present_i18nNames))
                return false;
            // Set.equals compares membership, so the result depends on TTextI18n's equals and
            // hashCode.
            if (!this.i18nNames.equals(that.i18nNames))
                return false;
        }

        boolean this_present_apps = true && this.isSetApps();
        boolean that_present_apps = true && that.isSetApps();
        if (this_present_apps || that_present_apps) {
            if (!(this_present_apps && that_present_apps))
                return false;
            // Sets of Integer compare by value, so insertion order does not matter.
            if (!this.apps.equals(that.apps))
                return false;
        }

        return true;
    }

    /**
     * Each presence flag goes in before its value, so objects that deepEquals calls equal always
     * hash alike.
     */
    public int hashCode() {
        // The list's hashCode combines the elements in order, so the same field values always give
        // the same hash.
        List<Object> list = new ArrayList<Object>();

        boolean present_name = true && (isSetName());
        list.add(present_name);
        if (present_name)
            list.add(name);

        boolean present_i18nNames = true && (isSetI18nNames());
        list.add(present_i18nNames);
        if (present_i18nNames)
            list.add(i18nNames);

        boolean present_apps = true && (isSetApps());
        list.add(present_apps);
        if (present_apps)
            list.add(apps);

        return list.hashCode();
    }

    /**
     * Throws ClassCastException for anything that is not an TAppCategory.
     */
    public int compareTo(Object other) {
        return compareFields((TAppCategory) other);
    }

    /**
     * Presence is compared first. Boolean false sorts before true, so an instance with a field
     * unset comes before one with it set. Values are compared only when both sides have the field.
     */
    public int compareFields(TAppCategory other) {
        int lastComparison = 0;

        // Instances of different classes are ordered by class name before any field is looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        // Example: this with name "a" against other without a name compares true with false, which
        // gives 1, so this sorts after.
        lastComparison = Boolean.valueOf(isSetName()).compareTo(other.isSetName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetName()) {
            // TBaseHelper.compareTo orders the names as strings when both are present.
            lastComparison = TBaseHelper.compareTo(this.name, other.name);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // When the names tie, the presence of i18nNames decides next, then its contents.
        lastComparison = Boolean.valueOf(isSetI18nNames()).compareTo(other.isSetI18nNames());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetI18nNames()) {
            lastComparison = TBaseHelper.compareTo(this.i18nNames, other.i18nNames);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // apps is compared last, and only when everything before it ties.
        lastComparison = Boolean.valueOf(isSetApps()).compareTo(other.isSetApps());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetApps()) {
            lastComparison = TBaseHelper.compareTo(this.apps, other.apps);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // 0 means every field matched in both presence and value.
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // If the protocol reports a scheme not in SCHEME_FACTORIES, get returns null and this call
        // throws NullPointerException.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // write picks its scheme the same way as read, so an unregistered scheme fails here too.
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * name is always printed, as "null" when unset. The optional sets appear only when present.
     */
    public String toString() {
        // first is set false right after name, so every later field is preceded by a comma.
        StringBuilder sb = new StringBuilder("TAppCategory(");
        boolean first = true;

        sb.append("name:");
        if (this.name == null) {
            sb.append("null");
        } else {
            sb.append(this.name);
        }
        first = false;
        if (isSetI18nNames()) {
            if (!first) sb.append(", ");
            sb.append("i18nNames:");
            if (this.i18nNames == null) {
                sb.append("null");
            } else {
                sb.append(this.i18nNames);
            }
            first = false;
        }
        // When present, apps is printed after i18nNames using the set's own toString.
        if (isSetApps()) {
            if (!first) sb.append(", ");
            sb.append("apps:");
            if (this.apps == null) {
                sb.append("null");
            } else {
                sb.append(this.apps);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only name is required, and the sets may be null. The standard scheme calls this before
     * writing and after reading.
     */
    public void validate() throws TException {
        // Only the name's presence is checked, so an empty string passes.
        if (name == null) {
            throw new TProtocolException("Required field 'name' was not present! Struct: " + toString());
        }
    }

    private static class AppCategoryStandardSchemeFactory implements SchemeFactory {
        /**
         * Each call builds a new scheme, so no scheme state is shared between reads and writes.
         */
        public AppCategoryStandardScheme createScheme() {
            return new AppCategoryStandardScheme();
        }

        @Override
        public IScheme getScheme() {
            return createScheme();
        }
    }

    private static class AppCategoryStandardScheme extends StandardScheme {

        @Override
        public void write(TProtocol oprot, TBase struct) throws TException {
            // The cast throws ClassCastException if any other struct is passed.
            writeStruct(oprot, (TAppCategory) struct);
        }

        @Override
        public void read(TProtocol iprot, TBase struct) throws TException {
            // Reads into the given struct in place, overwriting the fields it finds and leaving
            // the others as they were.
            readStruct(iprot, (TAppCategory) struct);
        }

        public void readStruct(TProtocol iprot, TAppCategory struct) throws TException {
            TField schemeField;
            // Fields may arrive in any order; each is handled by its id as it comes.
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                // type 0 marks the end of the fields
                if (schemeField.type == 0) {
                    break;
                }
                // Unknown ids, and known ids arriving with an unexpected type, are skipped rather
                // than rejected, so data carrying extra fields still reads.
                switch (schemeField.id) {
                    // Field 1 expects type 11, the string type that readString consumes.
                    case 1:
                        if (schemeField.type == 11) {
                            struct.name = iprot.readString();
                            // setNameIsSet(true) changes nothing, since the non-null string just
                            // read already marks name as present.
                            struct.setNameIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 14) {
                            // readSetBegin returns the element type and the count; only the count
                            // is used here.
                            TSet setHeader = iprot.readSetBegin();
                            // A capacity of twice the count keeps the set under HashSet's 0.75
                            // load factor, so it never rehashes while filling: 5 elements get
                            // capacity 10. Duplicate elements collapse into one. A negative count
                            // makes the constructor throw IllegalArgumentException.
                            struct.i18nNames = new HashSet<TTextI18n>(2 * setHeader.size);
                            for (int i = 0; i < setHeader.size; ++i) {
                                TTextI18n element;
                                element = new TTextI18n();
                                // Each element reads its own nested struct from the same protocol.
                                element.read(iprot);
                                struct.i18nNames.add(element);
                            }
                            // readSetEnd and readFieldEnd keep the protocol's nesting balanced
                            // with the matching Begin calls.
                            iprot.readSetEnd();
                            struct.setI18nNamesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 14) {
                            TSet setHeader = iprot.readSetBegin();
                            // Sized the same way as the i18nNames set; duplicate ids collapse, so
                            // apps may end up smaller than the count.
                            struct.apps = new HashSet<Integer>(2 * setHeader.size);
                            for (int i = 0; i < setHeader.size; ++i) {
                                int app;
                                // Each app id is a 32-bit integer read with readI32.
                                app = iprot.readI32();
                                struct.apps.add(app);
                            }
                            iprot.readSetEnd();
                            struct.setAppsIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // readFieldEnd also runs for skipped fields, so each pass of the loop closes the
                // field it opened.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // A record without a name fails here, after the whole struct has been consumed from
            // the stream.
            struct.validate();
        }

        public void writeStruct(TProtocol oprot, TAppCategory struct) throws TException {
            // Validating first means a missing name throws before any bytes reach the protocol.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // validate has just ensured that name is non-null, so this branch is always taken.
            if (struct.name != null) {
                oprot.writeFieldBegin(NAME_FIELD_DESC);
                oprot.writeString(struct.name);
                oprot.writeFieldEnd();
            }
            // A null set is left out entirely, and the reader then sees that field as unset.
            if (struct.i18nNames != null) {
                // isSetI18nNames is the same null test as the enclosing check, so both conditions
                // agree.
                if (struct.isSetI18nNames()) {
                    oprot.writeFieldBegin(I18N_NAMES_FIELD_DESC);
                    {
                        // Elements go out in HashSet iteration order, not insertion order, so the
                        // receiver must treat the set as unordered.
                        oprot.writeSetBegin(new TSet((byte) 12, struct.i18nNames.size()));
                        for (TTextI18n element : struct.i18nNames) {
                            element.write(oprot);
                        }
                        oprot.writeSetEnd();
                    }
                    oprot.writeFieldEnd();
                }
            }
            // apps is written after i18nNames; the reader accepts either order because it switches
            // on the id.
            if (struct.apps != null) {
                if (struct.isSetApps()) {
                    oprot.writeFieldBegin(APPS_FIELD_DESC);
                    {
                        // Element type 8 matches the writeI32 calls below and the readI32 calls in
                        // readStruct.
                        oprot.writeSetBegin(new TSet((byte) 8, struct.apps.size()));
                        for (int app : struct.apps) {
                            oprot.writeI32(app);
                        }
                        oprot.writeSetEnd();
                    }
                    oprot.writeFieldEnd();
                }
            }
            // The reader's loop ends on the type 0 produced by this stop marker.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class AppCategoryTupleSchemeFactory implements SchemeFactory {
        public AppCategoryTupleScheme createScheme() {
            return new AppCategoryTupleScheme();
        }

        @Override
        public IScheme getScheme() {
            return createScheme();
        }
    }

    /**
     * Values are written by position, with no field ids or types, so both sides must share this
     * exact layout. Reordering or adding a field breaks existing data.
     */
    private static class AppCategoryTupleScheme extends TupleScheme<TAppCategory> {
        @Override
        public void write(TProtocol prot, TAppCategory struct) throws TException {
            // The cast throws ClassCastException unless this scheme is used with a TTupleProtocol.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // name is written unconditionally as the required field. validate is not called on
            // this path.
            oprot.writeString(struct.name);
            // Example: i18nNames set and apps null gives only bit 0, so the reader expects the
            // i18nNames count next and no apps block.
            BitSet optionals = new BitSet();
            if (struct.isSetI18nNames()) {
                optionals.set(0);
            }
            if (struct.isSetApps()) {
                optionals.set(1);
            }
            // Two bits: bit 0 for i18nNames and bit 1 for apps. The reader reads the same width
            // and checks the bits in the same order.
            oprot.writeBitSet(optionals, 2);
            // The optional blocks follow in bit order, i18nNames before apps, matching the reader.
            if (struct.isSetI18nNames()) {
                {
                    // Only the count comes before the elements. The reader supplies the element
                    // type itself.
                    oprot.writeI32(struct.i18nNames.size());
                    // Elements go out in HashSet iteration order, as in the standard scheme.
                    for (TTextI18n element : struct.i18nNames) {
                        element.write(oprot);
                    }
                }
            }
            if (struct.isSetApps()) {
                {
                    // Each app id follows its count as a plain 32-bit integer.
                    oprot.writeI32(struct.apps.size());
                    for (int app : struct.apps) {
                        oprot.writeI32(app);
                    }
                }
            }
        }

        @Override
        public void read(TProtocol prot, TAppCategory struct) throws TException {
            // Reads must follow exactly the writer's order: name, bit mask, i18nNames block, apps
            // block.
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // name is taken as the first value with no id or type check, and validate is not
            // called after a tuple read.
            struct.name = iprot.readString();
            struct.setNameIsSet(true);
            // The width 2 must equal the width the writer passed to writeBitSet.
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                {
                    // The element type byte is supplied here because the tuple layout carries only
                    // the count.
                    TSet setHeader = new TSet((byte) 12, iprot.readI32());
                    // Sized at twice the count as in the standard scheme; a negative count makes
                    // the HashSet constructor throw IllegalArgumentException.
                    struct.i18nNames = new HashSet<TTextI18n>(2 * setHeader.size);
                    for (int i = 0; i < setHeader.size; ++i) {
                        TTextI18n element;
                        element = new TTextI18n();
                        element.read(iprot);
                        struct.i18nNames.add(element);
                    }
                }
                // As with name, marking the field set has no effect beyond the non-null set just
                // assigned.
                struct.setI18nNamesIsSet(true);
            }
            // Bit 1 gates the apps block, matching the writer's optionals.set(1).
            if (incoming.get(1)) {
                {
                    // Element type 8 is supplied here as the 32-bit integer type that the loop
                    // reads.
                    TSet setHeader = new TSet((byte) 8, iprot.readI32());
                    struct.apps = new HashSet<Integer>(2 * setHeader.size);
                    for (int i = 0; i < setHeader.size; ++i) {
                        int app;
                        // The int is boxed into an Integer when added to the set.
                        app = iprot.readI32();
                        struct.apps.add(app);
                    }
                }
                struct.setAppsIsSet(true);
            }
        }
    }

}
