/*
 * Defines the calls a client makes on the service, plus the Binder code that carries them between
 * processes. The Stub reads each call's arguments from the Parcel in a fixed order and runs the
 * matching method. The Proxy writes the arguments in that same order, sends the transaction and
 * reads back the result. Both sides share the transaction codes, the descriptor token and the
 * null-flag encoding of Bundles. Any change to a method's arguments must therefore change the
 * Stub's read order and the Proxy's write order together.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface from an app (the server SDK) to the service, bound with the action
 * "com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE". Written by hand like {@link MySpinServiceInit}.
 * The code 4097 is kept free for the shared memory transaction the service handles itself.
 */
public interface IMySpinService extends IInterface {

    void registerClient(MySpinServiceClient client, int activityId, String packageName, String activityName,
                        int sdkVersion, Bundle appAttributes) throws RemoteException;

    boolean isConnected() throws RemoteException;

    void setSize(int width, int height, int bytesPerFrame) throws RemoteException;

    Bundle getInfo() throws RemoteException;

    Bundle getStatus() throws RemoteException;

    void handleMethod(int command, Bundle argument) throws RemoteException;

    Bundle handleReturnMethod(int command, Bundle argument) throws RemoteException;

    /**
     * Base class for the service side: a subclass implements the interface methods, and onTransact
     * turns each incoming transaction into one of those calls.
     */
    abstract class Stub extends Binder implements IMySpinService {

        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.IMySpinService";
        /**
         * The seven codes run consecutively from FIRST_CALL_TRANSACTION, which lets onTransact
         * accept all of them with one range check.
         */
        static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setSize = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_handleMethod = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_handleReturnMethod = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when a caller
            // in the same process asks for it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process, so calls go straight through without Parcels. Otherwise returns a Proxy that
         * forwards every call over the binder.
         */
        public static IMySpinService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMySpinService) {
                return (IMySpinService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A leading int marks presence: 0 means null, and anything else means a Bundle follows.
         * writeBundle writes 1 or 0 to match, and both sides must use this pair so reads stay
         * aligned with writes.
         */
        private static Bundle readBundle(Parcel data) {
            return (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        private static void writeBundle(Parcel data, Bundle bundle) {
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any interface token is checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven, such as the one kept free in the header comment, go to
            // Binder.onTransact, which a subclass may override to handle them.
            if (code < TRANSACTION_registerClient || code > TRANSACTION_handleReturnMethod) {
                return super.onTransact(code, data, reply, flags);
            }
            // Fails the call if the Parcel does not begin with the token that the Proxy writes in
            // start().
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerClient: {
                    MySpinServiceClient client = MySpinServiceClient.Stub.asInterface(data.readStrongBinder());
                    int activityId = data.readInt();
                    String packageName = data.readString();
                    String activityName = data.readString();
                    int sdkVersion = data.readInt();
                    registerClient(client, activityId, packageName, activityName, sdkVersion, readBundle(data));
                    // writeNoException must come before any result, because the Proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_isConnected: {
                    boolean connected = isConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    break;
                }
                case TRANSACTION_setSize:
                    // Java evaluates arguments left to right, so the three ints are read as width,
                    // height and bytesPerFrame, the order the Proxy writes them.
                    setSize(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getInfo: {
                    Bundle info = getInfo();
                    reply.writeNoException();
                    writeBundle(reply, info);
                    break;
                }
                case TRANSACTION_getStatus: {
                    Bundle status = getStatus();
                    reply.writeNoException();
                    writeBundle(reply, status);
                    break;
                }
                case TRANSACTION_handleMethod: {
                    int command = data.readInt();
                    handleMethod(command, readBundle(data));
                    reply.writeNoException();
                    break;
                }
                // After the range check, only TRANSACTION_handleReturnMethod can reach this
                // branch.
                default: {
                    int command = data.readInt();
                    Bundle result = handleReturnMethod(command, readBundle(data));
                    reply.writeNoException();
                    writeBundle(reply, result);
                    break;
                }
            }
            return true;
        }

        /**
         * Client side for a binder in another process. Each method builds a Parcel that starts
         * with the interface token, sends it synchronously with flags 0 and decodes the reply.
         */
        private static class Proxy implements IMySpinService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call; the returned reply is positioned after the exception header. */
            private Parcel send(int code, Parcel data) throws RemoteException {
                // The data Parcel is always recycled here. The reply is recycled here only on
                // failure; otherwise the caller owns it and must recycle it after reading.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the Stub side reported, and otherwise
                    // skips the header written by writeNoException.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            @Override
            public void registerClient(MySpinServiceClient client, int activityId, String packageName,
                                       String activityName, int sdkVersion, Bundle appAttributes) throws RemoteException {
                Parcel data = start();
                // A null client is sent as a null binder, which the Stub's asInterface turns back
                // into null.
                data.writeStrongBinder((client != null) ? client.asBinder() : null);
                data.writeInt(activityId);
                data.writeString(packageName);
                data.writeString(activityName);
                data.writeInt(sdkVersion);
                writeBundle(data, appAttributes);
                // This reply carries no value, so it is recycled as soon as send returns.
                send(TRANSACTION_registerClient, data).recycle();
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel reply = send(TRANSACTION_isConnected, start());
                try {
                    // The Stub writes 1 or 0, and any non-zero int counts as connected.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setSize(int width, int height, int bytesPerFrame) throws RemoteException {
                Parcel data = start();
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(bytesPerFrame);
                send(TRANSACTION_setSize, data).recycle();
            }

            /**
             * Shared by the calls that return a Bundle: reads the null flag and the Bundle from
             * the reply, and recycles the reply even if reading throws.
             */
            private Bundle bundleCall(int code, Parcel data) throws RemoteException {
                Parcel reply = send(code, data);
                try {
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getInfo() throws RemoteException {
                return bundleCall(TRANSACTION_getInfo, start());
            }

            @Override
            public Bundle getStatus() throws RemoteException {
                return bundleCall(TRANSACTION_getStatus, start());
            }

            @Override
            public void handleMethod(int command, Bundle argument) throws RemoteException {
                Parcel data = start();
                data.writeInt(command);
                writeBundle(data, argument);
                send(TRANSACTION_handleMethod, data).recycle();
            }

            @Override
            public Bundle handleReturnMethod(int command, Bundle argument) throws RemoteException {
                Parcel data = start();
                data.writeInt(command);
                writeBundle(data, argument);
                return bundleCall(TRANSACTION_handleReturnMethod, data);
            }
        }
    }
}
