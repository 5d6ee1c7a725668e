/*
 * Provides the letter-group index shown beside a music list; its items are MusicGroups.groups,
 * optionally preceded by an ALL entry. It works from a source adapter: markDataChanged expands
 * each group whose initial appears in the source's initials. The selected index, item and group
 * are all derived from the source's selected item through SelectionProvider. A plain group row is
 * drawn disabled and unclickable while collapsed, and an ALL row shows the source's item count and
 * a check mark. setGroups clears dataChanged so that the next markDataChanged can pass on to the
 * base class.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.DataAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroupAdapter;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

import java.util.ArrayList;
import java.util.Set;

/**
 * Adapter providing group items for the entries of a source adapter.
 */
public class GroupAdapter extends ListGroupAdapter implements SelectionProvider {

    /**
     * Set by setChecked; the ALL row's check mark is on only when this is true and the source has
     * a selection.
     */
    private boolean checked;
    /**
     * When true, items[0] is the ALL entry and gets view type 1.
     */
    private boolean showAll;

    /**
     * Creates a section adapter.
     *  @param adapter The source adapter.
     * @param clickListener The to be used click listener.
     * @param longListListener the listener of the long list.
     * @param showAll whether an "all" item is shown as first item.
     */
    public GroupAdapter(DataAdapter adapter, ItemClickListener<MusicGroup> clickListener, LongListListener longListListener, boolean showAll) {
        super(adapter, clickListener, longListListener);
        this.showAll = showAll;

        // The ALL entry is added first, so index 0 is the checkable row and every group index is
        // shifted by one.
        if (showAll)
        {
            ((ArrayList) items).add(new MusicGroup("ALL", ListGroup.Section.ALL));
        }

        ((ArrayList) items).addAll(MusicGroups.groups);
    }

    /**
     * Sets items.
     * @param list the list of {@link MusicGroup} data.
     */
    public void setGroups(ArrayList<MusicGroup> list)
    {
        // Clearing the flag first lets markDataChanged forward to the base class again once the
        // new list is set.
        dataChanged = false;
        super.setItems(list);
    }

    @Override
    public void setItems(Object list) {

        // The argument must be an ArrayList of MusicGroup; any other object fails the cast.
        setGroups((ArrayList<MusicGroup>) list);
    }

    @Override
    public int getItemViewType(int position) {

        // Only row 0 of an adapter built with showAll is the ALL row, so showAll true gives types
        // 1, 0, 0 and so on.
        return (showAll && position == 0) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types other than 0 and 1 make createGroupViewHolder throw IllegalArgumentException.
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    protected void markDataChanged() {
        // Expanding groups needs the source's index letters, which only a MusicGroupAdapter source
        // supplies.
        if (sourceAdapter instanceof MusicGroupAdapter) {
            Set<Character> initials = ((MusicGroupAdapter) sourceAdapter).getInitials();
            if (initials != null) {
                // Each group is checked against every initial, and a match sets it expanded;
                // nothing here collapses a group, so expansion only accumulates across calls.
                for (MusicGroup musicGroup : (ArrayList<MusicGroup>) (ArrayList) this.items) {
                    for (Character chr : initials) {
                        if (musicGroup.matchesInitial(chr)) {
                            musicGroup.setExpanded(true);
                        }
                    }
                }
            }
        }

        // The base class is notified only while dataChanged is false and only after the source has
        // loaded its data.
        if (!dataChanged && sourceAdapter.isDataSet()) {
            super.markDataChanged();
        }
    }

    @Override
    public boolean hasSelection() {

        // A source that doesn't implement SelectionProvider never reports a selection.
        if (sourceAdapter instanceof SelectionProvider)
            return ((SelectionProvider) sourceAdapter).hasSelection();
        return false;
    }

    @Override
    public int getSelectedIndex() {

        // The index is recomputed from the source on each call rather than stored.
        return findSelectedIndex();
    }

    @Override
    public MusicEntity getSelectedItem() {
        if (sourceAdapter instanceof SelectionProvider)
            return ((SelectionProvider) sourceAdapter).getSelectedItem();
        return null;
    }

    public void setChecked(String searchText, boolean visibility) {
        // Only the flag is kept; the full redraw makes the ALL row rebind its check mark.
        checked = visibility;
        notifyDataSetChanged();
    }

    public ScrollViewHolder<MusicGroup, MusicGroup> createGroupViewHolder(ViewGroup parent, int viewType) {

        // Type 0 is a plain group row and type 1 the ALL row, matching getItemViewType.
        if (viewType == 0)
            return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                                               .inflate(R.layout.group_item, parent, false));
        if (viewType == 1)
            return new CheckableViewHolder(LayoutInflater.from(parent.getContext())
                                                   .inflate(R.layout.group_all_item, parent, false));

        throw new IllegalArgumentException("Invalid view type.");
    }

