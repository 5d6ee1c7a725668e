/*
 * Holds a user and password pair and moves it to and from a Thrift protocol. The instance read and
 * write methods ask the protocol which scheme class it uses, look up the matching factory in the
 * static registry, and hand the struct to a fresh scheme object that fills or emits the public
 * fields. Presence of each field is simply non-null, so the setters, equality, hashing, ordering
 * and both encodings all agree through isSetUser and isSetPassword.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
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
import java.util.List;
import java.util.Map;

/**
 * Carries a required user name and an optional password. It serializes through either the
 * field-tagged standard encoding or the compact tuple encoding, chosen by the scheme the protocol
 * reports.
 */
public class TCredentials extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
  /**
   * Written as the struct header by the standard scheme; the tuple scheme writes no header.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TCredentials");
  
  /**
   * Type 11 marks a string on the wire, and ids 1 and 2 are what the standard reader's switch
   * matches, so changing either here breaks reading data written with the old values.
   */
  private static final TField USER_FIELD_DESC = new TField("user", (byte)11, (short)1);
  private static final TField PASSWORD_FIELD_DESC = new TField("password", (byte)11, (short)2);
  
  /**
   * Keyed by the scheme class a protocol reports. A protocol whose scheme is not registered here
   * gets null from the lookup in read and write, and fails with a NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  /**
   * Public and mutable, so callers may set them directly; null means absent for every check in
   * this class.
   */
  public String user;
  public String password;
  /**
   * Assigned only in the last static block, which Java runs after the scheme registry is filled
   * because static initializers run in source order.
   */
  public static final Map<CredentialsField, FieldMetaData> metaDataMap;
  
  static
  {
    // Only these two scheme classes can be served, and they are registered once at class load,
    // before any read or write can run.
    schemes.put(StandardScheme.class, new CredentialsStandardSchemeFactory());
    schemes.put(TupleScheme.class, new CredentialsTupleSchemeFactory());
  }
  
  /**
   * Lists the optional fields. User is not listed because validate requires it.
   */
  private static final CredentialsField[] optionals = { CredentialsField.PASSWORD };
  
  /**
   * Pairs each field with its wire id and name; the ids repeat the ones in the field descriptors
   * above.
   */
  public enum CredentialsField
  {
    USER((short)1, "user"), 
    PASSWORD((short)2, "password");
    
    /**
     * Maps each field name, such as "user", to its constant.
     */
    private static final Map<String, CredentialsField> byName = new HashMap();
    private final short thriftId;
    private final String fieldName;
    
    static
    {
      // Builds the name lookup once at class load. Field names must stay unique, or a later
      // constant replaces an earlier one in the map.
      for (CredentialsField field : EnumSet.allOf(CredentialsField.class)) {
        byName.put(field.getFieldName(), field);
      }
    }
    
    private CredentialsField(short thriftId, String fieldName)
    {
      this.thriftId = thriftId;
      this.fieldName = fieldName;
    }
    
    public String getFieldName()
    {
      return fieldName;
    }
  }
  
  /**
   * Each call to getScheme builds a new scheme object that holds no state of its own.
   */
  private static class CredentialsStandardSchemeFactory
    implements SchemeFactory
  {
    private CredentialsStandardSchemeFactory() {}
    
    public TCredentials.CredentialsStandardScheme getScheme()
    {
      return new TCredentials.CredentialsStandardScheme();
    }
  }
  
  private static class CredentialsStandardScheme extends StandardScheme<TCredentials> {
    private CredentialsStandardScheme() {}
    
    /**
     * Values are written straight onto the given struct; a field absent from the input keeps
     * whatever value the struct already held.
     */
    public void read(TProtocol iprot, TCredentials struct) throws TException {
      iprot.readStructBegin();
      for (;;)
      {
        TField schemeField = iprot.readFieldBegin();
        // Type 0 is the stop marker that ends the field list.
        if (schemeField.type == 0) {
          break;
        }
        // Dispatch is by numeric id only; the field name sent on the wire is not consulted.
        switch (schemeField.id)
        {
        case 1: 
          // A known id arriving with an unexpected wire type is skipped, not rejected, so that
          // value is lost but the read continues.
          if (schemeField.type == 11)
          {
            struct.user = iprot.readString();
            struct.setUserIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, schemeField.type); }
          break;
        case 2: 
          if (schemeField.type == 11)
          {
            struct.password = iprot.readString();
            struct.setPasswordIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Unknown ids are skipped, so data carrying extra fields still reads.
        default: 
          TProtocolUtil.skip(iprot, schemeField.type);
        }
        

        // Each field, whether read or skipped, must be closed before the next readFieldBegin.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs only after the whole struct is consumed, so a missing user throws with the stream
      // already past this struct.
      struct.validate();
    }
    
    public void write(TProtocol oprot, TCredentials struct)
      throws TException
    {
      // Validation comes before any output, so a missing user throws before a partial struct is
      // written.
      struct.validate();
      
      oprot.writeStructBegin(TCredentials.STRUCT_DESC);
      // After validate, user is known to be non-null, so this check always passes here.
      if (struct.user != null)
      {
        oprot.writeFieldBegin(TCredentials.USER_FIELD_DESC);
        oprot.writeString(struct.user);
        oprot.writeFieldEnd();
      }
      // An absent password leaves no field on the wire at all, and the reader then leaves it null.
      if ((struct.password != null) && (struct.isSetPassword()))
      {
        oprot.writeFieldBegin(TCredentials.PASSWORD_FIELD_DESC);
        oprot.writeString(struct.password);
        oprot.writeFieldEnd();
      }
      // The stop marker written here is the type-0 field that ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  
  private static class CredentialsTupleSchemeFactory implements SchemeFactory
  {
    private CredentialsTupleSchemeFactory() {}
    
    public TCredentials.CredentialsTupleScheme getScheme()
    {
      return new TCredentials.CredentialsTupleScheme();
    }
  }
  
  /**
   * The tuple layout carries no field ids: user first, then a one-bit presence mask, then the
   * password if that bit is set. Reader and writer must agree on this order and on the bit count.
   */
  private static class CredentialsTupleScheme extends TupleScheme<TCredentials> {

    @Override
    public void write(TProtocol prot, TCredentials struct) throws TException {
      // The cast throws ClassCastException if a protocol that reports TupleScheme is not a
      // TTupleProtocol.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // User is always written, since it is required, and no presence bit covers it.
      oprot.writeString(struct.user);
      // bit 0: password present
      BitSet optionals = new BitSet();
      if (struct.isSetPassword()) {
        optionals.set(0);
      }
      // The width 1 must match readBitSet(1) on the reading side.
      oprot.writeBitSet(optionals, 1);
      if (struct.isSetPassword()) {
        oprot.writeString(struct.password);
      }
    }

    @Override
    public void read(TProtocol prot, TCredentials struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The reader assumes user always comes first, with no presence check.
      struct.user = iprot.readString();
      struct.setUserIsSet(true);
      // Example: a payload written with a password has bit 0 set, so the reader consumes one more
      // string; without it the struct ends right after user.
      BitSet incoming = iprot.readBitSet(1);
      if (incoming.get(0)) {
        struct.password = iprot.readString();
        struct.setPasswordIsSet(true);
      }
    }
  }
  
  /**
   * Both fields start null, so a new instance fails validate until user is set.
   */
  public TCredentials() {}
  
  public String getUser()
  {
    return user;
  }
  
  public boolean isSetUser()
  {
    return user != null;
  }
  
  /**
   * Presence is tracked only by nullness. Passing true has no effect, and only false clears the
   * field.
   */
  public void setUserIsSet(boolean value)
  {
    if (!value) {
      user = null;
    }
  }
  
  public String getPassword()
  {
    return password;
  }
  
  public boolean isSetPassword()
  {
    return password != null;
  }
  
  /**
   * Same rule as setUserIsSet: true does nothing, and false nulls the password.
   */
  public void setPasswordIsSet(boolean value)
  {
    if (!value) {
      password = null;
    }
  }
  
  public boolean equals(Object that)
  {
    // instanceof also accepts subclasses, and isEqualTo then compares only the two fields.
    if ((that == null) || (!(that instanceof TCredentials))) {
      return false;
    }
    return isEqualTo((TCredentials)that);
  }
  
  public boolean isEqualTo(TCredentials that)
  {
    if (that == null) {
      return false;
    }
    
    // A field absent on both sides counts as equal. A field present on only one side makes the
    // structs unequal.
    boolean this_present_user = isSetUser();
    boolean that_present_user = that.isSetUser();
    if ((this_present_user) || (that_present_user))
    {
      if ((!this_present_user) || (!that_present_user)) {
        return false;
      }
      if (!user.equals(that.user)) {
        return false;
      }
    }
    boolean this_present_password = isSetPassword();
    boolean that_present_password = that.isSetPassword();
    if ((this_present_password) || (that_present_password))
    {
      if ((!this_present_password) || (!that_present_password)) {
        return false;
      }
      if (!password.equals(that.password)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Example: user "a" with no password hashes the list [true, "a", false], while user "a" with
   * password "b" hashes [true, "a", true, "b"].
   */
  public int hashCode()
  {
    List<Object> list = new ArrayList();
    
    boolean present_user = isSetUser();
    // Presence flags go into the list, so an unset field hashes differently from a set one, which
    // keeps hashing consistent with isEqualTo.
    list.add(Boolean.valueOf(present_user));
    if (present_user) {
      list.add(user);
    }
    boolean present_password = isSetPassword();
    list.add(Boolean.valueOf(present_password));
    if (present_password)
      list.add(password);
    return list.hashCode();
  }
  
  /**
   * A non-TCredentials argument throws ClassCastException, and a null one throws
   * NullPointerException inside the typed overload.
   */
  public int compareTo(Object other) {
  
      return compareTo((TCredentials) other);
  
  }

  
  public int compareTo(TCredentials other)
  {
    // Instances of different runtime classes are ordered by class name, before any field is
    // compared.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    
    int lastComparison = 0;
    
    // Boolean ordering puts unset before set. For example, a struct without a user sorts ahead of
    // any struct that has one.
    lastComparison = Boolean.valueOf(isSetUser()).compareTo(Boolean.valueOf(other.isSetUser()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUser())
    {
      // The comparison moves on to password only when both users are equal.
      lastComparison = TBaseHelper.compareTo(user, other.user);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Same unset-before-set rule for password; two structs with no password compare equal on it.
    lastComparison = Boolean.valueOf(isSetPassword()).compareTo(Boolean.valueOf(other.isSetPassword()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPassword())
    {
      lastComparison = TBaseHelper.compareTo(password, other.password);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero comes back only when both fields match in presence and value, which agrees with
    // isEqualTo.
    return 0;
  }
  
  /**
   * The scheme is looked up from the protocol on every call, and a new scheme instance is made
   * each time.
   */
  public void read(TProtocol iprot) throws TException
  {
    ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
  }
  
  /**
   * Uses the same registry lookup as read, so both directions always use the scheme the protocol
   * reports.
   */
  public void write(TProtocol oprot) throws TException
  {
    ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
  }
  
  /**
   * The password is printed as stored, and validate also puts this text into its exception
   * message.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("TCredentials(");
    
    sb.append("user:");
    if (user == null) {
      sb.append("null");
    } else {
      sb.append(user);
    }
    // User is always printed, as "null" when missing. Password appears only when set.
    if (isSetPassword())
    {
      sb.append(", ");
      sb.append("password:");
      if (password == null) {
        sb.append("null");
      } else {
        sb.append(password);
      }
    }
    sb.append(")");
    return sb.toString();
  }
  
  /**
   * Only user is checked here, so a missing password is valid.
   */
  public void validate() throws TException
  {
    // Throwing TProtocolException lets both standard read and write report a missing user as a
    // protocol error.
    if (user == null) {
      throw new TProtocolException("Required field 'user' was not present! Struct: " + toString());
    }
  }
  
  static
  {
    // An EnumMap keeps its entries in declaration order, USER then PASSWORD.
    Map<CredentialsField, FieldMetaData> tmpMap = new EnumMap(CredentialsField.class);
    // Requirement 1 marks user as required and 2 marks password as optional. Type 11 is string.
    tmpMap.put(CredentialsField.USER, new FieldMetaData("user", (byte)1, new FieldValueMetaData((byte)11)));
    
    tmpMap.put(CredentialsField.PASSWORD, new FieldMetaData("password", (byte)2, new FieldValueMetaData((byte)11)));
    
    // Wrapped read-only before it is published, so callers cannot alter the shared metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map in FieldMetaData's global table under this class.
    FieldMetaData.addStructMetaDataMap(TCredentials.class, (Map) metaDataMap);
  }
}
