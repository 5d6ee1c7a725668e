/*
 * Feeds a RecyclerView with call log rows. setEntries stores the list and triggers a full rebind,
 * and getItemCount and getItemId read from that list. Each row is an inflated call_log_item
 * wrapped in a CallLogViewHolder, which sizes its views from ScreenHelper's row height and fills
 * them in bind. onCreateViewHolder and onBindViewHolder only delegate to createCallLogViewHolder
 * and bindCallLogViewHolder, so a subclass can swap the holder type by overriding the create
 * method. A click on a row goes through its holder to the ItemClickListener, carrying that row's
 * entry.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter used to display call log items.
 * <p>
 * Holds the data and construct the corresponding views (using CallLogViewHolder instances)
 */
public class CallLogAdapter extends RecyclerView.Adapter {
    /**
     * Null until setEntries is called; getItemCount reports zero rows for null, so RecyclerView
     * asks for no binds or ids before data exists.
     */
    private ArrayList<CallLogEntry> entries;
    private ItemClickListener scrollAdapter;

    public CallLogAdapter(ItemClickListener<CallLogEntry> scrollAdapter) {
        this.scrollAdapter = scrollAdapter;
        //item ids are taken from the log entries
        this.setHasStableIds(true);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter's create methods only return CallLogViewHolder
        // instances or subclasses of it.
        bindCallLogViewHolder((CallLogViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallLogViewHolder(parent, viewType);
    }

    /**
     * Public so subclasses can override it. Modifiers 1 and 1 make the row exactly one
     * ScreenHelper row high and keep the text at its dimension sizes.
     */
    public CallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.call_log_item, parent, false);
        return new CallLogViewHolder(view, 1, 1);
    }

    @SuppressLint("LongLogTag")
    public void bindCallLogViewHolder(CallLogViewHolder holder, int position) {
        // Rebinding overwrites the holder's entry and listener, so a recycled holder reports
        // clicks for its new position.
        holder.bind(entries.get(position), scrollAdapter);
    }

    @SuppressLint("LongLogTag")
    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    //holds the call log entry data and is responsible for view data
    class CallLogViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Set in bind and read in onClick, so a click before the first bind would pass null.
         */
        private CallLogEntry entry;
        protected ItemClickListener scrollAdapter;
        ImageView iconView;
        ImageView callTypeIcon;
        TextView nameView;
        TextView labelView;
        TextView countView;
        TextView numberView;

        /**
         * Runs once per inflated row. The row height is rowHeight * heightModifier, and both icons
         * scale with rowHeight * textSizeModifier. For example, rowHeight 100 with modifiers 1 and
         * 1 gives a 100 px row, a 90 px call type icon and a 100 px photo.
         */
        CallLogViewHolder(View itemView, double heightModifier, double textSizeModifier) {
            super(itemView);
            //set a generated id on the root view
            itemView.setId(View.generateViewId());

            itemView.setFocusable(true);

            itemView.setOnClickListener(this);

            this.iconView = itemView.findViewById(R.id.callLogIcon);
            this.callTypeIcon = itemView.findViewById(R.id.callTypeIcon);
            this.nameView = itemView.findViewById(R.id.callLogName);
            this.labelView = itemView.findViewById(R.id.callLogLabel);
            this.countView = itemView.findViewById(R.id.callLogCount);
            // numberView holds the callLogDate view, and bind puts the entry's date there.
            this.numberView = itemView.findViewById(R.id.callLogDate);

            float rowHeight = ScreenHelper.getRowHeight();
            itemView.getLayoutParams().height = (int) (rowHeight * heightModifier);

            Context context = itemView.getContext();
            // getDimension returns pixels, so setTextSize below must use COMPLEX_UNIT_PX to avoid
            // scaling the sizes a second time.
            float nameSize = context.getResources().getDimension(R.dimen.callLogNameTextSize);
            float labelSize = context.getResources().getDimension(R.dimen.callLogLabelTextSize);
            nameSize *= (float) textSizeModifier;
            labelSize *= (float) textSizeModifier;
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

            //set call type layout size
            double iconRatio = 0.9;

            // set size for call type icon according to (scaled) row height
            int iconSize = (int) (rowHeight * textSizeModifier * iconRatio);
            callTypeIcon.getLayoutParams().width = iconSize;
            callTypeIcon.getLayoutParams().height = iconSize;

            // set size for photo icon according to (scaled) row height
            int photoSize = (int) (rowHeight * textSizeModifier);
            // The cast requires the photo view's parent in call_log_item to be a ConstraintLayout;
            // any other parent throws ClassCastException.
            ConstraintLayout.LayoutParams photoLayoutParams = (ConstraintLayout.LayoutParams) this.iconView.getLayoutParams();
            photoLayoutParams.height = photoSize;
            photoLayoutParams.width = photoSize;
            // Min and max sizes pin the image view to the square regardless of the drawable's own
            // size.
            this.iconView.setMinimumWidth(photoSize);
            this.iconView.setMinimumHeight(photoSize);
            this.iconView.setMaxWidth(photoSize);
            this.iconView.setMaxHeight(photoSize);
            this.iconView.setLayoutParams(photoLayoutParams);
        }

        @SuppressLint("SetTextI18n")
        public void bind(CallLogEntry entry, ItemClickListener scrollAdapter) {
            this.scrollAdapter = scrollAdapter;
            this.entry = entry;



            int icon_dimen;
            switch (entry.getCallType()) {
                // 2 and 3 are the values of CallLog.Calls.OUTGOING_TYPE and MISSED_TYPE, as
                // CallLogEntry.toString reads them. Every other type, including unknown ones, gets
                // the incoming icon.
                case 2:
                    icon_dimen = R.drawable.call_outgoing;
                    break;
                case 3:
                    icon_dimen = R.drawable.call_missed;
                    break;
                default:
                    icon_dimen = R.drawable.call_incoming;
                    break;
            }
            this.callTypeIcon.setImageResource(icon_dimen);

            String nameStr = entry.getContactName();
            if (nameStr == null) {
                //use number if there is no name
                nameStr = entry.getNumber();
            }
            this.nameView.setText(nameStr);

            String labelStr = entry.getContactLabel();
            // GONE rather than INVISIBLE, so a missing label takes no space.
            if (labelStr != null) {
                this.labelView.setVisibility(View.VISIBLE);
                this.labelView.setText(labelStr);
            } else {
                this.labelView.setVisibility(View.GONE);
            }

            int count = entry.getCount();
            // The text is always set but only shown for merged entries. For example, count 3 shows
            // "(3)", while count 1 hides the view.
            this.countView.setText("(" + count + ")");
            this.countView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

            this.numberView.setText(entry.getDate());

        }

        @Override
        public void onClick(View view) {
            // Forwards the entry bound last; the listener decides what the click does.
            scrollAdapter.onItemClick(entry);
        }
    }

    @Override
    public long getItemId(int position) {
        // Consistent across data changes because CallLogEntry derives the stable id only from its
        // id field.
        return entries.get(position).getStableId();
    }


    public void setEntries(ArrayList<CallLogEntry> entries) {
        // The list is stored by reference, not copied; notifyDataSetChanged rebinds every visible
        // row against it.
        this.entries = entries;
        this.notifyDataSetChanged();
    }
}
