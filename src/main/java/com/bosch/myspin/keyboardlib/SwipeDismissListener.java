/*
 * Lets a view be dismissed by dragging or flinging it upward. The gesture detector turns an upward
 * drag into the content's scroll offset and fades the backdrop to match. On release, onTouch
 * dismisses if the drag passed half of dismissDistance and otherwise springs the content back,
 * while a fast upward fling dismisses at once.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDismissListener implements View.OnTouchListener {
    interface DismissCallback {
        void onDismiss();
    }

    private final int dismissDistance;
    private final DismissCallback callback;
    private final View content;
    private final View backdrop;
    private final GestureDetector gestureDetector;

    SwipeDismissListener(Context context, View content, View backdrop, DismissCallback callback, int dismissDistance) {
        this.content = content;
        this.backdrop = backdrop;
        this.callback = callback;
        this.dismissDistance = dismissDistance;

        GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Marks a new touch so that a running spring-back cancels itself, and keeps the
                // down event for it to replay.
                SwipeDismissListener.this.touching = true;
                SwipeDismissListener.this.lastEvent = e;

                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Positive when the finger has moved up from where it went down; downward drags
                // are clamped to zero scroll.
                float delta = e1.getRawY() - e2.getRawY();

                SwipeDismissListener.this.content.setScrollY((int) Math.max(delta, 0));
                SwipeDismissListener.this.updateAlpha(SwipeDismissListener.this.content.getScrollY());
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float delta = Math.min(0, e2.getRawY() - e1.getRawY());
                float absV = Math.abs(velocityY);

                // A fling counts only when it goes up, exceeds 3000 in absolute velocity and
                // covers more than a fifth of dismissDistance; with dismissDistance 500 the finger
                // must travel over 100 pixels.
                boolean isfling =  delta < 0 && absV > 3000 && Math.abs(delta) > (SwipeDismissListener.this.dismissDistance * 0.2);

                if (isfling) {
                    // Never starts slower than the 4000 used when a drag is released.
                    SwipeDismissListener.this.animateDismiss(Math.max(absV, 4000));
                    return true;
                }

                return false;
            }
        };

        gestureDetector = new GestureDetector(context, listener);
    }

    private boolean touching = false;
    private MotionEvent lastEvent = null;

    @Override
    public boolean onTouch(View view, MotionEvent rawEvent) {
        boolean result = gestureDetector.onTouchEvent(rawEvent);

        // Only events the detector did not consume get here; an up that completed a qualifying
        // fling returned true and is already dismissing.
        if (!result) {
            if (rawEvent.getAction() == MotionEvent.ACTION_CANCEL || rawEvent.getAction() == MotionEvent.ACTION_UP) {
                if (Math.abs(content.getScrollY()) > (dismissDistance * 0.5)) {
                    animateDismiss(4000);
                } else {
                    this.animateBack();
                }
            }
        }

        // Always returns false, so the view's own touch handling runs as well.
        return false;
    }

    private void animateDismiss(float velocityY) {
        // Detaching the listener ignores further touches once dismissal has begun.
        content.setOnTouchListener(null);
        FrictionScroller anim = new FrictionScroller(content, AnimationBase.SCROLL_Y)
                .setStartVelocity(velocityY)
                .setUpperBound(dismissDistance)
                .setFriction(0.0001f)
                .addEndListener(new AnimationBase.EndListener() {
                    @Override
                    public void onEnd(AnimationBase animation, boolean isCancelled, float value, float velocity) {
                        // Calls onDismiss whether the animation ended or was cancelled.
                        SwipeDismissListener.this.callback.onDismiss();
                    }
                });
        anim.start();
    }

    private void animateBack() {
        touching = false;

        SpringAnimation anim = new SpringAnimation(content, AnimationBase.SCROLL_Y, 0)
                .setStartValue(content.getScrollY())
                .setSpring(new DebugFlags(0.0f))
                .addUpdateListener(new AnimationBase.UpdateListener() {
                    @Override
                    public void onUpdate(AnimationBase animation, float value, float velocity) {
                        // A new touch during the spring-back stops the animation, snaps the
                        // content to 0 and replays the stored down event to the content view.
                        if (SwipeDismissListener.this.touching) {
                            animation.cancel();
                            SwipeDismissListener.this.content.setScrollY(0);
                            if (null != lastEvent) {
                                SwipeDismissListener.this.content.onTouchEvent(lastEvent);
                            }
                        }
                    }
                });

        anim.getSpring().setDampingRatio(1f);
        anim.getSpring().setStiffness(200f);

        anim.start();
    }

    private void updateAlpha(int height) {
        // Fades linearly from 1.3 at zero scroll to 0 at dismissDistance; with dismissDistance 400
        // a scroll of 200 gives 0.65, and negative results are clamped to 0.
        float alpha = 1.3f - (float) height / this.dismissDistance * 1.3f;

        this.backdrop.setAlpha(Math.max(alpha, 0));
    }

}
