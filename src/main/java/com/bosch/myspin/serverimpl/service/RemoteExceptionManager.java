/*
 * Reports every failing client to all listeners through handleRemoteException. The failure may be
 * a failed call reported from outside or a binder death caught by a recipient linked here. One
 * death recipient per app is kept in a map guarded by the object's lock, so it can be unlinked on
 * unregister or all at once. The listener list is copy-on-write and is read without that lock.
 */
package com.bosch.myspin.serverimpl.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.bosch.myspin.keyboardlib.ClientId;
import com.bosch.myspin.keyboardlib.RegisteredApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects failed calls into registered client apps (and their deaths) and reports each failing
 * client to the listeners.
 */
public class RemoteExceptionManager {

    /**
     * Copy-on-write lets handleRemoteException iterate on a binder thread while listeners are
     * added elsewhere.
     */
    private final List<RemoteExceptionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by RegisteredApp, so finding an app's recipient relies on that class's equals and
     * hashCode.
     */
    private final Map<RegisteredApp, IBinder.DeathRecipient> deathRecipients = new HashMap<>();

    public void addExceptionListener(RemoteExceptionListener listener) {
        listeners.add(listener);
    }

    public void handleRemoteException(ClientId clientId) {
        for (RemoteExceptionListener listener : listeners) {
            listener.onRemoteException(clientId);
        }
    }

    public synchronized void registerDeathRecipient(final RegisteredApp app) {
        IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // binderDied runs on a binder thread and reports the app like any failed call.
                handleRemoteException(app.getClientId());
            }
        };
        try {
            // linkToDeath throws RemoteException if the client's process is already dead; the app
            // is then reported at once and no recipient is stored.
            app.getClient().asBinder().linkToDeath(recipient, 0);
            deathRecipients.put(app, recipient);
        } catch (RemoteException e) {
            handleRemoteException(app.getClientId());
        }
    }

    public synchronized void unregisterDeathRecipient(RegisteredApp app) {
        // Removing first means an app with no stored recipient, or one already removed, is skipped
        // without touching its binder.
        IBinder.DeathRecipient recipient = deathRecipients.remove(app);
        if (recipient != null) {
            app.getClient().asBinder().unlinkToDeath(recipient, 0);
        }
    }

    public synchronized void clearDeathRecipients() {
        for (Map.Entry<RegisteredApp, IBinder.DeathRecipient> entry : deathRecipients.entrySet()) {
            // Each stored recipient is unlinked with the same flags, 0, that it was linked with,
            // before the map is emptied.
            entry.getKey().getClient().asBinder().unlinkToDeath(entry.getValue(), 0);
        }
        deathRecipients.clear();
    }
}
