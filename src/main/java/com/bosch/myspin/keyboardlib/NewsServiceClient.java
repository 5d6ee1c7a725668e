package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client for requesting news data. Provides a singleton instance for getting {@link NewsItem}
 * instances.
 */
public final class NewsServiceClient extends AbstractServiceClient {

    /**
     * Listener for value updates.
     */
    public interface UpdateCallback {
        /**
         * On result callback of an update request.
         *
         * @param success whether the update was successful or not.
         */
        void onResult(boolean success);
    }

    /**
     * A listener interface that is signalled on news data modifications.
     */
    public interface NewsListener {
        /**
         * This method is called on news message list modifications.
         */
        void onNewsListChanged(final List<NewsItem> newsItems);
    }

    /**
     * Instance for singleton access.
     */
    private static NewsServiceClient instance;

    /**
     * Helper class for handling persistent news item states.
     */
    private static class ItemState {
        /**
         * Indicates whether the item has been read or not.
         */
        boolean read;
        /**
         * Indicates whether the item has been deleted or not.
         */
        boolean deleted;
        /**
         * Indicates whether the news item is new or has already been shown to user.
         */
        boolean isNew;
    }

    /**
     * List of news items.
     */
    private List<NewsItem> newsItems;

    /**
     * Cached vehicle value 1.
     */
    private String cachedValue1;

    /**
     * Cached vehicle value 2.
     */
    private String cachedValue2;

    /**
     * Cached vehicle value 3.
     */
    private String cachedValue3;

    /**
     * News listeners.
     */
    private final Set<NewsListener> listeners = new HashSet<>();

    /**
     * Default constructor. Use {@link #getInstance(Context)} to access a singleton instance.
     *
     * @param context the context to access the service for.
     */
    private NewsServiceClient(final Context context) {
        super(context);
    }

