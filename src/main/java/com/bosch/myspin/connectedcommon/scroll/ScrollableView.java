package com.bosch.myspin.connectedcommon.scroll;

/**
 * Interface for Views that can be controlled by a scrollbar.
 */
public interface ScrollableView {

	/**
	 * @return The scroll range of the view.
	 * @see View#computeVerticalScrollRange()
	 */
	public int getScrollRange();
	/**
	 * @return The visible scroll extent.
	 * @see View#computeVerticalScrollExtent()
	 */
	public int getScrollExtent();
	/**
	 * @return The current scroll offset. 
	 * @see View#computeVerticalScrollOffset()
	 */
	public int getScrollOffset();
	/**
	 * Sets the view position as a fraction between 0 and 1.
	 * @param fraction The new scroll offset as a fraction 0..1.
	 */
	public void setScrollFraction(float fraction);
	/**
	 * Sets a scroll listener that is called upon scroll position changes.
	 * @param listener The listener to notify or null.
	 */
	public void setScrollListener(ScrollListener listener);
	
	/**
	 * Listener interface for scroll events.
	 */
	public interface ScrollListener {
		/**
		 * Called on every scroll change.
		 */
		public void onScroll();
	}
}
