package com.bosch.myspin.virtualapps.common.search;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bosch.myspin.keyboardlib.ScreenHelper;

@Keep
public class SearchEditText extends AppCompatEditText {

  private boolean focusGated;
  private View.OnTouchListener touchListener;
  private View targetView;

  public SearchEditText(Context context) {
    super(context);
    initTextStyle();
  }

  public SearchEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTextStyle();
  }

  public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTextStyle();
  }

  private void initTextStyle() {
    // The current pixel size is rescaled once at construction.
    setTextSizeScaled(getTextSize(), TypedValue.COMPLEX_UNIT_PX);
    setIncludeFontPadding(false);
  }

  @Override
  public void setTextSize(float size) {
    // Unlike the platform default, a unit-less size is treated as pixels here.
    setTextSizeScaled(size, TypedValue.COMPLEX_UNIT_PX);
  }
  @Override
  public void setTextSize(int unit, float size) {
    setTextSizeScaled(size, unit);
  }


  /**
   * Every size set on this view is scaled by 6 / row count. For example, 18 at 9 rows becomes 12,
   * and at 6 rows it stays unchanged. Passing getTextSize() back in would scale it again.
   */
  private void setTextSizeScaled(float size, int unit) {
    float refSize = 6F;
    float scaledSize = size * refSize / ScreenHelper.getRowCount();
    super.setTextSize(unit, scaledSize);
  }

  // key downs of the key codes 1002 and 1000 are always consumed
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    return super.dispatchKeyEvent(event) ||
        ((event.getKeyCode() == 1002 || event.getKeyCode() == 1000)
            && event.getAction() == KeyEvent.ACTION_DOWN);
  }

  /**
   * Setting the dependent view, the view that is enabled while this view has focus if {@link #focusGated} is set.
   *
   * @param targetView The view whose enabled state follows the focus.
   */
  public void setTargetView(View targetView) {
    this.targetView = targetView;
  }

  /**
   * Disable/enable the dependent view.
   *
   * @param focusGated True to control the state of the dependent view.
   */
  public void setTargetEnabled(boolean focusGated) {
    this.focusGated = focusGated;
    if (!focusGated && targetView != null) {
      targetView.setEnabled(false);
    } else if (targetView != null) {
      targetView.setEnabled(isFocused());
    }
  }

  /**
   * Override callback to focus listener.
   *
   * @param gainFocus True if gaining focus, false if losing focus.
   * @param direction The direction focus has moved when requestFocus() is called to give this view the focus. Either
   *      {@link #FOCUS_UP}, {@link #FOCUS_DOWN}, {@link #FOCUS_LEFT} or {@link #FOCUS_RIGHT}.
   * @param previouslyFocusedRect The rectangle of the view that had focus prior in this View's coordinate system.
   */
  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (targetView != null && focusGated) {
      targetView.setEnabled(gainFocus);
    }
  }

  /**
   * The listener is kept so simulateTouch can call it directly.
   */
  @Override public void setOnTouchListener(View.OnTouchListener l) {
    super.setOnTouchListener(l);
    touchListener = l;
  }

  // passes a synthetic touch up event at the pivot point to the touch listener
  public void simulateTouch() {
    if (touchListener != null) {
      touchListener.onTouch(this, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_UP, getPivotX(), getPivotY(), 0));
    }
  }

}
