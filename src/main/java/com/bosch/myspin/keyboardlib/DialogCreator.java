package com.bosch.myspin.keyboardlib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import java.util.Locale;

/**
 * Helper Class for creating a dialog. It contains all/needed elements defined here
 */
public final class DialogCreator extends Dialog implements MySpinServerSdk.ConnectionStateListener {
    /** The Buttons into the dialog */
    private final Button positiveButton;
    /**
     * Both buttons start hidden and become visible only through one of the listener setters.
     */
    private final Button negativeButton;
    /** The context of the application */
    private final Context context;
    /** The Textviews */
    private final TextView messageView;
    private final TextView titleView;
    /** Default locale at creation time */
    private final Locale locale = Locale.getDefault();

    private DialogCreator(final Context aContext, final boolean cancelable) {
        super(aContext);
        context = aContext;
        // Set standard dialog settings
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView must come after requestFeature, because window features can't be
        // requested once content has been set.
        setContentView(R.layout.dialog);
        setCancelable(cancelable);
        messageView = (TextView) findViewById(R.id.dialogMessage);
        titleView = (TextView) findViewById(R.id.dialogTitle);
        positiveButton = (Button) findViewById(R.id.dialogPositiveButton);
        positiveButton.setVisibility(View.GONE);
        negativeButton = (Button) findViewById(R.id.dialogNegativeButton);
        negativeButton.setVisibility(View.GONE);
    }

    /**
     * Constructor for the creation of the dialog with 2 buttons. One with a positive text and another one with a
     * negative text on it. The message and title of the dialog will be resolved using the resources of the application
     * context.
     *
     * @param aContext              The context of the application
     * @param aTitleId              The locale string id of the title of the dialog
     * @param aMessageId            The locale string id of the message for the dialog
     * @param aPositiveButtonTextId The locale string id of the positive button text on the right side of the dialog
     * @param aNegativeButtonTextId The locale string id of the negative button text on the left side of the dialog
     */
    public DialogCreator(final Context aContext, final boolean cancelable, final int aTitleId, final int aMessageId,
                         final int aPositiveButtonTextId, final int aNegativeButtonTextId) {
        // A resource id of 0 results in empty text, as handled by getLocalizedString.
        this(aContext, cancelable);
        // Set displayed texts
        messageView.setText(getLocalizedString(aMessageId));
        titleView.setText(getLocalizedString(aTitleId));
        // The texts are set here, but the buttons stay hidden until a listener is attached.
        positiveButton.setText(getLocalizedString(aPositiveButtonTextId));
        negativeButton.setText(getLocalizedString(aNegativeButtonTextId));
    }

    /**
     * Constructor for the creation of the dialog without buttons. The message and title of the dialog will be resolved
     * using the resources of the application context.
     *
     * @param aContext   The context of the application
     * @param aTitleId   The locale string id of the title of the dialog
     * @param aMessageId The locale string id of the message for the dialog
     */
    public DialogCreator(final Context aContext, final boolean cancelable, final int aTitleId, final int aMessageId) {
        this(aContext, cancelable);
        // Set displayed texts
        messageView.setText(getLocalizedString(aMessageId));
        titleView.setText(getLocalizedString(aTitleId));
    }

    /**
     * Constructor for the creation of the dialog without buttons. The message and title will directly used as given.
     *
     * @param aContext  The context of the application
     * @param aMessage  The message for the dialog
     * @param aDialogId The title of the dialog
     */
    public DialogCreator(final Context aContext, final boolean cancelable,
                         final String aMessage, final String aDialogId) {
        // aDialogId is shown as the title text as given, without resolving it.
        this(aContext, cancelable);
        messageView.setText(aMessage);
        // Set displayed texts
        titleView.setText(aDialogId);
    }

    /**
     * Override the listener of the dialog for positive and negative button.
     *
     * @param aPositiveListener The listener for the positive button
     * @param aNegativeListener The listener for the negative button
     */
    public void setButtonListeners(final View.OnClickListener aPositiveListener,
                                   final View.OnClickListener aNegativeListener) {
        // A null listener leaves that button unchanged and possibly hidden. Every listener setter
        // ends by showing the dialog.
        if (aPositiveListener != null) {
            Button posButton = (Button) findViewById(R.id.dialogPositiveButton);
            posButton.setOnClickListener(aPositiveListener);
            posButton.setVisibility(View.VISIBLE);
        }
        if (aNegativeListener != null) {
            Button negButton = (Button) findViewById(R.id.dialogNegativeButton);
            negButton.setOnClickListener(aNegativeListener);
            negButton.setVisibility(View.VISIBLE);
        }
        show();
    }

