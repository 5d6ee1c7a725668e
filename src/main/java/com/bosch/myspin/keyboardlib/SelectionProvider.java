package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

/**
 * Interface to be implemented by adapter to notify other adapter what item is selected
 */
interface  SelectionProvider
{
    /**
     * Check if selected.
     * @return true if a selection is provided.
     */
    boolean hasSelection();

    /**
     * Provide the selected item.
     * @return the item. Null, if none is selected.
     */
    MusicEntity getSelectedItem();

    /**
     * Get the position of selected item.
     * @return the position, depending on the adapter type. -1, if none is selected.
     */
    int getSelectedIndex();

}
