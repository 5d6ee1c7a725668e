/*
 * Groups seven encoded strings, from name through phone, into one record that is read and written
 * in a fixed order with no header or type of its own. size, read and write all walk the fields in
 * the same order, so adding or moving a field means changing all three together. equals and
 * hashCode cover all seven strings.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class Placemark {

    public EncodedStringV11x name = new EncodedStringV11x();

    public EncodedStringV11x description = new EncodedStringV11x();

    public EncodedStringV11x address = new EncodedStringV11x();

    public EncodedStringV11x latitude = new EncodedStringV11x();

    public EncodedStringV11x longitude = new EncodedStringV11x();

    public EncodedStringV11x category = new EncodedStringV11x();

    public EncodedStringV11x phone = new EncodedStringV11x();

    public int size() {

        // The total is simply the sum of each string's own encoded size, with no count or
        // separator added between them.
        return name.size() + description.size() + address.size() + latitude.size() + longitude.size()
                + category.size() + phone.size();
    }

    public void read(LittleEndianInputStream is) throws IOException {

        // The order here must match write exactly, since each string starts where the previous one
        // ended.
        name.read( is );
        description.read( is );
        address.read( is );
        latitude.read( is );
        longitude.read( is );
        category.read( is );
        phone.read( is );
    }

    public void write(LittleEndianOutputStream os) throws IOException {

        // Written in the same order read expects, name first and phone last.
        name.write( os );
        description.write( os );
        address.write( os );
        latitude.write( os );
        longitude.write( os );
        category.write( os );
        phone.write( os );
    }

    @Override
    public boolean equals( Object _other ) {

        // Null or another class yields false; otherwise all seven strings must be equal, checked
        // in field order.
        boolean equals = false;
        if ( _other instanceof Placemark ) {
            Placemark other = (Placemark) _other;
            equals = true;
            equals = equals && name.equals( other.name );
            equals = equals && description.equals( other.description );
            equals = equals && address.equals( other.address );
            equals = equals && latitude.equals( other.latitude );
            equals = equals && longitude.equals( other.longitude );
            equals = equals && category.equals( other.category );
            equals = equals && phone.equals( other.phone );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // XOR of the seven string hashes, consistent with equals over the same fields.
        return name.hashCode() ^ description.hashCode() ^ address.hashCode() ^ latitude.hashCode()
                ^ longitude.hashCode() ^ category.hashCode() ^ phone.hashCode();
    }

    @Override
    public String toString() {

        return "Placemark ( " + name.toString() + description.toString() + address.toString()
                + latitude.toString() + longitude.toString() + category.toString() + phone.toString() + " )";
    }
}
