/*
 * Binder contract with two one-argument calls. Stub is the service side: its constructor attaches
 * it as the local interface, and onTransact checks the descriptor token, reads the listener binder
 * and dispatches to the abstract methods. Proxy is the client side: each call writes the same
 * token and binder into a Parcel and transacts with the matching code. asInterface picks between
 * them, giving the local object in-process and a Proxy across processes.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which an app of the 1.1.0 SDK hands the service the binder of its car
 * data change listener (and takes it back), bound with the action
 * "com.bosch.myspin.ACTION_BIND_ELISTENER_REGISTRATION". Written by hand like
 * {@link MySpinServiceInit}.
 */
public interface ElistenerRegistration extends IInterface {

    void registerOnCarDataChangeListener(IBinder listener) throws RemoteException;

    void unregisterOnCarDataChangeListener(IBinder listener) throws RemoteException;

    abstract class Stub extends Binder implements ElistenerRegistration {

        /**
         * Both sides must use this exact descriptor: enforceInterface rejects a transaction whose
         * token differs, and queryLocalInterface looks the local object up by it.
         */
        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.vehicledata.ElistenerRegistration";
        /**
         * Codes are positional; register is the first call code and unregister the next, so both
         * sides must agree on this order.
         */
        static final int TRANSACTION_registerOnCarDataChangeListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterOnCarDataChangeListener = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface is an ElistenerRegistration is
         * returned as is, so in-process calls skip parceling.
         */
        public static ElistenerRegistration asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ElistenerRegistration) {
                return (ElistenerRegistration) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers with the descriptor so a caller can check which interface the binder
                // carries.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerOnCarDataChangeListener:
                    // readStrongBinder yields null if the caller sent none; the value is passed on
                    // unchanged.
                    data.enforceInterface(DESCRIPTOR);
                    this.registerOnCarDataChangeListener(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterOnCarDataChangeListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterOnCarDataChangeListener(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ElistenerRegistration {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerOnCarDataChangeListener(IBinder listener) throws RemoteException {
                call(TRANSACTION_registerOnCarDataChangeListener, listener);
            }

            @Override
            public void unregisterOnCarDataChangeListener(IBinder listener) throws RemoteException {
                call(TRANSACTION_unregisterOnCarDataChangeListener, listener);
            }

            /**
             * Both parcels are recycled in finally, even when transact or readException throws;
             * readException rethrows an exception the service wrote into the reply.
             */
            private void call(int code, IBinder listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
