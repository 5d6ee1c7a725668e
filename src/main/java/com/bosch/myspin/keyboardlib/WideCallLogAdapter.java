/*
 * Adapts the call log list to wider layouts. Both creation paths return a WideCallLogViewHolder
 * built with a doubled row height, with text and icons scaled by 1.3. The holder recolors the
 * label, adds an end margin to the date view and, after the base bind, tints the call type icon
 * while it is enabled.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

public class WideCallLogAdapter extends CallLogAdapter {
    public WideCallLogAdapter(ItemClickListener<CallLogEntry> scrollAdapter) {
        super(scrollAdapter);
    }

    @Override
    public CallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        return createWideViewHolder(parent, viewType);
    }

    /**
     * Overridden as well as createCallLogViewHolder, so either path yields the wide holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWideViewHolder(parent, viewType);
    }

    public WideCallLogViewHolder createWideViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.call_log_item, parent, false);

        // Modifier 1.3 scales text sizes from their dimension values; for example, a 20 px name
        // becomes 26 px, and rowHeight 100 gives a 200 px row with a 117 px call type icon.
        return new WideCallLogViewHolder(view, 2, 1.3);
    }

    private class WideCallLogViewHolder extends CallLogViewHolder {
        private WideCallLogViewHolder(View itemView, double heightModifier, double textSizeModifier) {
            super(itemView, heightModifier, textSizeModifier);

            labelView.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.callLogLabelWide));

            // set end margin of the number view
            int numberViewMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.callLogNumberMarginEnd);
            ConstraintLayout.LayoutParams numberLayoutParams = (ConstraintLayout.LayoutParams) numberView.getLayoutParams();
            numberLayoutParams.setMarginEnd(numberViewMargin);
            numberView.setLayoutParams(numberLayoutParams);
        }

        @Override
        public void bind(CallLogEntry entry, ItemClickListener scrollAdapter) {
            super.bind(entry, scrollAdapter);
            // Tint and full alpha are applied on top of the icon the base bind just set, and only
            // while the icon is enabled.
            if (callTypeIcon.isEnabled()) {
                int iconColor = ContextCompat.getColor(itemView.getContext(), R.color.callTypeIconTint);
                callTypeIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                callTypeIcon.setAlpha(1f);
            }
        }
    }
}
