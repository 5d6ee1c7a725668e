package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.support.v4.text.BidiFormatter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;
import com.bosch.myspin.connectedcommon.scroll.adapter.DataAdapter;

/**
 * The DialogFactory class is responsible for creating the different kinds
 * of FocusAwareDialogs supported by the application.
 *
 */
public class DialogFactory {

    /**
     * Create a Dialog with a single Button inside.
     *
     * @param context The Context the Dialog is running in
     * @param theme The theme to style the Dialogs window with
     * @return a builder to create the dialog
     */
    public static MessageDialogBuilder createOneButtonDialog(Context context, int theme) {
        // Builds the one-button layout; index 0 must be set with setButton before createDialog.
        return new MessageDialogBuilder(context, theme, 1);
    }

    /**
     * Create a Dialog with two Buttons inside.
     *
     * @param context The Context the Dialog is running in
     * @param theme The theme to style the Dialogs window with
     * @return a builder to create the dialog
     */
    public static MessageDialogBuilder createTwoButtonDialog(Context context, int theme) {
        // Builds the two-button layout; indexes 0 and 1 must both be set before createDialog.
        return new MessageDialogBuilder(context, theme, 2);
    }

    /**
     * Create a Dialog with a message text
     * Dialog supports only a single button
     *
     * @param context The Context the Dialog is running in
     * @param theme The theme to style the Dialogs window with
     * @return a builder to create the dialog
     */
    public static ExtendedMessageDialogBuilder createExtendedMessageDialog(Context context, int theme) {
        // Always one button, at index 0, below the message and subtitle.
        return new ExtendedMessageDialogBuilder(context, theme);
    }

    /**
     * Create a Dialog with a list with a single button inside
     * Dialog supports only one button
     *
     * @param context The Context the Dialog is running in
     * @param theme The theme to style the Dialogs window with
     * @return a builder to create the dialog
     */
    public static ListDialogBuilder createListDialog(Context context, int theme) {
        // Always one button, at index 0, below the list; setAdapter must be called before
        // createDialog.
        return new ListDialogBuilder(context, theme);
    }

    /**
     * Listener to receive the onClick() Event of a Dialog Button
     *
     */
    public interface ButtonClickListener {
        /**
         * This method will be called when the user presses a button inside
         * the dialog. To determine which Button was pressed, it provides the
         * related button index passed to the ButtonDialogBuilder when setting
         * up the button.
         *
         * @param dialog The Dialog the events are related to
         * @param which the button index of the pressed button
         */
        void onClick(FocusAwareDialog dialog, int which);
    }

    //CHECKSTYLE.OFF: VisibilityModifierCheck
    /**
     * Button Configuration class to store information on the button
     * passed in during the creation
     *
     */
    private static class ButtonConfig {
        private CharSequence text;
        private Integer color;
        private ButtonClickListener listener;
        private boolean focused;

        /**
         * A null color keeps the layout's default text color. The listener must be non-null
         * because the click handler calls it.
         */
        private ButtonConfig(CharSequence text, Integer color, ButtonClickListener listener, boolean focused) {
            this.text = text;
            this.color = color;
            this.listener = listener;
            this.focused = focused;
        }

        private CharSequence getText() {
            return text;
        }

        private Integer getColor() {
            return color;
        }

        private ButtonClickListener getListener() {
            return listener;
        }

        private boolean isFocused() {
            return focused;
        }
    }
    //CHECKSTYLE.ON

    /**
     * Builder to create a Base Dialog holding Buttons
     *
     */
    public static class ButtonDialogBuilder extends BaseDialogBuilder {

        TextView titleView;

        View divider;

        RelativeLayout buttonContainer;

        private ButtonConfig[] buttons;

        private ButtonDialogBuilder(Context context, int theme, int buttonCount) throws IllegalArgumentException {
            super(context, theme);
            this.buttons = new ButtonConfig[buttonCount];

            // The constructor accepts 0 to 2 buttons, but createDialog rejects 0, so only 1 or 2
            // produce a dialog.
            if (buttonCount<0 || buttonCount>2) {
                throw new IllegalArgumentException("Invalid number of buttons:"+buttonCount+
                        " - Dialog supports only between 0 and 2 Buttons");
            }
        }

