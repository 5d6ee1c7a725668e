/*
 * Defines a fixed, ordered list of seven music groups, each pairing a label with a ListGroup
 * section. findGroup returns the first group whose matchesEntity accepts the item, or null when
 * none does, so the order of the list decides which group wins when several match.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

import java.util.ArrayList;

public class MusicGroups {

    public static final ArrayList<MusicGroup> groups = new ArrayList<MusicGroup>() {
        {
            add(new MusicGroup("ABCD", ListGroup.Section.ABCD));
            add(new MusicGroup("EFGH", ListGroup.Section.EFGH));
            add(new MusicGroup("IJKL", ListGroup.Section.IJKL));
            add(new MusicGroup("MNOP", ListGroup.Section.MNOP));
            add(new MusicGroup("QRST", ListGroup.Section.QRST));
            add(new MusicGroup("UVWXYZ", ListGroup.Section.UVWXYZ));
            add(new MusicGroup("?!&123", ListGroup.Section.OTHER));
        }
    };

    public static MusicGroup findGroup(MusicEntity item) {
        for (MusicGroup group : groups) {
            if (group.matchesEntity(item)) {
                return group;
            }
        }
        return null;
    }
}