    /**
     * Method for showing the Dialog defined here. This will be implicitly called by the others to show a dialog
     * object.
     */
    @Override
    public void show() {
        // observe connection state
        MySpinServerSdk.getInstance().registerConnectionStateListener(this);
        // The listener registered above stays active until onStop, which runs when the dialog is
        // dismissed.
        super.show();
    }

    /**
     * Unregisters on dismiss, so a closed dialog no longer reacts to connection changes.
     */
    @Override
    protected void onStop() {
        // unobserve connection state
        MySpinServerSdk.getInstance().unregisterConnectionStateListener(this);
        super.onStop();
    }

    /**
     * Override the onclick listener of the positive button defined in this dialog class
     *
     * @param aListener The listener to handle the positive click of the dialog
     */
    public void setPositiveListener(final View.OnClickListener aListener) {
        // A null listener leaves the positive button untouched.
        if (aListener != null) {
            Button posButton = (Button) findViewById(R.id.dialogPositiveButton);
            posButton.setOnClickListener(aListener);
            posButton.setVisibility(View.VISIBLE);
        }
        // The negative button always just dismisses, replacing any listener set earlier.
        Button negButton = (Button) findViewById(R.id.dialogNegativeButton);
        negButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View aDialog) {
                dismiss();
            }
        });
        negButton.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Override the onclick listener of the negative button defined in this dialog class
     *
     * @param aListener The listener to handle the negative click of the dialog
     */
    public void setNegativeListener(final View.OnClickListener aListener) {
        // A null listener leaves the negative button untouched.
        if (aListener != null) {
            Button negButton = (Button) findViewById(R.id.dialogNegativeButton);
            negButton.setOnClickListener(aListener);
            negButton.setVisibility(View.VISIBLE);
        }
        // The positive button always just dismisses, replacing any listener set earlier.
        Button posButton = (Button) findViewById(R.id.dialogPositiveButton);
        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View aDialog) {
                dismiss();
            }
        });
        posButton.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Override the onclick listener of the positive button defined in this dialog class and overwrite the text of the
     * button with "OK".
     *
     * @param aListener The listener to handle the positive click of the dialog
     */
    public void setOkListener(final View.OnClickListener aListener) {
        // Null shows only the positive button as a plain dismiss button; its text is not replaced
        // with OK in this case.
        if (aListener == null) {
            setNegativeListener(null);
        } else {
            Button okButton = (Button) findViewById(R.id.dialogPositiveButton);
            okButton.setOnClickListener(aListener);
            okButton.setText(R.string.ok);
            okButton.setVisibility(View.VISIBLE);
            show();
        }
    }

    /**
     * Method for showing the Dialog defined here. It shows a button that dismisses the dialog.
     */
    public void showDefault() {
        // Results in a single visible positive button that dismisses the dialog.
        setOkListener(null);
    }

    /**
     * Method for parsing a given integer value to a corresponding locale string.
     *
     * @param aLocaleStringId the string resource id, 0 for an empty string
     * @return The locale string
     */
    private String getLocalizedString(final int aLocaleStringId) {
        // Returns "" for id 0 and for a missing resource; a missing resource is also logged.
        String localeString = "";
        try {
            if (aLocaleStringId == 0) {
                localeString = "";
            } else {
                localeString = context.getResources().getString(aLocaleStringId);
            }
        } catch (Resources.NotFoundException e) {
            Log.e("mySpin:DialogCreator", "The given resource (" + aLocaleStringId + ") was not found!", e);
        }
        return localeString;
    }

    /**
     * Only a true state dismisses the dialog; false is ignored.
     */
    @Override
    public void onConnectionStateChanged(final boolean aState) {
        if (aState) {
            // Posted to the main looper so that dismiss runs on the UI thread, whichever thread
            // delivers the callback.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * Returns the default locale captured when this dialog was created, not the current default.
     */
    public Locale getLocale() {
        return locale;
    }
}