    /**
     * Get a singleton instance of the news service client.
     *
     * @param context the context to access the service with a client.
     * @return the singleton instance, which is always the same.
     */
    public static NewsServiceClient getInstance(final Context context) {
        if (instance == null) {
            instance = new NewsServiceClient(context.getApplicationContext());
            // initialize runs before the instance is returned from the first call, so service and
            // the cached values are set for every caller.
            instance.initialize(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Initialization method.
     *
     * @param context the context to get the access instances from.
     */
    private void initialize(final Context context) {
        // Must come before any news request, because loadUpdate and loadNewsMessages call
        // service.getService.
        service = LiveServiceFactory.getInstance(context);

        // Retrieve cached values at startup.
        loadCachedValues();
    }

    /**
     * Get the list of available news messages.
     *
     * @return the list of news messages.
     */
    public List<NewsItem> getNewsItems() {
        // Initially loading the items if they haven't been loaded at the start.
        if (newsItems == null) {
            // A load that fails, or runs with the news feature disabled, leaves newsItems null, so
            // the next call tries again.
            loadNewsMessages();
        }
        // Callers get a copy, so changing it does not touch the cached list; it is empty when
        // nothing could be loaded.
        List<NewsItem> returnItems = new ArrayList<>();
        if (newsItems != null) {
            returnItems.addAll(newsItems);
        }
        return returnItems;
    }

    /**
     * Loads an update of the news messages.
     *
     * @param callback to inform when update is finished.
     */
    public void loadUpdate(final UpdateCallback callback) {
        RequestParameters updateParameters = new RequestParameters();

        // Getting all needed vehicle parameters and cache them through the MySpinServerSdk.
        fetchVehicleValues();

        // Create the object for parametrizing the news request.
        Map<String, String> newsParameters = new HashMap<>();
        // Empty values are left out of the request rather than sent as empty strings. Parameter
        // names are the decimal text of the same numeric keys used for vehicle data and the stored
        // cache.
        if (!cachedValue1.isEmpty()) {
            newsParameters.put(String.valueOf(3224792493L), cachedValue1);
        }
        if (!cachedValue2.isEmpty()) {
            newsParameters.put(String.valueOf(2779139997L), cachedValue2);
        }
        if (!cachedValue3.isEmpty()) {
            newsParameters.put(String.valueOf(3989704929L), cachedValue3);
        }

        updateParameters.setParameters(newsParameters);

        // With the news feature disabled no fetch starts and the callback is never called.
        if (GlobalFunctions.isNewsFeatureEnabled()) {
            try {
                NewsFetcher newsFetcher = service.getService(NewsFetcher.class);
                newsFetcher.startFetch(new NewsCallback() {
                    @Override
                    public void onFinished(NewsStatus status) {
                        // Only reload news if there is new data and not in case of reported errors.
                        boolean result = true;
                        // The list is reloaded only on CHANGES; every other status keeps the
                        // current items.
                        if (NewsStatus.CHANGES.equals(status)) {
                            loadNewsMessages();
                        }

                        // If there is something wrong, the result is false to signal the error to
                        // callback.
                        result = !(NewsStatus.IO_ERROR.equals(status)
                                || NewsStatus.SERVER_ERROR.equals(status)
                                || NewsStatus.CLIENT_CONNECTION_ERROR.equals(status)
                                || NewsStatus.WRONG_PARAMETERS.equals(status));
                        // Every status other than these four errors reports success, including
                        // CHANGES and no change.
                        callback.onResult(result);
                    }
                }, updateParameters);
            } catch (KeyboardLibException exception) {
                // The callback is not called when the fetcher cannot be obtained.
                Log.e("MySpin:NSServiceClient", "loadUpdate failed due to a CloudException.", exception);
            }
        }
    }

    /**
     * Displays the connection dialog.
     * @param activity the context to show the dialog in.
     */
    public void showConnectionDialog(final Activity activity) {
        // Nothing is shown while a network connection exists.
        if (!MySpinServerSdk.getInstance().hasNetworkConnection()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created on the UI thread; the OK button only dismisses the dialog.
                    final DialogCreator dialog = new DialogCreator(activity, true,
                            R.string.no_connection_title, R.string.no_connection_message);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads the news messages from the news factory.
     */
    private void loadNewsMessages() {
        if (GlobalFunctions.isNewsFeatureEnabled()) {
            try {
                NewsFetcher newsFetcher = service.getService(NewsFetcher.class);
                List<NewsMessage> newsMessages = newsFetcher.fetchMessages();

                // Building also saves the states, so an item counts as new only on the first load
                // that sees it, and the next load stores it as not new. On KeyboardLibException
                // the previous list stays.
                newsItems = buildNewsItems(newsMessages);

                // Sort by publish date, newest first.
                Collections.sort(newsItems);
                // Notify all listeners.
                notifyListeners();
            } catch (KeyboardLibException exception) {
                Log.e("MySpin:NSServiceClient", "getNewsMessages failed due to a CloudException", exception);
            }
        }
    }

    /**
     * Builds the list of news items from the news messages retrieved from the factory, also updating
     * the persistent item states.
     *
     * @param newsMessages List of news messages retrieved from the factory.
     *
     * @return list of news items with persistent states.
     */
    private List<NewsItem> buildNewsItems(final List<NewsMessage> newsMessages) {
        // Obsolete states are removed before new ones are added and the map is saved, so storage
        // holds states only for messages in the current fetch.
        Map<Long, ItemState> itemStates = loadItemStates();
        removeObsoleteStates(itemStates, newsMessages);
        addNewStates(itemStates, newsMessages);
        saveItemStates(itemStates);
        return createNewsItems(itemStates, newsMessages);
    }

    /**
     * Loads the item states from the connection manager.
     *
     * @return map for each item id, the corresponding state, empty if no item states are stored.
     */
    private Map<Long, ItemState> loadItemStates() {
        // Each entry reads "id;read;deleted;isNew", for example "42;true;false;false". Malformed
        // entries are logged and dropped, and the next save does not write them back.
        Set<String> itemStateStrings = connectionManager.getNewsItemStates();
        Map<Long, ItemState> itemStates = new HashMap<>();
        for (String itemStateString : itemStateStrings) {
            String[] itemStateStringArray = itemStateString.split(";", 4);
            if (itemStateStringArray.length == 4) {
                if (!(itemStateStringArray[0].isEmpty() || itemStateStringArray[1].isEmpty()
                        || itemStateStringArray[2].isEmpty() || itemStateStringArray[3].isEmpty())) {
                    long itemId = Long.valueOf(itemStateStringArray[0]).longValue();
                    ItemState state = new ItemState();
                    // Anything other than "true", ignoring case, reads as false.
                    state.read = Boolean.parseBoolean(itemStateStringArray[1]);
                    state.deleted = Boolean.parseBoolean(itemStateStringArray[2]);
                    state.isNew = Boolean.parseBoolean(itemStateStringArray[3]);
                    itemStates.put(itemId, state);
                } else {
                    Log.e("MySpin:NSServiceClient", "Error loading news item states from shared preferences: String "
                            + itemStateString + " consists of empty sub-strings after split!");
                }
            } else {
                Log.e("MySpin:NSServiceClient", "Error loading news item states from shared preferences: String "
                        + itemStateString + " could not be split into exactly 4 strings!");
            }
        }
        return itemStates;
    }

    /**
     * Removes those item states from the states map that correspond to news items which are no longer
     * contained in the given news messages.
     *
     * @param itemStates map for each item id, the corresponding state.
     * @param newsMessages List of news messages retrieved from the factory.
     */
    private void removeObsoleteStates(final Map<Long, ItemState> itemStates, final List<NewsMessage> newsMessages) {
        // Remove those item states which are no longer contained in the news messages.
        for (Iterator<Map.Entry<Long, ItemState>> iterator = itemStates.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Long, ItemState> entry = iterator.next();
            long itemId = entry.getKey();
            if (!containsMessage(newsMessages, itemId)) {
                // Removal goes through the iterator, because removing from the map while iterating
                // it would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * Indicator for availability of a news object with a given unique id in a given list.
     *
     * @param newsMessages List of news messages retrieved from the factory.
     * @param messageId Message id unique id to check for.
     *
     * @return True if the contained objects have a news message with the given unique id.
     */
    private boolean containsMessage(final List<NewsMessage> newsMessages, final long messageId) {
        // Returns false for an empty message list.
        boolean contained = false;
        for (NewsMessage news : newsMessages) {
            if (news.getMessageId() == messageId) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    /**
     * Adds new states for unknown news items with default values to the item state map.
     *
     * @param itemStates map for each item id, the corresponding state.
     * @param newsMessages List of news messages retrieved from the factory.
     */
    private void addNewStates(final Map<Long, ItemState> itemStates, final List<NewsMessage> newsMessages) {
        // Check all news messages from the factory and add an entry with default values (unread,
        // undeleted, new) if no entry exists.
        for (NewsMessage news : newsMessages) {
            // Known items keep their read and deleted flags but stop being new. Unknown items
            // start unread, not deleted and new.
            ItemState itemState = itemStates.get(news.getMessageId());
            if (itemState == null) {
                itemState = new ItemState();
                itemState.read = false;
                itemState.deleted = false;
                itemState.isNew = true;
                itemStates.put(news.getMessageId(), itemState);
            } else {
                itemState.isNew = false;
            }
        }
    }

    /**
     * Saves all stored item states to the SharedPreferences, overwriting previously stored states.
     *
     * @param itemStates map for each item id, the corresponding state.
     */
    private void saveItemStates(final Map<Long, ItemState> itemStates) {
        Set<String> itemStateStrings = new HashSet<>();
        for (Map.Entry<Long, ItemState> entry : itemStates.entrySet()) {
            long itemId = entry.getKey();
            ItemState state = entry.getValue();
            // Must match the format parsed in loadItemStates; the booleans are written as "true"
            // or "false".
            String itemStateString = itemId + ";" + state.read + ";" + state.deleted + ";"
                    + state.isNew;
            itemStateStrings.add(itemStateString);
        }
        // Replaces the whole stored set with these states.
        connectionManager.setNewsItemStates(itemStateStrings);
    }

    /**
     * Creates the list of news items based on the given map of item states and corresponding news
     * messages.
     *
     * @param itemStates map for each item id, the corresponding state.
     * @param newsMessages List of news messages retrieved from the factory.
     *
     * @return List of all news items corresponding to news messages.
     */
    private List<NewsItem> createNewsItems(final Map<Long, ItemState> itemStates,
            final List<NewsMessage> newsMessages) {
        List<NewsItem> notDeletedNewsItems = new ArrayList<>();
        for (NewsMessage news : newsMessages) {
            ItemState itemState = itemStates.get(news.getMessageId());
            // Items marked deleted are included as well; their deleted flag is passed to the item.
            if (itemState != null) {
                NewsItem newsItem = new NewsItemImpl(news, itemState.read, itemState.deleted, itemState.isNew,
                        new NewsItemImpl.StateChangeListener() {

                    @Override
                    public void onStateChanged(final long messageId, final boolean read, final boolean deleted,
                            final boolean isNew) {
                        ItemState tempState = new ItemState();
                        tempState.read = read;
                        tempState.deleted = deleted;
                        tempState.isNew = isNew;
                        // Each setter call on an item reloads, updates and saves all stored
                        // states, then notifies listeners.
                        updateItemState(messageId, tempState);
                    }
                });
                notDeletedNewsItems.add(newsItem);
            } else {
                Log.e("MySpin:NSServiceClient", "News object with unique id " + news.getMessageId()
                        + " not found in given map!");
            }
        }
        return notDeletedNewsItems;
    }

    /**
     * Updates the item state for an item id.
     *
     * @param messageId message identifier of the item state to update
     * @param state item state to use for the corresponding item id.
     */
    private void updateItemState(final long messageId, final ItemState state) {
        // States are read fresh from storage, so every change is saved at once rather than kept in
        // memory.
        Map<Long, ItemState> itemStates = loadItemStates();
        ItemState storedState = itemStates.get(messageId);
        // An item whose state is no longer stored is not saved again.
        if (storedState != null) {
            storedState.read = state.read;
            storedState.deleted = state.deleted;
            storedState.isNew = state.isNew;
            saveItemStates(itemStates);
        }
        // Listeners get the current newsItems, whose item objects already hold the change made
        // through their setter.
        notifyListeners();
    }

    /**
     * Loads all cached values from the app preferences at startup.
     */
    private void loadCachedValues() {
        // Values stored by an earlier fetchVehicleValues; they are sent when the SDK delivers no
        // new vehicle data.
        cachedValue1 = connectionManager.getStringByKey(3224792493L);
        cachedValue2 = connectionManager.getStringByKey(2779139997L);
        cachedValue3 = connectionManager.getStringByKey(3989704929L);
    }

    /**
     * Fetches all vehicle values from the MySpinServerSdk and caches them locally.
     */
    private void fetchVehicleValues() {

        VehicleData countryIsoCode;
        VehicleData modelCode;
        VehicleData modelYear;
        try {
            // If any of the three calls throws, none of the cached values change.
            countryIsoCode = MySpinServerSdk.getInstance().getVehicleData(3224792493L);
            modelCode = MySpinServerSdk.getInstance().getVehicleData(2779139997L);
            modelYear = MySpinServerSdk.getInstance().getVehicleData(3989704929L);
        } catch (SdkException exception) {
            Log.e("MySpin:NSServiceClient", "Could not get vehicle data from MySpinSdk!", exception);
            return;
        }

        // A value is taken only when the response has no "status" key and has a "value" key;
        // otherwise the previous cached value stays in use.
        if (!countryIsoCode.containsKey("status") && countryIsoCode.containsKey("value")) {
            cachedValue1 = String.valueOf(countryIsoCode.get("value"));
            connectionManager.setStringByKey(3224792493L, cachedValue1);
        }
        if (!modelCode.containsKey("status") && modelCode.containsKey("value")) {
            cachedValue2 = String.valueOf(modelCode.get("value"));
            connectionManager.setStringByKey(2779139997L, cachedValue2);
        }
        if (!modelYear.containsKey("status") && modelYear.containsKey("value")) {
            cachedValue3 = String.valueOf(modelYear.get("value"));
            connectionManager.setStringByKey(3989704929L, cachedValue3);
        }
    }

    /**
     * Adds a listener that will be notified on news data changes.
     *
     * @param newsListener the listener to set.
     */
    public void addListener(final NewsListener newsListener) {
        // Backed by a HashSet, so adding the same listener twice registers it once and the
        // notification order is not defined.
        listeners.add(newsListener);
    }

    /**
     * Removes a listener that will be notified on news data changes.
     *
     * @param newsListener the listener to remove.
     */
    public void removeListener(final NewsListener newsListener) {
        listeners.remove(newsListener);
    }

    /**
     * Inform all listeners about news data changes.
     */
    private void notifyListeners() {
        // Only notify once news items have been loaded.
        if (newsItems != null) {
            // All listeners receive the same copy, separate from the cached list.
            List<NewsItem> notifyList = new ArrayList<>();
            notifyList.addAll(newsItems);
            for (NewsListener listener : listeners) {
                listener.onNewsListChanged(notifyList);
            }
        }
    }
}
