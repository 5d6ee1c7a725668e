/*
 * Binds one keyboard extension to the focused edit field of the current activity. The three fields
 * keyboard, keyboardView and editText are set together by show and cleared together by hide. Focus
 * events arrive only after setActivity has hooked the activity's decor view, while hide requests
 * and language clicks come through the listener the constructor registers. Head unit touches and
 * key events go to the keyboard view while it shows, and each visible change asks the screen
 * capturing for a new frame.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;
import com.bosch.myspin.serversdk.KeyboardVisibilityListener;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.List;
import java.util.Locale;

/**
 * The keyboard on the head unit's screen. While an edit field of the activity shown on the head
 * unit has the focus, the registered keyboard of the keyboard language the app's keyboard settings
 * give (the allowed keyboards of the session's status, the first one served by a registered
 * keyboard) writes into it. The keyboard is made in the size the views are drawn in for the head
 * unit, drawn over the activity by the screen capturing and takes the head unit's touches and knob
 * events while it shows. Each change of its visibility goes to the keyboard visibility listeners and
 * out as the broadcast "com.bosch.myspin.intent.event.KEYBOARD_VISIBILITY_CHANGED". The keyboard's
 * hide request and the focus leaving the field hide it; its language button moves to the next
 * allowed keyboard that a registered keyboard serves.
 */
