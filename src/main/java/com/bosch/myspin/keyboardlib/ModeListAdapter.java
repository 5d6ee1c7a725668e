/*
 * Lists three fixed mode values, 1, 2 and 4, added in that order by the constructor. Each is shown
 * as a focusable row whose label is chosen by value, and a row is marked selected when its value
 * equals the mode given at construction. Each value also serves as its row's item id. Clicking a
 * row hands its integer value to the click listener that bind stored.
 */
package com.bosch.myspin.keyboardlib;

import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.BaseScrollAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

import java.util.ArrayList;

/**
 * List adapter for mode view holders.
 */
public class ModeListAdapter extends BaseScrollAdapter {

    /** Currently selected mode. */
    private int selectedMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemViewHolder(parent, type);
    }

    /**
     * Constructor of the {@link ModeListAdapter}.
     * @param clickListener User interaction callback.
     * @param selectedMode Currently selected mode.
     */
    public ModeListAdapter(ItemClickListener<Integer> clickListener, int selectedMode) {
        super(clickListener);
        this.selectedMode = selectedMode;
        // The items are filled here rather than by a caller, so a new adapter starts with these
        // three entries in this order.
        items = new ArrayList<>();
        ((ArrayList) items).add(1);
        ((ArrayList) items).add(2);
        ((ArrayList) items).add(4);
    }

    public ScrollViewHolder<Integer, Integer> createItemViewHolder(ViewGroup parent, int type) {
        return new ModeViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mode_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The mode value is the id: positions 0, 1 and 2 give ids 1, 2 and 4, which stay distinct
        // because the values are distinct.
        return ((Integer) ((ArrayList) items).get(position)).intValue();
    }

    /**
     * Custom implementation of {@link ScrollViewHolder} to display a mode.
     */
    private class ModeViewHolder extends ScrollViewHolder<Integer, Integer> {
        /** TextView showing the mode. */
        private TextView textView;

        /** Data object associated with this {@link ModeViewHolder}. */
        private int mode;

        /**
         * Constructor of the {@link ModeViewHolder}.
         * @param itemView View containing the mode text.
         */
        private ModeViewHolder(View itemView) {
            super(itemView);
            // A generated id gives each row its own view id, and every row takes the same
            // ScreenHelper row height.
            itemView.setId(View.generateViewId());
            itemView.getLayoutParams().height = (int) ScreenHelper.getRowHeight();
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
            textView = (TextView) itemView.findViewById(R.id.modeText);
        }

        @Override
        public void bind(Context context, Integer data, ItemClickListener<Integer> clickListener) {
            this.clickListener = clickListener;
            mode = data;
            String text = "";
            BidiFormatter formatter = BidiFormatter.getInstance();
            // Only 1, 2 and 4 have labels, and any other value leaves the text empty;
            // BidiFormatter wraps each label so its text direction does not disturb the
            // surrounding text.
            switch (mode) {
                case 1:
                    text = formatter.unicodeWrap(context.getString(R.string.modeOneLabel));
                    break;
                case 2:
                    text = formatter.unicodeWrap(context.getString(R.string.modeTwoLabel));
                    break;
                case 4:
                    text = formatter.unicodeWrap(context.getString(R.string.modeFourLabel));
                    break;
                default:
                    break;
            }
            textView.setText(text);
            // selectedMode is fixed at construction, so the highlight changes only with a new
            // adapter; setting it both ways resets a reused row to match its new value.
            itemView.setSelected(mode == selectedMode);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the stored int, which is boxed back to an Integer for the listener.
                clickListener.onItemClick(mode);
            }
        }
    }

}
