/*
 * Describes one app entry of the cloud protocol with twenty-one Thrift fields and reads and writes
 * them over a TProtocol. Reference fields count as present when non-null. The four int fields and
 * the boolean keep presence bits in isSet, keyed by field id, because a primitive can't be null.
 * read fills fields by id until STOP and then requires appId; write checks appId first and then
 * emits the present fields in id order. Equality, hashing and ordering all compare the toString
 * text.
 */
package com.bosch.myspin.keyboardlib;

import java.util.HashSet;
import java.util.Set;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TAppInfo of the cloud protocol: one whitelisted app.
 */
public class AppInfo extends ThriftStruct implements Comparable {
    /**
     * The names, wire types and ids in these descriptors are what write emits; read switches on
     * the same ids, so a changed id must change in both places and still agree with the peer.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TAppInfo");
    private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    private static final TField APP_ID_FIELD_DESC = new TField("appId", TType.STRING, (short) 2);
    private static final TField APP_TYPE_FIELD_DESC = new TField("appType", TType.I32, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private static final TField DESC_FIELD_DESC = new TField("desc", TType.STRING, (short) 5);
    private static final TField DOWNLOAD_IDENTIFIER_FIELD_DESC = new TField("downloadIdentifier", TType.STRING, (short) 6);
    private static final TField ICON_FIELD_DESC = new TField("icon", TType.STRING, (short) 7);
    private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.STRUCT, (short) 8);
    private static final TField COMPANY_FIELD_DESC = new TField("company", TType.STRING, (short) 9);
    private static final TField UNSUPPORTED_VERSIONS_FIELD_DESC = new TField("unsupportedVersions", TType.SET, (short) 10);
    private static final TField LAUNCH_URL_FIELD_DESC = new TField("launchUrl", TType.STRING, (short) 11);
    private static final TField I18N_NAMES_FIELD_DESC = new TField("i18nNames", TType.SET, (short) 12);
    private static final TField I18N_DESCRIPTIONS_FIELD_DESC = new TField("i18nDescriptions", TType.SET, (short) 13);
    /**
     * Field 14 is BOOL and fields 18 to 20 are I32, matching the isSet bits used for them.
     */
    private static final TField INTEGRATED_ICON_FIELD_DESC = new TField("integratedIcon", TType.BOOL, (short) 14);
    private static final TField ALLOWED_VEHICLE_DATA_FIELD_DESC = new TField("allowedVehicleData", TType.SET, (short) 15);
    private static final TField OS_VERSION_BLACKLIST_FIELD_DESC = new TField("osVersionBlacklist", TType.STRING, (short) 16);
    private static final TField TILE_FIELD_DESC = new TField("tile", TType.STRING, (short) 17);
    private static final TField TEXT_COLOR_FIELD_DESC = new TField("textColor", TType.I32, (short) 18);
    private static final TField ICON_ID_FIELD_DESC = new TField("iconId", TType.I32, (short) 19);
    private static final TField TILE_ID_FIELD_DESC = new TField("tileId", TType.I32, (short) 20);
    private static final TField WEB_APP_PROPERTIES_FIELD_DESC = new TField("webAppProperties", TType.STRUCT, (short) 21);

    /**
     * id, integratedIcon, textColor, iconId and tileId are primitives; their presence comes from
     * isSet, not from a sentinel value, so 0 and false are valid set values.
     */
    public int id;
    public String appId;
    /**
     * Written as its getValue integer and read back through TAppType.findByValue.
     */
    public TAppType appType;
    public String name;
    public String desc;
    public String downloadIdentifier;
    public String icon;
    public AppProperties properties;
    public String company;
    /**
     * Sets are HashSets after read, so the element order on the wire is not kept.
     */
    public Set<String> unsupportedVersions;
    public String launchUrl;
    public Set<TTextI18n> i18nNames;
    public Set<TTextI18n> i18nDescriptions;
    public boolean integratedIcon;
    public Set<TAllowedVehicleData> allowedVehicleData;
    public String osVersionBlacklist;
    public String tile;
    public int textColor;
    public int iconId;
    public int tileId;
    public WebAppProperties webAppProperties;
    /**
     * Bits 1, 14, 18, 19 and 20 mark id, integratedIcon, textColor, iconId and tileId as present;
     * the bit index is the field id, and no method clears a bit.
     */
    private final java.util.BitSet isSet = new java.util.BitSet();

