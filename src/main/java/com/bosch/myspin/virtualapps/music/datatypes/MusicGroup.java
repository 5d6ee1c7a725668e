package com.bosch.myspin.virtualapps.music.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;

/**
 * Implementation of {@link ListGroup} used for music entities.
 */
public class MusicGroup extends ListGroup {

    /**
     * Creates a MusicGroup from {@link Parcel}.
     *
     * @param in Parcel from which MusicGroup must be recovered.
     */
    private MusicGroup(Parcel in) {
        // Only reachable through CREATOR, so groups come from the public constructor or a Parcel.
        super(in);
    }

    /**
     * Creates Section of MusicGroup.
     *
     * @param title   group title.
     * @param section {@link Section} used to divide list into sections.
     */
    public MusicGroup(String title, Section section) {
        super(title, section);
    }

    /**
     * Checks if entity is in group section.
     *
     * @param entity {@link MusicEntity} entity to be checked.
     * @return result of {@link ListGroup#matchesInitial(Character)} for entity's index letter.
     */
    public boolean matchesEntity(MusicEntity entity) {
        // For all entity types here, the index letter is the first character of the media ID, so a
        // null or empty media ID throws before matching.
        return matchesInitial(entity.getIndexLetter());
    }

    @Override
    public boolean matchesInitial(Character initial) {
        // Membership is decided by the section alone, not by the group title.
        return section.matches(initial);
    }

    public boolean isAll() {
        // Identity comparison against the constant Section.ALL.
        return section == Section.ALL;
    }

    public static final Parcelable.Creator<MusicGroup> CREATOR = new Parcelable.Creator<MusicGroup>() {
        @Override
        public MusicGroup createFromParcel(Parcel in) {
            return new MusicGroup(in);
        }

        @Override
        public MusicGroup[] newArray(int size) {
            return new MusicGroup[size];
        }
    };

}