public class SoftwareKeyboardManager implements KeyboardRegister.KeyboardRequestListener,
        ViewTreeObserver.OnGlobalFocusChangeListener {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Keyboard;

    private final Context context;
    private final ScreenCaptureClient screenCapture;
    private final List<KeyboardVisibilityListener> listeners;

    private Activity activity;
    private EditText editText;
    private KeyboardExtension keyboard;
    /**
     * Non-null exactly while a keyboard shows; the dispatch methods and getKeyboardView use it as
     * the visibility test.
     */
    private View keyboardView;
    /** Index of the keyboard language among the allowed keyboards; kept from field to field. */
    private int language;

    /**
     * @param screenCapture the screen capturing that draws the keyboard over the activity
     * @param listeners     the keyboard visibility listeners registered at the server SDK
     */
    public SoftwareKeyboardManager(Context context, ScreenCaptureClient screenCapture,
                                   List<KeyboardVisibilityListener> listeners) {
        this.context = context;
        this.screenCapture = screenCapture;
        this.listeners = listeners;
        // Registering here routes the keyboard's hide requests and language button clicks to
        // onHideRequest and onLanguageButtonClick.
        KeyboardRegister.getInstance().setKeyboardRequestListener(this);
    }

    /**
     * @param resumed the activity now on the screen, null if none; a keyboard still showing hides
     */
    public void setActivity(Activity resumed) {
        // Hiding first releases the keyboard from a field of the old activity before the focus
        // listener moves to the new one.
        hide();
        if (activity != null) {
            // The listener is removed from the old decor view so that later focus changes there no
            // longer show or hide the keyboard.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        }
        activity = resumed;
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        }
    }

    /**
     * @return the keyboard view to draw over the activity, null while no keyboard shows
     */
    public View getKeyboardView() {
        return keyboardView;
    }

    /**
     * @return whether the shown keyboard took the head unit's touch
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = keyboardView;
        if (view == null) {
            return false;
        }
        // The view's own result is ignored, and true is returned whatever the view did with the
        // touch.
        view.dispatchTouchEvent(event);
        // A capture is requested after each event so that the frame shows the keyboard's new
        // state.
        screenCapture.requestCapture();
        return true;
    }

    /**
     * @return whether the shown keyboard handled the head unit's knob or key event
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        View view = keyboardView;
        if (view == null) {
            return false;
        }
        boolean handled = view.dispatchKeyEvent(event);
        screenCapture.requestCapture();
        return handled;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Moving from one EditText to another calls show again, which binds the keyboard to the
        // new field.
        if (newFocus instanceof EditText) {
            show((EditText) newFocus);
        } else {
            hide();
        }
    }

    @Override
    public void onHideRequest() {
        hide();
    }

    @Override
    public void onLanguageButtonClick() {
        if (editText != null) {
            // show takes the first keyboard from this index on that a registered keyboard serves
            language++;
            show(editText);
        }
    }

    /**
     * Shows the keyboard of the keyboard language for the field, while the head unit is connected.
     */
    private void show(EditText field) {
        MySpinServerSdk sdk = MySpinServerSdk.getInstance();
        List<String> allowed = sdk.getAllowedKeyboards();
        // Without a connection or allowed keyboards nothing changes, and a keyboard already shown
        // stays shown.
        if (!sdk.isConnected() || allowed == null || allowed.isEmpty()) {
            return;
        }
        int index = findKeyboard(allowed, language);
        if (index < 0) {
            DeepHmiLog.logInfo(logCategory, "SoftwareKeyboardManager/no keyboard registered for " + allowed);
            return;
        }
        Point size;
        try {
            size = sdk.getScreenSize();
        } catch (SdkException e) {
            DeepHmiLog.logWarning(logCategory, "SoftwareKeyboardManager/no screen size of the head unit", e);
            return;
        }
        // Storing the found index brings language back into 0..size-1. For example, language 3
        // with three allowed keyboards becomes 0 when the first one is served.
        language = index;
        KeyboardExtension extension = registeredKeyboard(allowed.get(index));
        // When the new language is served by a different extension, the old one is hidden and
        // released from the field before the new one takes it.
        if (keyboard != null && keyboard != extension) {
            keyboard.hide();
            keyboard.setEditText(null);
        }
        // the views are drawn for the head unit in its frame size times the capturing's density
        int width = (int) (size.x * screenCapture.getDensity());
        int height = (int) (size.y * screenCapture.getDensity());
        extension.setFocusColor(sdk.getKeyboardFocusColor());
        View view = extension.createKeyboard(activity, width, height);
        // The view is measured and laid out at exactly width by height here, so it already has
        // that size when the screen capturing draws it.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        extension.setEditText(field);
        // The search from the next index wraps back to index itself only when no other allowed
        // keyboard is served. For example, allowed [a, b, c] with only b served and index 1 visits
        // c, a, b and returns 1, so the button is disabled.
        if (findKeyboard(allowed, index + 1) != index) {
            extension.enableLanguageButton();
        } else {
            extension.disableLanguageButton();
        }
        extension.show();
        // This is read before keyboardView is replaced, so switching field or language while shown
        // sends no second visible notification.
        boolean wasVisible = keyboardView != null;
        keyboard = extension;
        keyboardView = view;
        editText = field;
        if (!wasVisible) {
            notifyVisibility(true);
        }
        screenCapture.requestCapture();
    }

    /**
     * Hides the keyboard, if one shows.
     */
    public void hide() {
        // With no keyboard this returns at once, so repeated calls, such as the one in
        // setActivity, notify nothing.
        if (keyboard == null) {
            return;
        }
        keyboard.hide();
        keyboard.setEditText(null);
        keyboard = null;
        keyboardView = null;
        editText = null;
        // State is cleared before notifying, so a listener that calls getKeyboardView gets null.
        notifyVisibility(false);
        screenCapture.requestCapture();
    }

    private void notifyVisibility(boolean visible) {
        for (KeyboardVisibilityListener listener : listeners) {
            listener.onKeyboardVisibilityChanged(visible);
        }
        // setPackage limits the broadcast to receivers in this app's own package.
        context.sendBroadcast(new Intent("com.bosch.myspin.intent.event.KEYBOARD_VISIBILITY_CHANGED")
                .setPackage(context.getPackageName())
                .putExtra("com.bosch.myspin.EXTRA_KEYBOARD_VISIBILITY", visible));
    }

    /**
     * @return the index of the first allowed keyboard from {@code start} on (wrapping around) that a
     * registered keyboard serves, -1 if none
     */
    private static int findKeyboard(List<String> allowed, int start) {
        for (int i = 0; i < allowed.size(); i++) {
            // start may reach or pass the list size after language button clicks, and the modulo
            // wraps it: start 4 with 3 entries begins at index 1.
            int index = (start + i) % allowed.size();
            if (registeredKeyboard(allowed.get(index)) != null) {
                return index;
            }
        }
        return -1;
    }

    /**
     * @param packageName the keyboard's package name, e.g. "com.bosch.myspin.keyboard.pinyin"
     * @return the registered keyboard that serves one of the keyboard's locales, or null
     */
    private static KeyboardExtension registeredKeyboard(String packageName) {
        // Entries with a matching package name are tried in order, and each one's locales in
        // order; the first locale with a registered keyboard wins.
        for (KeyboardLanguages.KeyboardLanguage keyboardLanguage : KeyboardLanguages.getLanguages()) {
            if (keyboardLanguage.getPackageName().equals(packageName)) {
                for (String locale : keyboardLanguage.getLocales()) {
                    KeyboardExtension extension =
                            KeyboardRegister.getInstance().getExternalKeyboard(Locale.forLanguageTag(locale));
                    if (extension != null) {
                        return extension;
                    }
                }
            }
        }
        return null;
    }
}