        /**
         * Set the button at the given index
         *
         * @param index Index to set the Button to
         * @param text Text to set to the Button
         * @param listener ButtonClickListener to receive the OnClick call
         * @return the ButtonDialogBuilder instance
         * @throws IllegalArgumentException if the index is out of range
         */
        public ButtonDialogBuilder setButton(int index,
                                             CharSequence text,
                                             ButtonClickListener listener,
                                             boolean focused) throws IllegalArgumentException {
            return setButton(index, text, null, listener, focused);
        }

        /**
         * Set the button at the given index
         *
         * @param index Index to set the Button to
         * @param text Text to set to the Button
         * @param color User defined color for the button
         * @param listener ButtonClickListener to receive the OnClick call
         * @param focused sets focus to this button
         * @return the ButtonDialogBuilder instance
         * @throws IllegalArgumentException if the index is out of range
         */
        public ButtonDialogBuilder setButton(int index,
                                             CharSequence text,
                                             Integer color,
                                             ButtonClickListener listener,
                                             boolean focused) throws IllegalArgumentException {
            // Valid indexes are 0 to buttonCount-1. Setting the same index again replaces the
            // earlier config.
            if (index<0 || index>=buttons.length) {
                throw new IllegalArgumentException("Invalid Button Index:"+index+
                        " - Dialog supports "+buttons.length+" Buttons");
            }

            buttons[index] = new ButtonConfig(text, color, listener, focused);
            return this;
        }

