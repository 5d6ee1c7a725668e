/*
 * Keeps a per-app whitelist of vehicle data keys, caches the latest value for each key and pushes
 * updates to client messengers, each in the message format of its protocol version. Updates arrive
 * as JSON through onVehicleDataUpdate or the NMEA, night-mode and moving helpers; jsonToBundle
 * merges them into bundleCache, and forwardVehicleData then builds one message per registered
 * version and sends it only to messengers whose app's filter contains the key. setWhiteList fills
 * vehicleDataFilters, addVehicleDataHandler and removeVehicleDataBinder maintain
 * messengerHandlers, and onAppRegistered or onAppUnregistered grow or shrink the union of
 * requested keys reported to the listener. onDeviceConnected must come before onAppRegistered,
 * which does nothing while disconnected; onDeviceDisconnected clears the caches and the registered
 * apps.
 */
package com.bosch.myspin.keyboardlib;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.bosch.myspin.serverimpl.service.RemoteExceptionManager;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Keeps the vehicle data filters per app and forwards vehicle data to client messengers, using the protocol of the client version
public class VehicleDataManager {

    private final static DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VehicleData;

    /**
     * Receives the client of any messenger whose send throws RemoteException, so that dead binders
     * are handled outside this class.
     */
    private final RemoteExceptionManager service;
    /**
     * Notified with the full union of vehicle data requested by registered apps whenever that
     * union grows or shrinks.
     */
    private final VehicleDataListener listener;

    /**
     * Whitelist per app, replaced as a whole by setWhiteList; an app without an entry receives no
     * filter message and no vehicle data, because isAllowedForPackage returns false for it.
     */
    private final Map<AppDescriptor, Set<VehicleDataContainer>> vehicleDataFilters = new HashMap<AppDescriptor, Set<VehicleDataContainer>>();
    /**
     * Union of the filters of registered apps; grows in onAppRegistered, is rebuilt smaller in
     * onAppUnregistered and is emptied on disconnect.
     */
    private final Set<VehicleDataContainer> cachedVehicleData = new HashSet<VehicleDataContainer>();
    /**
     * Apps that passed onAppRegistered; getOtherPackagesVehicleData reads it to recompute the
     * union when one of them leaves.
     */
    private final Set<AppDescriptor> registeredPackages = new HashSet<AppDescriptor>();

    /**
     * One set of messengers per protocol version; the sets are CopyOnWriteArraySet instances, so a
     * loop that sends to them still works while another call adds or removes a messenger.
     */
    private final Map<MessengerVersion, Set<ClientMessenger>> messengerHandlers = new HashMap<MessengerVersion, Set<ClientMessenger>>();

    /**
     * Latest merged bundle per vehicle data key; replayed to a messenger when it is added inactive
     * or when its app registers.
     */
    private final BundleCache bundleCache = new BundleCache();

    /**
     * Set by onDeviceConnected and cleared by onDeviceDisconnected; onAppRegistered and
     * onAppUnregistered check it before changing cachedVehicleData.
     */
    private boolean connected;

    /**
     * The version of a messenger decides which of the three message builders produces what it
     * receives.
     */
    public enum MessengerVersion {
        // 1.1.0
        MESSENGER_V110,
        // 1.2.0
        MESSENGER_V120,
        // 1.3.0
        MESSENGER_V130;
    }

