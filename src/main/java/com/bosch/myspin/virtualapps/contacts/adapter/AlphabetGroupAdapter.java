/*
 * Shows seven fixed initial-letter groups and enables only those holding a letter reported by the
 * contact cursor adapter. When data changes, markDataChanged reads that adapter's filter letters,
 * marks each matching group expanded, then defers to the base class. Each holder's bind turns the
 * expanded flag into either an enabled, clickable row or a disabled row without a click handler.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroupAdapter;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;

import java.util.ArrayList;
import java.util.Set;

/**
 * List adapter for contact groups based on their initial.
 */

public class AlphabetGroupAdapter extends ListGroupAdapter<ListGroup> {

    /**
     * The source must be a ContactCursorAdapter, because markDataChanged casts it to read the
     * filter letters. The groups are appended in display order, and the last one, labelled with
     * symbols and digits, uses Section.OTHER.
     */
    public AlphabetGroupAdapter(ContactCursorAdapter sourceAdapter, ItemClickListener<ListGroup> listener, LongListListener longListListener) {
        super(sourceAdapter, listener, longListListener);

        ((ArrayList<ListGroup>) items).add(new ListGroup("ABCD", ListGroup.Section.ABCD));
        ((ArrayList<ListGroup>) items).add(new ListGroup("EFGH", ListGroup.Section.EFGH));
        ((ArrayList<ListGroup>) items).add(new ListGroup("IJKL", ListGroup.Section.IJKL));
        ((ArrayList<ListGroup>) items).add(new ListGroup("MNOP", ListGroup.Section.MNOP));
        ((ArrayList<ListGroup>) items).add(new ListGroup("QRST", ListGroup.Section.QRST));
        ((ArrayList<ListGroup>) items).add(new ListGroup("UVWXYZ", ListGroup.Section.UVWXYZ));
        ((ArrayList<ListGroup>) items).add(new ListGroup("?!&123", ListGroup.Section.OTHER));

    }

    @Override
    protected void markDataChanged() {
        // mark every group that contains one of the current letters
        Set<Character> letters = ((ContactCursorAdapter) sourceAdapter).getFilterLetters();
        // With no letters yet, no group is touched. The loop only sets groups expanded; it does
        // not collapse groups whose letters are absent.
        if (letters != null) {
            // For letters {A, M}, the ABCD and MNOP groups are set expanded and the other five
            // keep their current flag.
            for (ListGroup item : (ArrayList<ListGroup>) items) {
                for (Character l : letters) {
                    if (item.matchesInitial(l)) {
                        item.setExpanded(true);
                    }
                }
            }
        }

        // Called last so the expanded flags are already set when the base class handles the
        // change.
        super.markDataChanged();
    }

    @Override
    public ScrollViewHolder<ListGroup, ListGroup> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlphabetGroupHolder((ConstraintLayoutWithDisableState) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.contact_group_item, parent, false));
    }

    private class AlphabetGroupHolder extends ScrollViewHolder<ListGroup,ListGroup> {
        private TextView label;
        private ListGroup group;

        private AlphabetGroupHolder(ConstraintLayoutWithDisableState itemView) {
            super(itemView);
            float rowHeight = ScreenHelper.getRowHeight();
            // Same row height source as the contact rows, so group rows and contact rows match in
            // size.
            itemView.getLayoutParams().height = (int) rowHeight;
            itemView.setFocusable(true);
            label = itemView.findViewById(R.id.groupLabel);
        }

        @Override
        public void bind(Context context, ListGroup item, ItemClickListener<ListGroup> clickListener) {
            group = item;
            this.clickListener = clickListener;

            label.setText(BidiFormatter.getInstance().unicodeWrap(group.getName()));
            boolean active = group.isExpanded();
            label.setEnabled(active);
            ((ConstraintLayoutWithDisableState)itemView).setDisabled(!active);
            // A group that is not expanded gets a null click listener, so tapping it does nothing;
            // its label and layout take their disabled look from the same flag.
            itemView.setOnClickListener(active ? this : null);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(group);
            }
        }
    }
}