    private int findSelectedIndex() {
        if (sourceAdapter instanceof SelectionProvider) {

            MusicEntity selectedItem = ((SelectionProvider) sourceAdapter).getSelectedItem();

            if (selectedItem != null) {
                // A linear scan stops at the first non-ALL group that matches the selected item
                // and returns its list index, so with showAll a match in the third group gives 3.
                // No selection, no match or a source without SelectionProvider gives -1.
                int position = -1;
                for (int i = 0; i < ((ArrayList) items).size() && position == -1; i++) {

                    MusicGroup indexEntry = (MusicGroup) ((ArrayList) items).get(i);
                    if (!indexEntry.isAll() && indexEntry.matchesEntity(selectedItem))
                        position = i;
                }
                return position;
            }
        }
        return -1;
    }

    public MusicGroup getSelectedGroup() {

        if (sourceAdapter instanceof SelectionProvider) {

            MusicEntity selectedItem = ((SelectionProvider) sourceAdapter).getSelectedItem();

            // The group comes from MusicGroups.findGroup, not from this adapter's list, so the ALL
            // entry plays no part.
            if (selectedItem != null)
                return MusicGroups.findGroup(selectedItem);
        }
        return null;
    }

    private class GroupViewHolder extends ScrollViewHolder<MusicGroup, MusicGroup> {

        private GroupViewHolder(View itemView) {
            super(itemView);
            // Each row gets a generated id, the shared row height and focusability.
            itemView.setId(View.generateViewId());

            float size = ScreenHelper.getRowHeight();
            itemView.getLayoutParams().height = (int) size;

            itemView.setFocusable(true);
            titleText = itemView.findViewById(R.id.group_title);
        }

        private TextView titleText;
        private MusicGroup group;

        @Override
        public void bind(Context context, MusicGroup group, ItemClickListener<MusicGroup> listener) {

            this.group = group;
            clickListener = listener;

            titleText.setText(group.getName());

            boolean expanded = group.isExpanded();

            // Set text color
            if (sourceAdapter instanceof SelectionProvider) {
                // Color order: a group containing the selected item is highlighted, otherwise
                // expanded groups get the default color and collapsed ones the disabled color; a
                // source without SelectionProvider leaves the color as it was.
                MusicEntity selectedItem = ((SelectionProvider) sourceAdapter).getSelectedItem();

                if (selectedItem != null && group.matchesEntity(selectedItem)) {
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.text_selected));
                } else if (expanded) {
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.text_default));
                } else {
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.text_disabled));
                }
            }
            ConstraintLayoutWithDisableState constraintLayoutWithDisableState =
                    (ConstraintLayoutWithDisableState) itemView;
            // A collapsed group is drawn disabled and its click listener is removed, so only
            // expanded groups can be clicked.
            constraintLayoutWithDisableState.setDisabled(!expanded);
            itemView.setOnClickListener(expanded ? this : null);
        }

        @Override
        public void onClick(View v) {

            // Forwards the group stored by the last bind, since the holder is reused for other
            // rows.
            if (clickListener != null)
                clickListener.onItemClick(group);
        }
    }

    private class CheckableViewHolder extends ScrollViewHolder<MusicGroup, MusicGroup> {

        CheckableViewHolder(View itemView) {
            super(itemView);
            itemView.setId(View.generateViewId());

            float size = ScreenHelper.getRowHeight();
            itemView.getLayoutParams().height = (int) size;

            itemView.setFocusable(true);
            // Unlike a group row, the ALL row is always clickable, so its listener is set once
            // here.
            itemView.setOnClickListener(this);

            TextView titleText = itemView.findViewById(R.id.group_all_title);
            countText = itemView.findViewById(R.id.group_all_count);
            checkBox = itemView.findViewById(R.id.group_all_check);

            // The title and tinted icon are set once at creation; bind never changes them.
            titleText.setText(itemView.getResources().getString(R.string.group_all_title));
            ImageView iconImage = itemView.findViewById(R.id.group_all_icon);
            Bitmap iconBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(itemView.getResources(),
                                                                                   R.drawable.ic_group_all),
                                                      ContextCompat.getColor(itemView.getContext(), R.color.icon_tint));
            iconImage.setImageBitmap(iconBitmap);
        }

        TextView countText;
        CheckableTintableImageView checkBox;

        private MusicGroup group;

        @Override
        public void bind(Context context, MusicGroup group, ItemClickListener<MusicGroup> listener) {
            clickListener = listener;
            this.group = group;
            if (sourceAdapter instanceof MusicGroupAdapter) {
                // The count comes from the source's getDataCount, with the singular string used
                // only for exactly 1.
                int count = ((MusicGroupAdapter) sourceAdapter).getDataCount();
                String countString = Integer.toString(count);
                countText.setText(context.getString(count == 1 ? R.string.song_count_one : R.string.song_count_other,
                                                    countString));
                // Checked only while the source has a selection and setChecked last stored true.
                checkBox.setChecked(hasSelection() && checked);
            }
        }


        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onItemClick(group);
        }
    }

}
