/*
 * Wraps a client's binder in a Messenger and pairs it with that client's ClientId, so
 * RemoteMethodManager and the vehicle data feature can send Messages to the client. Identity in
 * sets and lookups rests on the ClientId alone.
 */
package com.bosch.myspin.keyboardlib;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Objects;

/**
 * Class which encapsulates the messenger and the client it is connected to.
 */
public class ClientMessenger {
    private final ClientId client;
    private final Messenger messenger;
    private final AppDescriptor clientInfo;

    public ClientMessenger(final ClientId client, final IBinder binder) {
        if (binder == null) {
            throw new IllegalArgumentException("messenger cannot be null!");
        }
        this.client = client;
        this.messenger = new Messenger(binder);
        // The package info is read once here and kept for the life of this wrapper.
        clientInfo = client.getClientPackage();
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the ClientId, so two wrappers around different binders for
        // the same ClientId count as one element in a HashSet.
        return Objects.hash(client);
    }

    @Override
    public boolean equals(final Object toTest) {
        return toTest != null
                && toTest instanceof ClientMessenger
                && Objects.equals(client, ((ClientMessenger)toTest).getClient());
    }

    public void sendMessage(final Message message) throws RemoteException {
        messenger.send(message);
    }

    public ClientId getClient() {
        return client;
    }

    public AppDescriptor getClientInfo() {
        return clientInfo;
    }

    /**
     * Activity is judged from the ClientId's pid state only, not from whether the binder is still
     * alive.
     */
    public boolean isActive() {
        return client.hasPid();
    }
}