    public AppInfo() {
    }

    /**
     * setId also sets the id bit, so id is written even when it is 0, while every field not passed
     * here stays absent.
     */
    public AppInfo(int id, String appId, String name, String desc, String downloadIdentifier, String icon) {
        setId(id);
        setAppId(appId);
        setName(name);
        setDesc(desc);
        setDownloadIdentifier(downloadIdentifier);
        setIcon(icon);
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public AppInfo(AppInfo other) {
        // A TException in either direction becomes IllegalArgumentException; copying a struct
        // without appId fails at the write step, because write calls validate first.
        try {
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns 0 when id was never set; isSetId tells that apart from a real 0.
     */
    public int getId() {
        return id;
    }

    public AppInfo setId(int id) {
        this.id = id;
        // The bit makes isSetId true even for 0, which a plain int field couldn't show.
        isSet.set(1);
        return this;
    }

    public boolean isSetId() {
        return isSet.get(1);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * appId is the only required field; storing null here makes the next write or copy fail in
     * validate.
     */
    public AppInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public boolean isSetAppId() {
        return appId != null;
    }

    public TAppType getAppType() {
        return appType;
    }

    public AppInfo setAppType(TAppType appType) {
        this.appType = appType;
        return this;
    }

    public boolean isSetAppType() {
        return appType != null;
    }

    public String getName() {
        return name;
    }

    public AppInfo setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isSetName() {
        return name != null;
    }

    public String getDesc() {
        return desc;
    }

    public AppInfo setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public boolean isSetDesc() {
        return desc != null;
    }

    public String getDownloadIdentifier() {
        return downloadIdentifier;
    }

    public AppInfo setDownloadIdentifier(String downloadIdentifier) {
        this.downloadIdentifier = downloadIdentifier;
        return this;
    }

    public boolean isSetDownloadIdentifier() {
        return downloadIdentifier != null;
    }

    public String getIcon() {
        return icon;
    }

    public AppInfo setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public boolean isSetIcon() {
        return icon != null;
    }

    public AppProperties getProperties() {
        return properties;
    }

    public AppInfo setProperties(AppProperties properties) {
        this.properties = properties;
        return this;
    }

    public boolean isSetProperties() {
        return properties != null;
    }

    public String getCompany() {
        return company;
    }

    public AppInfo setCompany(String company) {
        this.company = company;
        return this;
    }

    public boolean isSetCompany() {
        return company != null;
    }

    public Set<String> getUnsupportedVersions() {
        return unsupportedVersions;
    }

    /**
     * The caller's set is stored by reference, so later changes to it show up in write.
     */
    public AppInfo setUnsupportedVersions(Set<String> unsupportedVersions) {
        this.unsupportedVersions = unsupportedVersions;
        return this;
    }

    public int getUnsupportedVersionsSize() {
        // A null set reports size 0, the same as an empty one, while isSetUnsupportedVersions
        // still tells them apart.
        return unsupportedVersions == null ? 0 : unsupportedVersions.size();
    }

    public boolean isSetUnsupportedVersions() {
        return unsupportedVersions != null;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public AppInfo setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
        return this;
    }

    public boolean isSetLaunchUrl() {
        return launchUrl != null;
    }

    public Set<TTextI18n> getI18nNames() {
        return i18nNames;
    }

    public AppInfo setI18nNames(Set<TTextI18n> i18nNames) {
        this.i18nNames = i18nNames;
        return this;
    }

    public int getI18nNamesSize() {
        return i18nNames == null ? 0 : i18nNames.size();
    }

    public boolean isSetI18nNames() {
        return i18nNames != null;
    }

    public Set<TTextI18n> getI18nDescriptions() {
        return i18nDescriptions;
    }

    public AppInfo setI18nDescriptions(Set<TTextI18n> i18nDescriptions) {
        this.i18nDescriptions = i18nDescriptions;
        return this;
    }

    public int getI18nDescriptionsSize() {
        return i18nDescriptions == null ? 0 : i18nDescriptions.size();
    }

    public boolean isSetI18nDescriptions() {
        return i18nDescriptions != null;
    }

    public boolean isIntegratedIcon() {
        return integratedIcon;
    }

    public AppInfo setIntegratedIcon(boolean integratedIcon) {
        this.integratedIcon = integratedIcon;
        // Setting false still marks the field present, so write sends an explicit false.
        isSet.set(14);
        return this;
    }

    public boolean isSetIntegratedIcon() {
        return isSet.get(14);
    }

    public Set<TAllowedVehicleData> getAllowedVehicleData() {
        return allowedVehicleData;
    }

    public AppInfo setAllowedVehicleData(Set<TAllowedVehicleData> allowedVehicleData) {
        this.allowedVehicleData = allowedVehicleData;
        return this;
    }

    public int getAllowedVehicleDataSize() {
        return allowedVehicleData == null ? 0 : allowedVehicleData.size();
    }

    public boolean isSetAllowedVehicleData() {
        return allowedVehicleData != null;
    }

    public String getOsVersionBlacklist() {
        return osVersionBlacklist;
    }

    public AppInfo setOsVersionBlacklist(String osVersionBlacklist) {
        this.osVersionBlacklist = osVersionBlacklist;
        return this;
    }

    public boolean isSetOsVersionBlacklist() {
        return osVersionBlacklist != null;
    }

    public String getTile() {
        return tile;
    }

    public AppInfo setTile(String tile) {
        this.tile = tile;
        return this;
    }

    public boolean isSetTile() {
        return tile != null;
    }

    public int getTextColor() {
        return textColor;
    }

    public AppInfo setTextColor(int textColor) {
        this.textColor = textColor;
        // Once set, a textColor of 0 is written; if never set, it is left out and still reads as
        // 0.
        isSet.set(18);
        return this;
    }

    public boolean isSetTextColor() {
        return isSet.get(18);
    }

    public int getIconId() {
        return iconId;
    }

    public AppInfo setIconId(int iconId) {
        this.iconId = iconId;
        isSet.set(19);
        return this;
    }

    public boolean isSetIconId() {
        return isSet.get(19);
    }

    public int getTileId() {
        return tileId;
    }

    public AppInfo setTileId(int tileId) {
        this.tileId = tileId;
        isSet.set(20);
        return this;
    }

    public boolean isSetTileId() {
        return isSet.get(20);
    }

    public WebAppProperties getWebAppProperties() {
        return webAppProperties;
    }

    public AppInfo setWebAppProperties(WebAppProperties webAppProperties) {
        this.webAppProperties = webAppProperties;
        return this;
    }

    public boolean isSetWebAppProperties() {
        return webAppProperties != null;
    }

    /**
     * Only appId is checked, and every other field may be absent; the message embeds toString, so
     * it lists every field value.
     */
    public void validate() throws TException {
        if (appId == null) {
            throw new TProtocolException("Required field 'appId' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // STOP ends the field list; fields may arrive in any order, and each case fills only
            // its own member.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A matching id with the wrong wire type is skipped, leaving the member and
                    // its isSet bit as they were.
                    if (field.type == TType.I32) {
                        id = iprot.readI32();
                        // The bit is set only when the value was actually read, so an id missing
                        // from the stream stays unset.
                        isSet.set(1);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        // Read without a null check; validate after the loop is what enforces its
                        // presence.
                        appId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        appType = TAppType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        desc = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        downloadIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        icon = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRUCT) {
                        // A new AppProperties is made for each read, so nothing from an earlier
                        // value is reused.
                        properties = new AppProperties();
                        properties.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        company = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.SET) {
                        TSet coll = iprot.readSetBegin();
                        // The capacity is twice the element count, e.g. 3 entries give 6;
                        // duplicate strings collapse, so the set may end up smaller than
                        // coll.size.
                        unsupportedVersions = new HashSet<>(2 * coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            unsupportedVersions.add(iprot.readString());
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRING) {
                        launchUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.SET) {
                        TSet coll = iprot.readSetBegin();
                        i18nNames = new HashSet<>(2 * coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            // Each element is a new TTextI18n read in place; elements equal under
                            // TTextI18n's equals are kept once.
                            TTextI18n element = new TTextI18n();
                            element.read(iprot);
                            i18nNames.add(element);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == TType.SET) {
                        TSet coll = iprot.readSetBegin();
                        i18nDescriptions = new HashSet<>(2 * coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            TTextI18n element = new TTextI18n();
                            element.read(iprot);
                            i18nDescriptions.add(element);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == TType.BOOL) {
                        // The boolean, like the int fields, records its presence in isSet when
                        // read.
                        integratedIcon = iprot.readBool();
                        isSet.set(14);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == TType.SET) {
                        TSet coll = iprot.readSetBegin();
                        allowedVehicleData = new HashSet<>(2 * coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            TAllowedVehicleData element = new TAllowedVehicleData();
                            element.read(iprot);
                            allowedVehicleData.add(element);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == TType.STRING) {
                        osVersionBlacklist = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == TType.STRING) {
                        tile = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 18:
                    if (field.type == TType.I32) {
                        textColor = iprot.readI32();
                        isSet.set(18);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 19:
                    if (field.type == TType.I32) {
                        iconId = iprot.readI32();
                        isSet.set(19);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 20:
                    if (field.type == TType.I32) {
                        tileId = iprot.readI32();
                        isSet.set(20);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 21:
                    if (field.type == TType.STRUCT) {
                        webAppProperties = new WebAppProperties();
                        webAppProperties.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped by their type, so a stream with more fields can
                    // still be read.
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // This runs after the whole struct has been consumed, so a missing appId fails only once
        // the stream has moved past this struct.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validating first means nothing is written for a struct without appId, leaving the output
        // stream untouched.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Present primitives are written even when 0; absent ones are left out rather than sent as
        // a default.
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI32(id);
            oprot.writeFieldEnd();
        }
        if (isSetAppId()) {
            oprot.writeFieldBegin(APP_ID_FIELD_DESC);
            oprot.writeString(appId);
            oprot.writeFieldEnd();
        }
        if (isSetAppType()) {
            oprot.writeFieldBegin(APP_TYPE_FIELD_DESC);
            // The enum goes on the wire as its integer value.
            oprot.writeI32(appType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(name);
            oprot.writeFieldEnd();
        }
        if (isSetDesc()) {
            oprot.writeFieldBegin(DESC_FIELD_DESC);
            oprot.writeString(desc);
            oprot.writeFieldEnd();
        }
        if (isSetDownloadIdentifier()) {
            oprot.writeFieldBegin(DOWNLOAD_IDENTIFIER_FIELD_DESC);
            oprot.writeString(downloadIdentifier);
            oprot.writeFieldEnd();
        }
        if (isSetIcon()) {
            oprot.writeFieldBegin(ICON_FIELD_DESC);
            oprot.writeString(icon);
            oprot.writeFieldEnd();
        }
        if (isSetProperties()) {
            oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
            properties.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetCompany()) {
            oprot.writeFieldBegin(COMPANY_FIELD_DESC);
            oprot.writeString(company);
            oprot.writeFieldEnd();
        }
        if (isSetUnsupportedVersions()) {
            oprot.writeFieldBegin(UNSUPPORTED_VERSIONS_FIELD_DESC);
            // The set header carries the element type and count, and the loop must write exactly
            // that many elements.
            oprot.writeSetBegin(new TSet(TType.STRING, unsupportedVersions.size()));
            for (String element : unsupportedVersions) {
                oprot.writeString(element);
            }
            // The set and the field are closed in reverse order of opening.
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetLaunchUrl()) {
            oprot.writeFieldBegin(LAUNCH_URL_FIELD_DESC);
            oprot.writeString(launchUrl);
            oprot.writeFieldEnd();
        }
        if (isSetI18nNames()) {
            oprot.writeFieldBegin(I18N_NAMES_FIELD_DESC);
            // Struct elements write themselves nested inside the set, each ending with its own
            // STOP.
            oprot.writeSetBegin(new TSet(TType.STRUCT, i18nNames.size()));
            for (TTextI18n element : i18nNames) {
                element.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetI18nDescriptions()) {
            oprot.writeFieldBegin(I18N_DESCRIPTIONS_FIELD_DESC);
            oprot.writeSetBegin(new TSet(TType.STRUCT, i18nDescriptions.size()));
            for (TTextI18n element : i18nDescriptions) {
                element.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        // integratedIcon is written only when its bit is set, so an unset false is omitted while a
        // set false is sent.
        if (isSetIntegratedIcon()) {
            oprot.writeFieldBegin(INTEGRATED_ICON_FIELD_DESC);
            oprot.writeBool(integratedIcon);
            oprot.writeFieldEnd();
        }
        if (isSetAllowedVehicleData()) {
            oprot.writeFieldBegin(ALLOWED_VEHICLE_DATA_FIELD_DESC);
            oprot.writeSetBegin(new TSet(TType.STRUCT, allowedVehicleData.size()));
            for (TAllowedVehicleData element : allowedVehicleData) {
                element.write(oprot);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetOsVersionBlacklist()) {
            oprot.writeFieldBegin(OS_VERSION_BLACKLIST_FIELD_DESC);
            oprot.writeString(osVersionBlacklist);
            oprot.writeFieldEnd();
        }
        if (isSetTile()) {
            oprot.writeFieldBegin(TILE_FIELD_DESC);
            oprot.writeString(tile);
            oprot.writeFieldEnd();
        }
        if (isSetTextColor()) {
            oprot.writeFieldBegin(TEXT_COLOR_FIELD_DESC);
            oprot.writeI32(textColor);
            oprot.writeFieldEnd();
        }
        if (isSetIconId()) {
            oprot.writeFieldBegin(ICON_ID_FIELD_DESC);
            oprot.writeI32(iconId);
            oprot.writeFieldEnd();
        }
        if (isSetTileId()) {
            oprot.writeFieldBegin(TILE_ID_FIELD_DESC);
            oprot.writeI32(tileId);
            oprot.writeFieldEnd();
        }
        if (isSetWebAppProperties()) {
            oprot.writeFieldBegin(WEB_APP_PROPERTIES_FIELD_DESC);
            webAppProperties.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP field ends the struct; read's loop depends on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Compares printed forms, so an AppInfo whose textColor was never set equals one with
        // textColor set to 0, since toString prints 0 for both.
        return that instanceof AppInfo && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both use the same string.
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Sorting compares the strings, which begin with "TAppInfo(id:", so order follows the text
        // of id first: id 10 sorts before id 9 because "1" < "9"; a null other compares as "null".
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        // Every field is printed, with null references as "null" and unset primitives at their
        // defaults, and this text is what equals, hashCode and compareTo rely on.
        return "TAppInfo(" + "id:" + id + ", " + "appId:" + appId + ", " + "appType:" + appType + ", " + "name:" + name + ", " + "desc:" + desc + ", " + "downloadIdentifier:" + downloadIdentifier + ", " + "icon:" + icon + ", " + "properties:" + properties + ", " + "company:" + company + ", " + "unsupportedVersions:" + unsupportedVersions + ", " + "launchUrl:" + launchUrl + ", " + "i18nNames:" + i18nNames + ", " + "i18nDescriptions:" + i18nDescriptions + ", " + "integratedIcon:" + integratedIcon + ", " + "allowedVehicleData:" + allowedVehicleData + ", " + "osVersionBlacklist:" + osVersionBlacklist + ", " + "tile:" + tile + ", " + "textColor:" + textColor + ", " + "iconId:" + iconId + ", " + "tileId:" + tileId + ", " + "webAppProperties:" + webAppProperties + ")";
    }
}
