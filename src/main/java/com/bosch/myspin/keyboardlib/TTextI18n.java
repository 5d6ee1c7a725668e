/*
 * Holds one localized text as a Thrift struct with a required code and text and an optional
 * variant, moved field by field through a Thrift protocol. read takes fields until STOP, keeps
 * strings for ids 1 to 3 and skips everything else, then calls validate, which rejects a struct
 * missing code or text. write validates before it emits anything, so an incomplete struct never
 * starts on the protocol. Equality, hashing and ordering all work on the toString form.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TTextI18n of the cloud protocol: a text in one language (and script variant).
 */
public class TTextI18n extends ThriftStruct implements Comparable {
    /**
     * The field ids given here (1, 2, 3) must match the case labels in read, or a written struct
     * would not read back into the same fields.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TTextI18n");
    private static final TField CODE_FIELD_DESC = new TField("code", TType.STRING, (short) 1);
    private static final TField TEXT_FIELD_DESC = new TField("text", TType.STRING, (short) 2);
    private static final TField VARIANT_FIELD_DESC = new TField("variant", TType.STRING, (short) 3);

    /**
     * The fields are public and null means unset; isSetCode, isSetText and isSetVariant test only
     * for null.
     */
    public String code;
    public String text;
    public String variant;

    public TTextI18n() {
    }

    /**
     * Sets the two required fields; variant stays null, so write leaves field 3 out.
     */
    public TTextI18n(String code, String text) {
        setCode(code);
        setText(text);
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public TTextI18n(TTextI18n other) {
        // The copy is a full write followed by a read. Serializing calls write, which validates,
        // so copying a struct that lacks code or text throws an IllegalArgumentException wrapping
        // the TProtocolException.
        try {
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public TTextI18n setCode(String code) {
        this.code = code;
        return this;
    }

    public boolean isSetCode() {
        return code != null;
    }

    public String getText() {
        return text;
    }

    public TTextI18n setText(String text) {
        this.text = text;
        return this;
    }

    public boolean isSetText() {
        return text != null;
    }

    public String getVariant() {
        return variant;
    }

    public TTextI18n setVariant(String variant) {
        this.variant = variant;
        return this;
    }

    public boolean isSetVariant() {
        return variant != null;
    }

    /**
     * variant is not checked. A missing field shows as "null" in the message through toString.
     */
    public void validate() throws TException {
        if (code == null) {
            throw new TProtocolException("Required field 'code' was not present! Struct: " + toString());
        }
        if (text == null) {
            throw new TProtocolException("Required field 'text' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A known id with the wrong wire type is skipped and leaves its field as it was.
            // Unknown ids are skipped too, so the read carries on past them.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        code = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        text = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        variant = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // Runs only after readStructEnd, so the whole struct is consumed from the protocol before
        // a missing field throws.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetCode()) {
            oprot.writeFieldBegin(CODE_FIELD_DESC);
            oprot.writeString(code);
            oprot.writeFieldEnd();
        }
        if (isSetText()) {
            oprot.writeFieldBegin(TEXT_FIELD_DESC);
            oprot.writeString(text);
            oprot.writeFieldEnd();
        }
        // variant is written only when non-null, so a reader of this struct sees field 3 only if
        // it was set.
        if (isSetVariant()) {
            oprot.writeFieldBegin(VARIANT_FIELD_DESC);
            oprot.writeString(variant);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Compares printed forms. For example, code "en", text "Hi" and no variant print as
        // "TTextI18n(code:en, text:Hi, variant:null)", and any struct printing the same is equal.
        return that instanceof TTextI18n && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Orders by string comparison of the printed forms, so code decides first. String.valueOf
        // lets any object, even null, be compared through its printed form.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TTextI18n(" + "code:" + code + ", " + "text:" + text + ", " + "variant:" + variant + ")";
    }
}
