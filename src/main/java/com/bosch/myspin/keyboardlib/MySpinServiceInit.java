/*
 * Binder interface for four remote calls. A stub dispatches incoming transactions to the local
 * implementation, and a proxy marshals calls to a remote one. Both sides must agree on the
 * descriptor, the transaction codes and the order in which each argument is written and read.
 * setWhitelist and initScreen block for a reply and rethrow a remote exception; applySettings and
 * shutdown are one-way, so the caller neither waits nor learns of failures.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;

import java.util.List;

public interface MySpinServiceInit extends IInterface {

    void setWhitelist(List<PackageInfo> packageInfoList) throws RemoteException;

    void initScreen(ConnectedScreenConfiguration screenConfiguration, String licenseKey) throws RemoteException;

    void applySettings(Bundle settings) throws RemoteException;

    void shutdown() throws RemoteException;

    abstract class MySpinServiceInitStub extends Binder implements MySpinServiceInit {

        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface; on a mismatch the stub throws SecurityException instead of running the
         * call.
         */
        private static final String DESCRIPTOR = "com.bosch.myspin.serverimpl.IMySpinServiceInit";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, so applySettings is
         * FIRST_CALL_TRANSACTION + 2; proxy and stub must use identical values.
         */
        static final int TRANSACTION_setWhitelist = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_initScreen = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_applySettings = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public MySpinServiceInitStub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MySpinServiceInit asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // An in-process binder yields the implementation directly and skips parcelling; any
            // other binder is wrapped in a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MySpinServiceInit))) {
                return ((MySpinServiceInit) iin);
            }
            return new MySpinServiceInitProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setWhitelist: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list in the layout writeTypedList produced; a null list sent by
                    // the proxy arrives as null.
                    List<PackageInfo> info = data.createTypedArrayList(PackageInfo.CREATOR);
                    this.setWhitelist(info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    ConnectedScreenConfiguration _arg0;
                    // A leading int says whether an object follows: 0 means null, and anything
                    // else means the parcelled configuration comes next.
                    if ((0 != data.readInt())) {
                        _arg0 = ConnectedScreenConfiguration.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    java.lang.String _arg1;
                    // The string is read after the configuration, matching the proxy's write
                    // order.
                    _arg1 = data.readString();
                    this.initScreen(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_applySettings: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.applySettings(_arg0);
                    // No reply is written because the proxy sends this call one-way and never
                    // reads one.
                    return true;
                }
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    this.shutdown();
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class MySpinServiceInitProxy implements MySpinServiceInit {
            /**
             * Target binder for every transaction this proxy sends.
             */
            private IBinder remote;

            MySpinServiceInitProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setWhitelist(List<PackageInfo> packageInfoList) throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(packageInfoList);
                    remote.transact(TRANSACTION_setWhitelist, data, reply, 0);
                    // Rethrows on this side an exception the stub recorded in the reply;
                    // writeNoException writes the success marker it reads instead.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initScreen(ConnectedScreenConfiguration screenConfiguration, String licenseKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((screenConfiguration != null)) {
                        data.writeInt(1);
                        screenConfiguration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(licenseKey);
                    remote.transact(TRANSACTION_initScreen, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void applySettings(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((bundle != null)) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with no reply parcel makes transact return without waiting for
                    // the remote method.
                    remote.transact(TRANSACTION_applySettings, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_shutdown, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
