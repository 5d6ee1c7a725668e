/*
 * Turns the address book index that a contacts cursor carries in its extras into contiguous,
 * inclusive ranges of cursor positions, each tagged with the first character of its index title. A
 * second list holds only the ranges whose letter the given group accepts. The caller walks the
 * same cursor and reports each position through countPosition. Afterwards getNonEmptyLetters gives
 * the letters whose range was hit at least once, and isInSelectedSection tells whether a position
 * falls in a group range. Both lists share the same section objects, so counts made through one
 * are visible in the other.
 */
package com.bosch.myspin.keyboardlib;

import android.database.Cursor;
import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AddressBookIndex {

    /**
     * One index letter's block of rows, covering positions start to end inclusive; count tallies
     * how many positions were reported inside it.
     */
    private class IndexSection {
        public IndexSection(int start, int end, char letter) {
            this.start = start;
            this.end = end;
            this.letter = letter;
        }
        int start;
        int end;
        int count;
        char letter;
    }

    private ArrayList<IndexSection> sections = new ArrayList<>();
    /**
     * Holds references to the same objects as sections, limited to those whose letter matches the
     * group; it stays empty when the group is null.
     */
    private ArrayList<IndexSection> groupSections = new ArrayList<>();

    AddressBookIndex(Cursor cursor, ListGroup group) {
        // A null cursor leaves both lists empty, so countPosition does nothing and
        // isInSelectedSection returns false.
        if (cursor != null) {
            buildSections(cursor.getExtras(), group);
        }
    }

    private void buildSections(Bundle extras, ListGroup group) {
        String[] groups = extras.getStringArray("android.provider.extra.ADDRESS_BOOK_INDEX_TITLES");
        int[] counts = extras.getIntArray("android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS");

        // Running first position of the next section, e.g. titles A, B, C with counts 3, 0, 2 give
        // A = 0..2, no section for B, C = 3..4.
        int start = 0;

        if (counts != null && groups != null) {
            for (int i = 0; i < groups.length; ++i) {
                // A null or empty title yields a blank letter, which still gets its own section.
                char letter = ' ';
                if (groups[i] != null && !groups[i].isEmpty()) {
                    letter = groups[i].charAt(0);
                }
                // Zero counts make no section and do not advance start, so later ranges stay
                // contiguous.
                if (counts[i] > 0) {
                    IndexSection section = new IndexSection(start, start + counts[i] -1, letter);
                    sections.add(section);
                    if (group != null && group.matchesInitial(letter)) {
                        groupSections.add(section);
                    }
                    start += counts[i];
                }
            }
        }
    }

    void countPosition(int position) {
        IndexSection section = findSection(position, sections);
        if (section != null) {
            ++section.count;
        }
    }

    /**
     * Linear scan returning the first range containing the position, or null when it lies outside
     * every range.
     */
    private static IndexSection findSection(int position, List<IndexSection> sections) {
        IndexSection target = null;
        for (int i = 0; i < sections.size() && target == null; ++i) {
            IndexSection section = sections.get(i);
            if (section.start <= position && position <= section.end) {
                target = section;
            }
        }
        return target;
    }

    Set<Character> getNonEmptyLetters() {
        Set<Character> result = new HashSet<>();
        for (IndexSection section : sections) {
            if (section.count > 0) {
                result.add(section.letter);
            }
        }
        return result;
    }

    /**
     * True exactly when the position lies inside some group section; with no group sections the
     * loop never runs and the result is false.
     */
    boolean isInSelectedSection(int position) {
        boolean found = false;
        for (int i = 0; i < groupSections.size() && !found; ++i) {
            if (findSection(position, groupSections) != null) {
                found = true;
            } else {
                found = false;
            }
        }
        return found;
    }
}
