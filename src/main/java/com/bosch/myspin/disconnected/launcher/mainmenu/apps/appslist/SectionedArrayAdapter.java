package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

import java.util.Collection;
import java.util.Comparator;

/**
 * List adapter implementation for lists with differently styled sections. A footer will be added to the list
 * which shows its text when only the footer is in the list. When the list has more items, it is visible as
 * short dummy item only.
 *
 * @param <T> The type of the list items
 */
abstract class SectionedArrayAdapter<T> extends ArrayAdapter<T> {
    private String emptyText;

    private final float itemHeight;
    private double visibleItemCount;
    private final int backgroundColor;

    SectionedArrayAdapter(Context context, int layoutId, int color) {
        super(context, layoutId);

        // Item height in pixels, read once at construction.
        itemHeight = context.getResources().getDimension(R.dimen.ITEM_HEIGHT);
        backgroundColor = color;

        // Add a null footer to the list. This will be updated in #getView() and the content will change when
        // changing the "empty" state
        super.add(null);
    }

    /**
     * Triggers a redraw so the footer height is recomputed from the new count.
     */
    void setVisibleItemCount(double visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // The trailing null is the footer (type 1). Data items must never be null, or they would
        // render as footers.
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = convertView;

        if (getItemViewType(position) == 1) {
            // If we don't have a converted view, inflate a new one.
            if (view == null) {
                view = inflater.inflate(R.layout.footer, parent, false);
                view.setBackgroundColor(backgroundColor);
            }

            TextView footerText = (TextView) view.findViewById(R.id.FOOTER_TEXT);
            // A count of 1 means only the footer is present, so the empty text is shown.
            if (getCount() == 1) {
                footerText.setText(emptyText);
                footerText.setVisibility(View.VISIBLE);
                view.findViewById(R.id.FOOTER_DIVIDER).setVisibility(View.VISIBLE);
            } else {
                footerText.setText("");
                footerText.setVisibility(View.GONE);
                view.findViewById(R.id.FOOTER_DIVIDER).setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == 0) {
            view = createItemView(inflater, position, view, parent);
        }

        applyItemHeight(position, view);
        return view;
    }

    private void applyItemHeight(int position, View view) {
        if (getItemViewType(position) == 1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // While the items don't fill the visible area, the footer takes the remaining space.
            // Otherwise it uses half of an item's height
            if (getCount() - 1 < visibleItemCount) {
                layoutParams.height = (int) ((visibleItemCount - (getCount() - 1)) * itemHeight);
            } else {
                layoutParams.height = (int) (itemHeight * 0.5);
            }
            view.setLayoutParams(layoutParams);
        } else if (getItemViewType(position) == 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) itemHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    void setEmptyText(String text) {
        emptyText = text;
        notifyDataSetChanged();
    }

    protected abstract View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

    /**
     * Empty means only the footer remains.
     */
    @Override
    public final boolean isEmpty() {
        return getCount() == 1 && getItem(0) == null;
    }

    /**
     * Every mutator removes the footer and changes data with notifications off. It then re-appends
     * the footer with notifications on, so one change event fires and the footer stays last.
     */
    @Override
    public final void add(T object) {
        setNotifyOnChange(false);
        removeFooter();
        super.add(object);
        setNotifyOnChange(true);
        super.add(null);
    }


    @Override
    public final void addAll(Collection<? extends T> collection) {
        setNotifyOnChange(false);
        removeFooter();
        super.addAll(collection);
        setNotifyOnChange(true);
        super.add(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void addAll(T... items) {
        setNotifyOnChange(false);
        removeFooter();
        super.addAll(items);
        setNotifyOnChange(true);
        super.add(null);
    }

    @Override
    public final void clear() {
        // super.clear() notifies on its own. The footer is then re-added with a second
        // notification.
        super.clear();
        super.add(null);
    }

    @Override
    public final void insert(T object, int index) {
        setNotifyOnChange(false);
        removeFooter();
        super.insert(object, index);
        setNotifyOnChange(true);
        super.add(null);
    }

    @Override
    public final void sort(Comparator<? super T> comparator) {
        setNotifyOnChange(false);
        removeFooter();
        super.sort(comparator);
        setNotifyOnChange(true);
        super.add(null);
    }

    @SuppressWarnings("unchecked")
    private void removeFooter() {
        // remove(null) drops the first null. This is only the footer as long as no data item is
        // null.
        if (getCount() != 0 && getItem(getCount() - 1) == null) {
            remove(null);
        }
    }
}
