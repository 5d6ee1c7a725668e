/*
 * Carries two calls from an app to the service over Binder: registering and unregistering a
 * messenger binder. The app wraps the service's binder with asInterface and calls the Proxy, which
 * writes the interface token and the binder into a Parcel and blocks in transact. The service
 * extends Stub and receives that binder in onTransact. Both calls send the same payload and differ
 * only in their transaction code.
 */
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which an app hands the service the binder of its vehicle data
 * messenger (and takes it back). Written by hand like keyboardlib/MySpinServiceInit.
 */
public interface VehicleDataMessenger extends IInterface {

    void setVehicleDataMessenger(IBinder messenger) throws RemoteException;

    void removeVehicleDataMessenger(IBinder messenger) throws RemoteException;

    abstract class Stub extends Binder implements VehicleDataMessenger {

        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.vehicledata.VehicleDataMessenger";
        /**
         * The two codes are consecutive from FIRST_CALL_TRANSACTION, and they are the only thing
         * in the request that tells set from remove.
         */
        static final int TRANSACTION_setVehicleDataMessenger = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeVehicleDataMessenger = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static VehicleDataMessenger asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The Stub is found here only when it lives in the calling process; across processes,
            // calls go through the Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof VehicleDataMessenger) {
                return (VehicleDataMessenger) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setVehicleDataMessenger:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the very object the app wrote when both sides share
                    // a process, and otherwise a proxy for it that reaches back into the app.
                    this.setVehicleDataMessenger(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeVehicleDataMessenger:
                    data.enforceInterface(DESCRIPTOR);
                    this.removeVehicleDataMessenger(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled above, such as the framework's own, fall through to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements VehicleDataMessenger {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setVehicleDataMessenger(IBinder messenger) throws RemoteException {
                call(TRANSACTION_setVehicleDataMessenger, messenger);
            }

            @Override
            public void removeVehicleDataMessenger(IBinder messenger) throws RemoteException {
                call(TRANSACTION_removeVehicleDataMessenger, messenger);
            }

            private void call(int code, IBinder messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The binder object itself is passed rather than a copy of any data, so the
                    // service receives a live reference to the app's messenger.
                    data.writeStrongBinder(messenger);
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
