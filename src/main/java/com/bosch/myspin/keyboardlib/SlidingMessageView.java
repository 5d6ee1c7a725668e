package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

/**
 * The class describes a reusable sliding message, which is the content that appears sliding from
 * the bottom of the screen.
 */
public class SlidingMessageView {
    private final ViewGroup container;
    private final View rootView;
    /**
     * Created once in the constructor and reused for every show.
     */
    private AlphaAnimation fadeOutAnimation;
    /**
     * Time of the latest show(); used to skip fade-outs scheduled by earlier calls.
     */
    private long startTime;

    /**
     * Constructor.
     * 
     * @param aContext the context of the Activity
     * @param aContainer the container for the message view
     * @param aMessage the message text, which will be shown
     * @param aKeyboardHeight the height of the KeyboardView, will be used as the minimum
     *            height of the message text
     */
    public SlidingMessageView(final Context aContext, final ViewGroup aContainer, final String aMessage,
            final int aKeyboardHeight) {
        container = aContainer;
        final LayoutInflater inflater = LayoutInflater.from(aContext);
        // Inflated without attaching; show() adds the view to the container.
        rootView = inflater.inflate(R.layout.sliding_message, container, false);
        View text_view = rootView.findViewById(R.id.slidingMessageText);
        // The message is at least as tall as the keyboard, so it covers it completely.
        text_view.setMinimumHeight(aKeyboardHeight);
        TextView textBox = (TextView) rootView.findViewById(R.id.slidingMessageText);
        textBox.setText(aMessage);
        createFadeOutAnimation();
    }

    private void createFadeOutAnimation() {
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(400L);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation aAnimation) {
                // not relevant for us
            }

            @Override
            public void onAnimationRepeat(Animation aAnimation) {
                // not relevant for us
            }

            @Override
            public void onAnimationEnd(Animation aAnimation) {
                // Hides and detaches the view so that the next show() can add it again.
                rootView.setVisibility(View.GONE);
                container.removeView(rootView);
            }
        });
    }

    /**
     *  Starts the the sliding message animation.
     */
    public void show() {
        // Removing the view first avoids the exception addView throws for a view that already has
        // a parent; removing a view that isn't a child does nothing.
        container.removeView(rootView);
        container.addView(rootView);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.slidingMessageContainer);
        layout.setGravity(Gravity.BOTTOM);
        // slide message container in from below the bottom of the container
        Animation slide = new TranslateAnimation(0, 0, container.getHeight() + layout.getHeight(), 0);
        slide.setDuration(400L);
        rootView.setVisibility(View.VISIBLE);
        layout.startAnimation(slide);
        startTime = SystemClock.uptimeMillis();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // fade out only if show() was not called again in the meantime
                if (SystemClock.uptimeMillis() >= startTime + 2800L) {
                    layout.startAnimation(fadeOutAnimation);
                }
            }
        }, 2800L);
    }
}
