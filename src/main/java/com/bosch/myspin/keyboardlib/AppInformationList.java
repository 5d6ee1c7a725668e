/*
 * Reads and writes a counted list of application records in little-endian form: a four-byte count,
 * then each AppInformation record in turn. read reuses the existing array and its record objects,
 * growing the array only as needed. write, contentSize, equals and hashCode all loop to
 * count.getValue(), so applications must hold at least that many non-null entries before they are
 * called.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.util.Arrays;

/**
 * Represents a list of application information.
 */
 
public class AppInformationList {
  /** Count of applications */
    public CountField     count        = new CountField();
  /** The description of applications. */
    public AppInformation applications[]  = null;

  /**
   * @return the size of the structure in bytes.
   */
    public int size() {
        // The four extra bytes are the count field that precedes the records.
        return (contentSize() + 4);
    }

  /**
   * Read the list from a LittleEndianInputStreamV12x.
   */
    public void read(LittleEndianInputStreamV12x is) throws IOException {
        count.read(is); 
        int total = count.getValue();
        if (applications == null) applications = new AppInformation[0];
        for (int i = 0; i < total; i++) {
            if (i >= applications.length) {
                // Grows by doubling, capped at total, with long arithmetic so length * 2 cannot
                // overflow; for total 5 from an empty array the length goes 1, 2, 4, then 5
                // instead of 8. Entries beyond total from an earlier, longer read are kept as they
                // are.
                int grown = (int) Math.min((long) total, Math.max(1L, applications.length * 2L));
                applications = Arrays.copyOf(applications, grown);
            }
            // Existing records are read into again rather than replaced.
            if (applications[i] == null) applications[i] = new AppInformation();
            applications[i].read(is);
        }
    }

  /**
   * Write the list to a LittleEndianOutputStreamV12x.
   */
    public void write(LittleEndianOutputStreamV12x os) throws IOException {
        count.write(os); 
        for (int i = 0; i < count.getValue(); i++) {
            applications[i].write(os);
        }
    }

  /**
   * @return the size of the contained applications in bytes.
   */
    public int contentSize() {
        int result = 0;
        for (int i = 0; i < count.getValue(); i++) {
            result = result + applications[i].size();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AppInformationList) {
            AppInformationList a = (AppInformationList)obj;
            // Equal counts come first, so the loop reads only indices both arrays should hold.
            result = count.equals(a.count);
            for (int i = 0; i < count.getValue() && result; i++) {
                result = result && applications[i].equals(a.applications[i]);
            }
        }
        return result;
    }
  
    @Override
    public int hashCode() {
        int result = count.hashCode();
        for (int i = 0; i < count.getValue(); i++) {
            result = 31 * result + applications[i].hashCode();
        }
        return result;
    }
  
    @Override
    public String toString() {
        // Prints only the count, not the records.
        return ( "AppInformationList ( " + count.toString() + " )" );
    }
}
