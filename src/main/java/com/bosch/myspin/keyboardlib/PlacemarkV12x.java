/*
 * Groups seven encoded strings into one record and serialises them consecutively, each carrying
 * its own length prefix so the reader can find where the next one begins. size sums the seven
 * encoded sizes for buffer planning, and read and write walk the fields in the same fixed order.
 * equals, hashCode and toString cover all seven.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Seven encoded strings laid back to back in text1..text7 order, with no count or separator
 * between them.
 */
public class PlacemarkV12x
{
    public EncodedStringV12x text1;
    public EncodedStringV12x text2;
    public EncodedStringV12x text3;
    public EncodedStringV12x text4;
    public EncodedStringV12x text5;
    public EncodedStringV12x text6;
    public EncodedStringV12x text7;

    public PlacemarkV12x()
    {
        // All seven are created here, so every field is non-null and size, read and write never
        // meet a null.
        this.text1 = new EncodedStringV12x();
        this.text2 = new EncodedStringV12x();
        this.text3 = new EncodedStringV12x();
        this.text4 = new EncodedStringV12x();
        this.text5 = new EncodedStringV12x();
        this.text6 = new EncodedStringV12x();
        this.text7 = new EncodedStringV12x();
    }

    /**
     * Each string adds 3 prefix bytes plus its length. Seven strings of 2 bytes each take 7 × 5 =
     * 35 bytes.
     */
    public int size() {
        int size = 0;
        size += this.text1.size();
        size += this.text2.size();
        size += this.text3.size();
        size += this.text4.size();
        size += this.text5.size();
        size += this.text6.size();
        size += this.text7.size();
        return size;
    }

    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        // Each read must end exactly at the next string's encoding byte, so this order must match
        // write.
        this.text1.read(reader);
        this.text2.read(reader);
        this.text3.read(reader);
        this.text4.read(reader);
        this.text5.read(reader);
        this.text6.read(reader);
        this.text7.read(reader);
    }

    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.text1.write(writer);
        this.text2.write(writer);
        this.text3.write(writer);
        this.text4.write(writer);
        this.text5.write(writer);
        this.text6.write(writer);
        this.text7.write(writer);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        // Otherwise all seven texts must be equal slot by slot, so the same texts placed in
        // different slots do not compare equal.
        if (obj instanceof PlacemarkV12x) {
            retVal = true;
            PlacemarkV12x other = (PlacemarkV12x) obj;
            retVal = retVal && this.text1.equals(other.text1);
            retVal = retVal && this.text2.equals(other.text2);
            retVal = retVal && this.text3.equals(other.text3);
            retVal = retVal && this.text4.equals(other.text4);
            retVal = retVal && this.text5.equals(other.text5);
            retVal = retVal && this.text6.equals(other.text6);
            retVal = retVal && this.text7.equals(other.text7);
        }
        return retVal;
    }

    /**
     * XOR ignores order: permuting the texts keeps the hash, while equals then returns false.
     */
    @Override
    public int hashCode()
    {
        // Two texts with equal content cancel each other in the XOR.
        return this.text1.hashCode() ^
               this.text2.hashCode() ^
               this.text3.hashCode() ^
               this.text4.hashCode() ^
               this.text5.hashCode() ^
               this.text6.hashCode() ^
               this.text7.hashCode();
    }

    @Override
    public String toString()
    {
        // The seven texts are concatenated without separators, so the boundaries between them are
        // not visible in the output.
        return "Placemark ( " + this.text1.toString() + this.text2.toString() + this.text3.toString() + this.text4.toString() + this.text5.toString() + this.text6.toString() + this.text7.toString() + " )";
    }
}
