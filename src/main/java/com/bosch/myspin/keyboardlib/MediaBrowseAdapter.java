/*
 * Ties a MediaBrowserCompat subscription for one parent id to a scroll adapter. subscribe
 * registers a callback that forwards each loaded child list to the subclass's onChildrenLoaded.
 * unsubscribe ends the subscription for the same id. The items list is created here, so subclasses
 * can count and append to it before anything loads.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

import com.bosch.myspin.connectedcommon.scroll.adapter.BaseScrollAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaBrowseAdapter<T extends MusicEntity> extends BaseScrollAdapter<T, T> {

  private final MediaBrowserCompat browser;
  private final String parentId;
  /**
   * Shared with subclasses, which report the selected position through it.
   */
  final protected SelectionListener selectionListener;

  protected MediaBrowseAdapter(MediaBrowserCompat browser, String parentId, ItemClickListener<T> listener, SelectionListener selectionListener) {
    super(listener);
    this.browser = browser;
    this.parentId = parentId;
    this.selectionListener = selectionListener;
    // Starts empty, so item counts are zero until children arrive.
    items = new ArrayList<>();
  }

  public void subscribe() {
    // Each call creates a new callback.
    BrowseCallback callback = new
        BrowseCallback(this);
    browser.subscribe(parentId, callback);
  }

  public void unsubscribe() {
    browser.unsubscribe(parentId);
  }

  protected abstract void onChildrenLoaded(List<MediaBrowserCompat.MediaItem> children);

  private class BrowseCallback extends MediaBrowserCompat.SubscriptionCallback {


    /**
     * Holds the adapter weakly, so the browser's reference to the callback does not keep the
     * adapter alive.
     */
    private WeakReference<MediaBrowseAdapter> adapterRef;

    private BrowseCallback(MediaBrowseAdapter adapter) {
      adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
      adapterRef.get().onChildrenLoaded(children);
    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children, Bundle options) {
      // The options bundle is ignored; both overloads go the same way.
      adapterRef.get().onChildrenLoaded(children);
    }

    @Override
    public void onError(String parentId) {
      // Errors are only logged; the adapter's items and selection stay as they are.
      Log.w("MS-MP:MusicItemBaAdapt.", "Error with: parentId = [" + parentId + "]");
    }

    @Override
    public void onError(String parentId, Bundle options) {
      Log.w("MS-MP:MusicItemBaAdapt.", "Error with: parentId = [" + parentId + "]");
    }
  }


}
