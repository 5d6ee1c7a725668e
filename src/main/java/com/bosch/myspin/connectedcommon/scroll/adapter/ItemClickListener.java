package com.bosch.myspin.connectedcommon.scroll.adapter;

/**
 * On(Item)ClickListener to forward given item on click
 * @param <T> type of item
 */
public interface ItemClickListener<T> {

    /**
     * Gives the item as parameter on onItemClick in vertical lists
     * @param item that is represented in the view
     */
    void onItemClick(T item);
}