    public VehicleDataManager(final RemoteExceptionManager service, final VehicleDataListener listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * Rebuilds every app filter from the package list and then resends the filters; a null list is
     * rejected before anything is cleared.
     */
    public synchronized void setWhiteList(final List<PackageInfo> whitelist) {
        DeepHmiLog.info(logCategory, "VehicleDataManager/setWhiteList() called with: whitelist = [" + whitelist + "]");
        if (whitelist == null) {
            throw new IllegalArgumentException("vehicleDataFilter cannot be null!");
        }
        // Clearing first removes apps that are no longer in the list, so they lose access to every
        // key.
        vehicleDataFilters.clear();
        for (final PackageInfo packageInfo : whitelist) {
            // Entries without an app identifier cannot be keyed and are skipped.
            if (packageInfo == null || packageInfo.getAppIdentifier() == null) {
                continue;
            }
            final Set<VehicleDataContainer> containers;
            // A null vehicle data list still yields an entry, so the app is known but allowed
            // nothing and is sent an empty filter list.
            if (packageInfo.getVehicleDataList() == null) {
                containers = new HashSet<VehicleDataContainer>();
            } else {
                containers = new HashSet<VehicleDataContainer>(packageInfo.getVehicleDataList());
            }
            vehicleDataFilters.put(new AppDescriptor(packageInfo.getAppIdentifier()), containers);
        }
        forwardAllowedKeysToAll();
    }

    /**
     * Sends the new filters to the inactive 1.3.0 messengers and to every 1.2.0 messenger; 1.1.0
     * messengers are not visited.
     */
    private void forwardAllowedKeysToAll() {
        synchronized (messengerHandlers) {
            final Set<ClientMessenger> filter130 = messengerHandlers.get(MessengerVersion.MESSENGER_V130);
            if (filter130 != null) {
                for (final ClientMessenger handler : filter130) {
                    if (!handler.isActive()) {
                        forwardAllowedKeys(MessengerVersion.MESSENGER_V130, handler);
                    }
                }
            }
            final Set<ClientMessenger> filter120 = messengerHandlers.get(MessengerVersion.MESSENGER_V120);
            if (filter120 != null) {
                for (final ClientMessenger handler : filter120) {
                    forwardAllowedKeys(MessengerVersion.MESSENGER_V120, handler);
                }
            }
        }
    }

    /**
     * Sends the filter list of one messenger's app; it stops, logging a warning, for 1.1.0, for an
     * empty whitelist, for a missing client info and for an app that has no filter.
     */
    private void forwardAllowedKeys(final MessengerVersion messengerVersion, final ClientMessenger messenger) {
        DeepHmiLog.info(logCategory, "forwardAllowedKeys/ to " + messenger.getClientInfo() + " with version " + messengerVersion);
        if (messengerVersion == MessengerVersion.MESSENGER_V110) {
            return;
        }
        if (vehicleDataFilters.size() == 0) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/forwardAllowedKeys whitelist is empty");
            return;
        }
        final AppDescriptor clientInfo = messenger.getClientInfo();
        if (clientInfo == null) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/forwardAllowedKeys packageName is null");
            return;
        }
        if (!vehicleDataFilters.containsKey(clientInfo)) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/forwardAllowedKeys no vehicle data filter information for given package: " + clientInfo);
            return;
        }
        final Bundle bundle = prepareVehicleDataFilterBundle(clientInfo);
        DeepHmiLog.info(logCategory, "VehicleDataManager/forward vehicle data flags to " + clientInfo);
        final Message message = new Message();
        message.what = 65348;
        message.setData(bundle);
        try {
            DeepHmiLog.info(logCategory, "VehicleDataManager/forwardAllowedKeys to  " + messenger.getClient());
            // A dead binder is reported to the service instead of ending the loop in
            // forwardAllowedKeysToAll.
            messenger.sendMessage(message);
        } catch (RemoteException e) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/forwardAllowedKeysbinder is dead, its hosting process no longer exists.", e);
            service.handleRemoteException(messenger.getClient());
        }
    }

    /**
     * The key set is copied into an ArrayList because Bundle.putParcelableArrayList needs one; an
     * app without a filter yields a bundle with an empty list.
     */
    public Bundle prepareVehicleDataFilterBundle(final AppDescriptor appId) {
        DeepHmiLog.info(logCategory, "VehicleDataManager/prepareVehicleDataFilterBundle() called with: appId = [" + appId + "]");
        final ArrayList<VehicleDataContainer> vehicleDataKeys = new ArrayList<VehicleDataContainer>();
        final Set<VehicleDataContainer> vehicleDataContainers = vehicleDataFilters.get(appId);
        if (vehicleDataContainers != null) {
            vehicleDataKeys.addAll(vehicleDataContainers);
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.bosch.myspin.KEY_VEHICLE_DATA_FILTER", vehicleDataKeys);
        return bundle;
    }

    /**
     * Lists the keys with a trailing comma, so containers with keys 1 and 3 give "[1,3,]"; a null
     * list gives "null".
     */
    public static String describeContainers(final List<VehicleDataContainer> data) {
        if (data == null) {
            return "null";
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (VehicleDataContainer d : data) {
            builder.append(d.getKey()).append(",");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Merges the JSON into the cached bundle for the key and then forwards that whole merged
     * bundle, not only the fields of this update.
     */
    public synchronized void onVehicleDataUpdate(long key, String json) {
        if (json == null) {
            return;
        } else if (jsonToBundle(key, json)) {
            forwardVehicleData(key, bundleCache.get(key));
        } else {
            DeepHmiLog.error(logCategory, "VehicleDataManager/onVehicleDataUpdatenot valid json, will be not forwarded: " + json);
        }
    }

    /**
     * Returns false for empty or unparsable JSON and leaves the cache unchanged in that case;
     * otherwise copies every top-level field into the bundle cached for the key, creating that
     * bundle on the first update.
     */
    boolean jsonToBundle(long key, String json) {
        if (json == null || json.isEmpty()) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/jsonToBundlecannot create bundle from empty json: " + json);
            return false;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/jsonToBundlecannot parse json " + json, e);
            return false;
        }
        try {
            Bundle result = bundleCache.get(key);
            if (result == null) {
                result = new Bundle();
                bundleCache.put(key, result);
            } else if (!jsonObject.has("status") && jsonObject.has("value")) {
                result.remove("status");
            }

            final Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                final String jsonKey = iterator.next();
                final Object value = jsonObject.get(jsonKey);
                // JSON objects and arrays are stored as their string form
                if (value != null && value instanceof JSONObject) {
                    result.putString(jsonKey, value.toString());
                } else if (value != null && value instanceof JSONArray) {
                    result.putString(jsonKey, value.toString());
                } else if (value != null) {
                    // all values should be serializable, like String, int, boolean, etc.
                    try {
                        // org.json strings, numbers and booleans are Serializable; a value that is
                        // not is logged and skipped, and the method still returns true.
                        result.putSerializable(jsonKey, (Serializable)value);
                    } catch (ClassCastException e) {
                        DeepHmiLog.error(logCategory, "VehicleDataManager/jsonToBundle cannot cast " + value + " to Serializable!", e);
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/jsonToBundlecannot parse json " + json, e);
            return false;
        }
    }

    /**
     * 1.3.0 messengers get the raw merged bundle, then 1.2.0 and 1.1.0 get converted messages; a
     * JSONException while building the 1.2.0 message also skips 1.1.0 for this update.
     */
    private void forwardVehicleData(final long key, final Bundle data) {
        if (messengerHandlers.get(MessengerVersion.MESSENGER_V130) != null
                && messengerHandlers.get(MessengerVersion.MESSENGER_V130).size() > 0) {
            final Message message = createVersion130Message(key, data);
            if (message != null) {
                sendToMessengers(MessengerVersion.MESSENGER_V130, message, key);
            }
        }

        try {
            if (messengerHandlers.get(MessengerVersion.MESSENGER_V120) != null
                    && messengerHandlers.get(MessengerVersion.MESSENGER_V120).size() > 0) {
                final Message message = createVersion120Message(key, data);
                if (message != null) {
                    sendToMessengers(MessengerVersion.MESSENGER_V120, message, key);
                }
            }

            if (messengerHandlers.get(MessengerVersion.MESSENGER_V110) != null
                    && messengerHandlers.get(MessengerVersion.MESSENGER_V110).size() > 0) {
                final Message message = createVersion110Message(key, data);
                if (message != null) {
                    sendToMessengers(MessengerVersion.MESSENGER_V110, message, key);
                }
            }
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/forwardDatacant forward vehicle data ", e);
        }
    }

    /**
     * Sends one shared message to every messenger of the version while holding the
     * messengerHandlers lock, so handlers cannot be added or removed partway through a broadcast.
     */
    private void sendToMessengers(final MessengerVersion messengerVersion, final Message message, final long key) {
        if (message == null) {
            return;
        }
        synchronized (messengerHandlers) {
            final Set<ClientMessenger> handlers = messengerHandlers.get(messengerVersion);
            if (handlers == null) {
                return;
            }
            for (final ClientMessenger messenger : handlers) {
                sendToMessenger(messenger, key, message);
            }
        }
    }

    /**
     * The per-app filter is checked here for each recipient, so a version-wide broadcast only
     * reaches apps whose whitelist contains the key.
     */
    private void sendToMessenger(final ClientMessenger messenger, final long key, final Message message) {
        if (messenger != null && isAllowedForPackage(messenger.getClientInfo(), key)) {
            try {
                messenger.sendMessage(message);
            } catch (RemoteException e) {
                DeepHmiLog.error(logCategory, "VehicleDataManager/sendVehicleDataToMessenger, binder is dead, its hosting process no longer exists.");
                service.handleRemoteException(messenger.getClient());
            }
        }
    }

    // helper methods for extracting particular information and providing to clients in common format

    /**
     * Forwards NMEA data as a vehicle data update.
     *
     * @param data NMEA data, ignored when null or empty
     */
    public void onNmeaData(final String data) {
        // Empty NMEA text is dropped here, before a cache entry for key 1 could be made.
        if (data == null || data.isEmpty()) {
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", data);
            // Key 1 is the one createVersion110Message and createVersion120Message read as NMEA
            // text.
            onVehicleDataUpdate(1L, jsonObject.toString());
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/Can't create JSON for nmea data: " + data, e);
        }
    }

    /**
     * Forwards the night mode state as a vehicle data update.
     *
     * @param isNightModeEnabled flag to enable night mode
     */
    public void onNightModeChanged(final boolean isNightModeEnabled) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", isNightModeEnabled);
            // Key 3 is the one the builders read as the night flag.
            onVehicleDataUpdate(3L, jsonObject.toString());
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/Can't create JSON for night data: " + isNightModeEnabled, e);
        }
    }

    /**
     * Forwards the moving state as a vehicle data update; the stored value is the negated moving state.
     *
     * @param isMoving moving state
     */
    public void onMovingChanged(final boolean isMoving) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // The stored value is !isMoving, so onMovingChanged(true) caches false under key 2.
            jsonObject.put("value", !isMoving);
            onVehicleDataUpdate(2L, jsonObject.toString());
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/Can't create JSON for moving data: " + isMoving, e);
        }
    }

    /**
     * Builds the 1.1.0 message for keys 1, 2 and 3 only; any other key, a bundle with a status
     * field or a missing bundle gives null, and forwardVehicleData then sends nothing to 1.1.0.
     */
    private Message createVersion110Message(final long key, final Bundle data) {
        if (data == null) {
            return null;
        }
        if (data.containsKey("status")) {
            return null;
        }
        if (key == 1L) {
            return nmeaMessage(data.getString("value"));
        } else if (key == 3L) {
            return nightMessage(data.getBoolean("value"));
        } else if (key == 2L) {
            // Negating the stored value restores the moving state: onMovingChanged(true) caches
            // false, and movingMessage receives true.
            return movingMessage(!data.getBoolean("value"));
        }
        return null;
    }

    /**
     * Builds the 1.2.0 message, which carries the key in arg1 and the value as a small JSON
     * string; it returns null for a missing bundle or one that has a status field.
     */
    @SuppressWarnings("boxing")
    private Message createVersion120Message(final long key, final Bundle data) throws JSONException {
        if (data == null) {
            return null;
        }
        if (data.containsKey("status")) {
            return null;
        }
        Message message = new Message();
        message.what = 65347;
        // The cast keeps only the low 32 bits of the key; keys 1 to 3 pass unchanged.
        message.arg1 = (int)key;
        final Bundle content = new Bundle();
        final String json;
        if (key == 1L) {
            json = nmeaJson(data.getString("value"));
        } else if (key == 3L) {
            json = nightJson(data.getBoolean("value"));
        } else if (key == 2L) {
            // The stored value is passed on without negation, so for onMovingChanged(true) the
            // JSON holds "moving":false.
            json = movingJson(data.getBoolean("value"));
        } else {
            // Any other key still gets a message, with a null JSON string.
            json = null;
        }
        content.putString("com.bosch.myspin.KEY_VEHICLE_DATA", json);
        message.setData(content);
        return message;
    }

    /**
     * Sends the cached bundle itself with the key added as a long extra; the extra is therefore
     * written into bundleCache and stays there for later replays.
     */
    @SuppressWarnings("boxing")
    private Message createVersion130Message(final long key, final Bundle data) {
        if (data == null) {
            return null;
        }
        data.putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", key);
        Message message = new Message();
        message.what = 65347;
        message.setData(data);
        return message;
    }

    // helpers to convert vehicle data to JSON

    private String nmeaJson(String nmea) throws JSONException {
        // Empty or missing NMEA text becomes a null JSON string in the 1.2.0 message.
        if (nmea == null || nmea.isEmpty()) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("nmea", nmea);
        return jsonObject.toString();
    }

    private String nightJson(final boolean night) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("night", night);
        return json.toString();
    }

    private String movingJson(final boolean map) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("moving", map);
        return json.toString();
    }

    // helpers to convert vehicle data to Message for SDK 1.1.0

    private Message nmeaMessage(String nmea) {
        try {
            // A ParseException or a null location gives null, so forwardVehicleData sends no 1.1.0
            // message for this update.
            final Location location = NmeaLocationParser.parse(nmea);
            if (location != null) {
                Message message = new Message();
                // The 1.1.0 message carries the parsed Location object itself in obj rather than a
                // bundle.
                message.what = 1;
                message.obj = location;
                return message;
            }
        } catch (ParseException e) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/NMEA string is broken! Position update not broadcast.", e);
        }
        return null;
    }

    private Message nightMessage(boolean isNightModeEnabled) {
        Message message = new Message();
        if (isNightModeEnabled) {
            message.what = 5;
        } else {
            message.what = 4;
        }
        return message;
    }

    private Message movingMessage(boolean isMoving) {
        Message message = new Message();
        if (isMoving) {
            message.what = 2;
        } else {
            message.what = 3;
        }
        return message;
    }

    /**
     * Joins the filters of every registered app except the given one; onAppUnregistered uses the
     * result as the new union of requested data.
     */
    private Set<VehicleDataContainer> getOtherPackagesVehicleData(final AppDescriptor packageOfCurrentApp) {
        final Set<VehicleDataContainer> vehicleData = new HashSet<VehicleDataContainer>();
        for (final AppDescriptor registeredPackage : registeredPackages) {
            if (!registeredPackage.equals(packageOfCurrentApp) && vehicleDataFilters.get(registeredPackage) != null) {
                vehicleData.addAll(vehicleDataFilters.get(registeredPackage));
            }
        }
        return vehicleData;
    }

    /**
     * Membership is tested with a probe container built from false and the key, so the check
     * relies on VehicleDataContainer equality matching whitelist entries by key; apps without an
     * entry get false.
     */
    private boolean isAllowedForPackage(final AppDescriptor appInfo, final Long key) {
        if (vehicleDataFilters.containsKey(appInfo)) {
            return vehicleDataFilters.get(appInfo).contains(new VehicleDataContainer(false, key));
        }
        return false;
    }


    // external connection state handler

    public void onDeviceDisconnected() {
        DeepHmiLog.info(logCategory, "VehicleDataManager/onDeviceDisconnected");
        synchronized (messengerHandlers) {
            // only the inactive 1.3.0 messengers are kept
            final Set<ClientMessenger> vehicleDataV130Handlers = messengerHandlers.get(MessengerVersion.MESSENGER_V130);
            if (vehicleDataV130Handlers != null) {
                final Set<ClientMessenger> cleanedVehicleDataHandlers = new HashSet<ClientMessenger>();
                for (final ClientMessenger binder : vehicleDataV130Handlers) {
                    if (!binder.isActive()) {
                        cleanedVehicleDataHandlers.add(binder);
                    }
                }
                messengerHandlers.put(MessengerVersion.MESSENGER_V130, cleanedVehicleDataHandlers);
            }
            // Clears the cached values, so an app registered after the next connect does not get
            // data from the previous session.
            cachedVehicleData.clear();
            bundleCache.clear();
            registeredPackages.clear();
            connected = false;
        }
    }

    /**
     * Only sets the flag; apps registered before this call are not reprocessed.
     */
    public void onDeviceConnected() {
        DeepHmiLog.info(logCategory, "VehicleDataManager/onDeviceConnected");
        connected = true;
    }

    public interface VehicleDataListener {

        public void onVehicleDataChanged(ArrayList<VehicleDataContainer> vdd);
    }

    /**
     * Chooses the builder for the messenger's version; a JSONException from the 1.2.0 builder is
     * logged and yields null, which callers treat as "send nothing".
     */
    private Message prepareMessageForSdkVersion(final MessengerVersion version, final long key, final Bundle data) {
        Message message = null;
        try {
            switch (version) {
                case MESSENGER_V110:
                    message = createVersion110Message(key, data);
                    break;
                case MESSENGER_V120:
                    message = createVersion120Message(key, data);
                    break;
                case MESSENGER_V130:
                    message = createVersion130Message(key, data);
                    break;
            }
        } catch (JSONException e) {
            DeepHmiLog.error(logCategory, "VehicleDataManager/prepareMessageForSdkVersion, exception occurred during message preparation");
        }
        return message;
    }

    /**
     * Locks this and then messengerHandlers, the same order the other synchronized methods use;
     * adding a messenger that is already in its version's set leaves the set unchanged.
     */
    public synchronized void addVehicleDataHandler(final MessengerVersion version, final ClientMessenger messenger) {
        synchronized (messengerHandlers) {
            if (messenger != null) {
                DeepHmiLog.info(logCategory, "VehicleDataManager/addVehicleDataHandler: version: " + version + " app " + messenger.getClient());

                if (messengerHandlers.get(version) == null) {
                    final Set<ClientMessenger> vdHandlers = new CopyOnWriteArraySet<ClientMessenger>();
                    vdHandlers.add(messenger);
                    messengerHandlers.put(version, vdHandlers);
                } else {
                    messengerHandlers.get(version).add(messenger);
                }
                // Only an inactive messenger gets its filter and the cached values right away.
                if (!messenger.isActive()) {
                    // forward vehicle data filter, skipped for 1.1.0 messengers
                    forwardAllowedKeys(version, messenger);
                    // forward cached vehicle data to apps immediately
                    for (Long key : bundleCache) {
                        // Each cached key is checked against the app's filter, and sendToMessenger
                        // checks it again, so a key outside the filter is never sent.
                        if (isAllowedForPackage(messenger.getClientInfo(), key)) {
                            Message message = prepareMessageForSdkVersion(version, key, bundleCache.get(key));
                            if (message != null) {
                                sendToMessenger(messenger, key, message);
                            }
                        }
                    }
                }
            } else {
                DeepHmiLog.warning(logCategory, "VehicleDataManager/addVehicleDataHandler, the handler is null: version: " + version);
            }
        }
    }

    /**
     * Removes at most one messenger of the client from each version's set; removal happens after
     * the inner loop so it never changes a set while looping over that set.
     */
    public synchronized void removeVehicleDataBinder(final ClientId clientId) {
        DeepHmiLog.info(logCategory, "VehicleDataManager/removeVehicleDataBinder for " + clientId);
        synchronized (messengerHandlers) {
            for (final MessengerVersion ver : messengerHandlers.keySet()) {
                Set<ClientMessenger> messengers = messengerHandlers.get(ver);
                if (messengers == null) {
                    continue;
                }
                ClientMessenger toRemove = null;
                for (ClientMessenger messenger : messengers) {
                    if (messenger.getClient().equals(clientId)) {
                        toRemove = messenger;
                        break;
                    }
                }
                if (toRemove != null) {
                    messengers.remove(toRemove);
                }
            }
        }
    }

    /**
     * Adds the app's filter to the union reported to the listener, finds the app's messenger and
     * replays the cached values it is allowed to see; this is skipped while disconnected or when
     * the app has no whitelist entry.
     */
    public synchronized void onAppRegistered(final ClientId clientId) {
        MessengerVersion messengerVersion = null;
        ClientMessenger messenger = null;
        final AppDescriptor packageName = clientId.getClientPackage();
        DeepHmiLog.info(logCategory, "VehicleDataManager/onAppRegistered() called with: packageName = [" + packageName + "]");
        if (!connected) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/onAppRegistered not connected.");
            return;
        }
        final Set<VehicleDataContainer> vehicleDataContainers = vehicleDataFilters.get(packageName);
        if (vehicleDataContainers == null) {
            // no vehicle data requested
            DeepHmiLog.info(logCategory, "VehicleDataManager/onAppRegistered no vehicle data for " + packageName);
            return;
        }
        // remember vehicle data cache size before applying new list
        final int cacheSizeBeforeUpdate = cachedVehicleData.size();
        // add new vehicle data into cache
        cachedVehicleData.addAll(vehicleDataContainers);
        // if there are changes in vehicle data cache, notify immediately
        if (connected && cachedVehicleData.size() > cacheSizeBeforeUpdate) {
            // The listener is told only when the app brings keys that no registered app had
            // before; for example, with a union {1,3}, a filter {3} changes nothing, while {2}
            // produces {1,2,3}.
            listener.onVehicleDataChanged(new ArrayList<VehicleDataContainer>(cachedVehicleData));
        }
        DeepHmiLog.info(logCategory, "VehicleDataManager/onAppRegistered will forward cached vehicle data ");

        // find messenger handler for new client; the last matching version wins
        for (final MessengerVersion ver : messengerHandlers.keySet()) {
            Set<ClientMessenger> messengers = messengerHandlers.get(ver);
            if (messengers == null) {
                continue;
            }
            ClientMessenger foundMessenger = null;
            for (ClientMessenger msgr : messengers) {
                if (msgr.getClient().equals(clientId)) {
                    foundMessenger = msgr;
                    break;
                }
            }
            if (foundMessenger != null) {
                messenger = foundMessenger;
                messengerVersion = ver;
            }
        }

        if (messenger == null) {
            DeepHmiLog.warning(logCategory, "VehicleDataManager/onAppRegistered, there is no matching messenger ");
        } else {
            // Replays the cached values allowed for the app in its messenger's format; unlike
            // addVehicleDataHandler, this does not depend on whether the messenger is active.
            for (Long key : bundleCache) {
                if (vehicleDataFilters.get(packageName).contains(new VehicleDataContainer(false, key))) {
                    Message message = prepareMessageForSdkVersion(messengerVersion, key, bundleCache.get(key));
                    if (message != null) {
                        sendToMessenger(messenger, key, message);
                    }
                }
            }
        }

        // The app is recorded only after passing the connection and whitelist checks, so later
        // unregistering of an unrecorded app leaves the union unchanged.
        registeredPackages.add(packageName);
    }

    /**
     * Rebuilds the union from the other registered apps and notifies the listener only when it
     * shrank; for example, with A = {1,2} and B = {2}, removing A gives {2} and a notification,
     * while removing B keeps {1,2} and sends none.
     */
    public synchronized void onAppUnregistered(final AppDescriptor packageName) {
        DeepHmiLog.info(logCategory, "VehicleDataManager/onAppUnregistered() called with: packageName = [" + packageName + "]");
        final Set<VehicleDataContainer> vehicleDataContainers = getOtherPackagesVehicleData(packageName);
        synchronized (messengerHandlers) {
            if (vehicleDataContainers.size() < cachedVehicleData.size()) {
                if (connected) {
                    cachedVehicleData.clear();
                    cachedVehicleData.addAll(vehicleDataContainers);
                    listener.onVehicleDataChanged(new ArrayList<VehicleDataContainer>(cachedVehicleData));
                }
            }
        }
        // The app is removed even while disconnected, when the union itself was left unchanged.
        registeredPackages.remove(packageName);
    }
}