        /**
         * Heights are whole multiples of the row height: title bar 4 rows, button container at
         * least 3 rows, title and divider 1 row each. For example, rowHeight 48.5 gives a 194 px
         * title bar and a 145 px minimum button container.
         */
        private void buildTwoButtonLayout(final FocusAwareDialog dialog) {
            BidiFormatter formatter = BidiFormatter.getInstance();
            // The content view must be set before the findViewById calls below, which search it.
            dialog.setContentView(R.layout.two_button_dialog);

            float rowHeight = ScreenHelper.getRowHeight();
            View titleBar = dialog.findViewById(R.id.titleBar);
            titleBar.getLayoutParams().height = (int) (4 * rowHeight);
            // The dialog keeps this reference so that getTitleBar can return it.
            dialog.setTitleBar(titleBar);

            buttonContainer = (RelativeLayout) dialog.findViewById(R.id.buttonContainer);
            buttonContainer.setMinimumHeight((int) (3 * rowHeight));

            titleView = (TextView) dialog.findViewById(R.id.title);
            titleView.getLayoutParams().height = (int) (rowHeight);

            divider = dialog.findViewById(R.id.divider);
            divider.getLayoutParams().height = (int) (rowHeight);

            // Currently, we support even support only two Buttons
            final ButtonConfig positive = buttons[0];
            // Index 0 is the first button and index 1 the second; these indexes are passed back as
            // `which`.
            final ButtonConfig negative = buttons[1];

            // Missing buttons are only detected here, at createDialog time, not in setButton.
            if (positive == null || negative == null) { // little validity check
                throw new IllegalArgumentException("No enough buttons are set. " + "Expected: " + buttons.length + " Buttons");
            }

            final Button positiveButton = (Button) dialog.findViewById(R.id.firstButton);
            final Button negativeButton = (Button) dialog.findViewById(R.id.secondButton);
            // One listener serves both buttons; the identity of the clicked view selects which
            // config's listener runs.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v == positiveButton) {
                        positive.getListener().onClick(dialog, 0);
                    } else if (v == negativeButton) {
                        negative.getListener().onClick(dialog, 1);
                    }
                }
            };

            positiveButton.setText(formatter.unicodeWrap(positive.getText()));
            positiveButton.setOnClickListener(clickListener);
            negativeButton.setText(formatter.unicodeWrap(negative.getText()));
            negativeButton.setOnClickListener(clickListener);

            // If both buttons are flagged, the first wins. If neither is flagged, no initial focus
            // view is set.
            if (positive.isFocused()) {
                dialog.setInitialFocusView(positiveButton);
            } else if (negative.isFocused()) {
                dialog.setInitialFocusView(negativeButton);
            }

            if (positive.getColor() != null) {
                positiveButton.setTextColor(positive.getColor());
            }

            if (negative.getColor() != null) {
                negativeButton.setTextColor(negative.getColor());
            }

            // Set focus forward reference up / down
            positiveButton.setNextFocusForwardId(negativeButton.getId());

            // Set focus references left / right depending on layout-direction
            if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // In RTL, left and right are mirrored: the first button is reached by moving right
                // from the second.
                negativeButton.setNextFocusRightId(positiveButton.getId());
                positiveButton.setNextFocusLeftId(negativeButton.getId());
            } else {
                positiveButton.setNextFocusRightId(negativeButton.getId());
                negativeButton.setNextFocusLeftId(positiveButton.getId());
            }
        }

        /**
         * Same as the two-button layout except the title bar is 5 rows instead of 4.
         */
        private void buildOneButtonLayout(final FocusAwareDialog dialog) {
            BidiFormatter formatter = BidiFormatter.getInstance();
            dialog.setContentView(R.layout.one_button_dialog);

            // Setup the heights for titleBar, messageArea and buttonArea
            float rowHeight = ScreenHelper.getRowHeight();
            View titleBar = dialog.findViewById(R.id.titleBar);
            titleBar.getLayoutParams().height = (int) (5 * rowHeight);
            dialog.setTitleBar(titleBar);

            buttonContainer = (RelativeLayout) dialog.findViewById(R.id.buttonContainer);
            buttonContainer.setMinimumHeight((int) (3 * rowHeight));

            titleView = (TextView) dialog.findViewById(R.id.title);
            titleView.getLayoutParams().height = (int) (rowHeight);

            divider = dialog.findViewById(R.id.divider);
            divider.getLayoutParams().height = (int) (rowHeight);

            // Currently, we support only one Button
            final ButtonConfig config = buttons[0];
            if (config == null) { // little validity check
                throw new IllegalArgumentException("No enough buttons are set. " + "Expected: " + buttons.length + " Buttons");
            }

            Button button = (Button) dialog.findViewById(R.id.firstButton);
            button.setText(formatter.unicodeWrap(config.getText()));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The single button always reports index 0.
                    config.getListener().onClick(dialog, 0);
                }
            });

            if (config.getColor() != null) {
                button.setTextColor(config.getColor());
            }

            if (config.isFocused()) {
                dialog.setInitialFocusView(button);
            }
        }

        @Override
        public FocusAwareDialog createDialog() {
            // The base dialog is created first; the layout is then chosen from the button count
            // fixed in the constructor.
            FocusAwareDialog dialog = super.createDialog();

            if (buttons.length == 2) { // Configure Layout for 2 Buttons
                buildTwoButtonLayout(dialog);
            } else if (buttons.length == 1) { // Configure Layout for 1 Button
                buildOneButtonLayout(dialog);
            } else { // Configure Layout for no Buttons
                throw new IllegalArgumentException("Invalid number of buttons " + buttons.length +
                        " ButtonDialogBuilder only supports 1-2 Buttons currently");
            }

            return dialog;
        }
    }

    /**
     * Dialog with a SrollableRecyclerView list inside
     *
     */
    public static class ListDialogBuilder extends ButtonDialogBuilder {

        private String title;

        private DataAdapter adapter;

        /**
         * -1 means no selected item; the list is not scrolled in that case.
         */
        private int selectedIndex = -1;

        private ListDialogBuilder(Context context, int theme) {
            super(context, theme, 1);
        }

        /**
         * Sets the DataAdapter for the SrollableRecyclerView inside the Dialog
         *
         * @param adapter DataAdapter inside of the ScrollableRecyclerView
         * @return a builder to create the dialog
         */
        public ListDialogBuilder setAdapter(DataAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Sets index of the selected item in the list
         *
         * @param selectedIndex The item index
         * @return a builder to create the dialog
         */
        public ListDialogBuilder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Sets the title of the dialog
         *
         * @param title The title string
         * @return a builder to create the dialog
         */
        public ListDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public FocusAwareDialog createDialog() {
            // super.createDialog has already built the one-button layout, so titleView, divider
            // and the content stub exist.
            FocusAwareDialog dialog = super.createDialog();

            ViewStub stub = (ViewStub) dialog.findViewById(R.id.contentStub);
            stub.setLayoutResource(R.layout.list_dialog_content);
            // inflate() replaces the stub in the hierarchy. The list views below can only be found
            // after this call.
            stub.inflate();

            float rowHeight = ScreenHelper.getRowHeight();

            if (this.titleView != null) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(this.title);
            }

            final View content = dialog.findViewById(R.id.listContainer);
            MySpinScrollableRecyclerView srecyclerView = (MySpinScrollableRecyclerView) dialog.findViewById(R.id.listView);
            ScrollBar scrollBar = (ScrollBar) dialog.findViewById(R.id.listScrollBar);

            srecyclerView.setAdapter(adapter);
            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.context);
            srecyclerView.setLayoutManager(layoutManager);
            scrollBar.setScrollable(srecyclerView);

            // The list is scrolled so that the selected item is shown.
            if (this.selectedIndex!=-1) {
                layoutManager.scrollToPosition(this.selectedIndex);
            }

            RelativeLayout.LayoutParams recyclerLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            if (this.titleView!=null) {
                recyclerLayoutParams.addRule(RelativeLayout.BELOW, this.titleView.getId());
            }

            // Three rows are reserved for the other parts of the dialog. The list is as tall as
            // its items, capped at rowCount-3 rows, and beyond that it scrolls. The branches round
            // differently: with rowHeight 48.5, 4 items give (int)(48.5*4) = 194, while a cap of 7
            // gives 48*7 = 336.
            final int availableRowCount = ScreenHelper.getRowCount() - 3;
            if (adapter.getItemCount() < availableRowCount) {
                recyclerLayoutParams.height = (int) (rowHeight * adapter.getItemCount());
            } else {
                recyclerLayoutParams.height = ((int) rowHeight * availableRowCount);
            }
            content.setLayoutParams(recyclerLayoutParams);

            // The divider is re-anchored below the list instead of below the title.
            RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) this.divider.getLayoutParams();
            dividerLayoutParams.addRule(RelativeLayout.BELOW, content.getId());
            this.divider.setLayoutParams(dividerLayoutParams);

            View buttonLeft = dialog.findViewById(R.id.firstButton);

            //Set NextFocus Forward from List Up / Down to buttonLeft
            srecyclerView.setNextFocusForwardId(buttonLeft.getId());
            // Up from the list targets the list itself, so up presses stay inside it. Down and
            // forward lead to the button.
            srecyclerView.setNextFocusUpId(srecyclerView.getId());
            srecyclerView.setNextFocusDownId(buttonLeft.getId());
            buttonLeft.setNextFocusUpId(srecyclerView.getId());

            // Set focus references left / right depending on layout-direction
            boolean isLayoutDirectionRTL = context.getResources().getConfiguration().getLayoutDirection()
                            == View.LAYOUT_DIRECTION_RTL;
            // In RTL, right from the button reaches the list, and right from the list stays on it.
            // LTR mirrors this with left.
            if (isLayoutDirectionRTL) {
                buttonLeft.setNextFocusRightId(srecyclerView.getId());
                srecyclerView.setNextFocusLeftId(buttonLeft.getId());
                srecyclerView.setNextFocusRightId(srecyclerView.getId());
            } else {
                buttonLeft.setNextFocusLeftId(srecyclerView.getId());
                srecyclerView.setNextFocusRightId(buttonLeft.getId());
                srecyclerView.setNextFocusLeftId(srecyclerView.getId());
            }

            // The list always gets initial focus, replacing any button marked focused by the base
            // layout.
            dialog.setInitialFocusView(srecyclerView);
            return dialog;
        }
    }

    /**
     * Dialog with one text area
     *
     */
    public static class ExtendedMessageDialogBuilder extends MessageDialogBuilder {

        ExtendedMessageDialogBuilder(Context context, int theme) {
            super(context, theme, 1);
        }

        @Override
        public FocusAwareDialog createDialog() {
            // super.createDialog has built the one-button layout with message content, so
            // messageView, buttonContainer and divider are set.
            FocusAwareDialog dialog = super.createDialog();

            // Inflating with the parent but without attaching yields RelativeLayout.LayoutParams,
            // which the cast below relies on.
            View subTitle = LayoutInflater.from(context).inflate(R.layout.dialog_subtitle, buttonContainer, false);
            buttonContainer.addView(subTitle);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subTitle.getLayoutParams();

            //Set subtitle height to default row height
            params.height = (int) (ScreenHelper.getRowHeight());

            //place subtitle below message
            params.addRule(RelativeLayout.BELOW, messageView.getId());
            subTitle.setLayoutParams(params);

            //scale padding to rowheight size equals 1/2 rowheight
            int messagePadding = (int) (ScreenHelper.getRowHeight() / new Float(2));
            // With rowHeight 48, the message padding is 24 and the bottom padding of the message
            // and subtitle is 12.
            int buttonContainerPadding = (int) (ScreenHelper.getRowHeight() / new Float(4));
            // This overrides the even padding set by MessageDialogBuilder.
            messageView.setPadding(messagePadding, messagePadding, messagePadding, buttonContainerPadding);
            subTitle.setPadding(0, 0, 0, buttonContainerPadding);

            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) this.divider.getLayoutParams();
            // The divider moves from below the message to below the subtitle; a new BELOW rule
            // replaces the earlier anchor.
            dividerParams.addRule(RelativeLayout.BELOW, subTitle.getId());
            this.divider.setLayoutParams(dividerParams);

            return dialog;
        }
    }

    /**
     * Dialog with one text area
     *
     */
    public static class MessageDialogBuilder extends ButtonDialogBuilder {

        TextView messageView;
        private CharSequence message;

        private MessageDialogBuilder(Context context, int theme, int buttonCount) {
            super(context, theme, buttonCount);
        }

        /**
         * Sets the message text
         *
         * @param message The message text
         * @return a builder to create the dialog
         */
        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public FocusAwareDialog createDialog() {
            FocusAwareDialog dialog = super.createDialog();

            // The content stub exists in both the one- and two-button layouts, so message content
            // works with either.
            ViewStub stub = (ViewStub) dialog.findViewById(R.id.contentStub);
            stub.setLayoutResource(R.layout.message_dialog_content);
            stub.inflate();

            messageView = (TextView) dialog.findViewById(R.id.message);
            // With rowHeight 48, the padding is 24 on all sides and the minimum height is 96.
            int defaultPadding = (int) (ScreenHelper.getRowHeight() / new Float(2));
            messageView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            messageView.setMinimumHeight((int) (ScreenHelper.getRowHeight() * 2));
            // The message is run through the same formatter as the button texts.
            messageView.setText(BidiFormatter.getInstance().unicodeWrap(this.message));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.divider.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, messageView.getId());
            divider.setLayoutParams(layoutParams);

            return dialog;
        }
    }

    private static class BaseDialogBuilder {
        protected Context context;
        private int theme;

        BaseDialogBuilder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public FocusAwareDialog createDialog() throws IllegalArgumentException {
            FocusAwareDialog dialog = new FocusAwareDialog(context, theme);
            // Window features must be requested before setContentView, which the subclass builders
            // call after this returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be closed with the back key.
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
