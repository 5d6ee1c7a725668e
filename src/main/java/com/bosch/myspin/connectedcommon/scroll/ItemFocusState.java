package com.bosch.myspin.connectedcommon.scroll;

/**
 * Optional interface for item views of MySpinScrollableRecyclerView.
 * 
 * The focus param is read from the item view when it gets the focus and passed back to it
 * before the focus is restored.
 */
public interface ItemFocusState {
	
	/**
	 * @return the optional focus param the item wants to use.
	 */
	public long getFocusParam();
	/**
	 * Sets the focus param.
	 * @param param the new param.
	 */
	public void setFocusParam(long param);
}
