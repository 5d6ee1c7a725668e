/*
 * Hand-written Binder plumbing for calls from the service into an app. Stub receives transactions
 * and dispatches them to the interface methods, while Proxy packs each call into a Parcel and
 * sends it to a remote binder. Both sides must agree on the descriptor, the transaction codes and
 * the order in which each argument is written and read, so a change on one side needs the same
 * change on the other.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * Binder interface from the service to a registered app (the server SDK in that app): frame
 * requests, connection state, head-unit attributes, phone call state and touches. Written by
 * hand like {@link MySpinServiceInit}; stub and proxy agree on descriptor, codes and order.
 */
public interface MySpinServiceClient extends IInterface {

    /** The head unit asks for the next frame of the app. */
    void onStart() throws RemoteException;

    /** @param connected whether a mySPIN connection is established */
    void setVisible(boolean connected) throws RemoteException;

    /** @param attributes the head unit's client data (screen size, capabilities, ...) */
    void setAppAttributes(Bundle attributes) throws RemoteException;

    /** @param phoneCallState the head unit's phone call state */
    void setMode(int phoneCallState) throws RemoteException;

    /** @param event a touch of the head unit, in app coordinates */
    void onTouchEvent(MotionEvent event) throws RemoteException;

    /** Touches for apps of older SDKs: one entry per pointer. */
    void updateRegions(int[] types, int[] xs, int[] ys, int[] ids, int count) throws RemoteException;

    abstract class Stub extends Binder implements MySpinServiceClient {

        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.IMySpinServiceClient";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact's range check
         * and default branch rely on that; a new method needs a code after updateRegions and both
         * bounds updated.
         */
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setVisible = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setAppAttributes = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setMode = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onTouchEvent = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updateRegions = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process queryLocalInterface returns the Stub itself, so calls go direct;
         * any other binder is wrapped in a Proxy, and a null binder gives null.
         */
        public static MySpinServiceClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MySpinServiceClient) {
                return (MySpinServiceClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can check which
            // interface the binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the known range go to Binder's default handling before the interface
            // token is checked.
            if (code < TRANSACTION_onStart || code > TRANSACTION_updateRegions) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token written by Proxy.start does not match
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onStart:
                    onStart();
                    break;
                case TRANSACTION_setVisible:
                    setVisible(data.readInt() != 0);
                    break;
                case TRANSACTION_setAppAttributes:
                    // A nullable object travels as a 1 or 0 flag, followed for 1 by the object's
                    // own parcel form, mirroring the Proxy side.
                    setAppAttributes((data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_setMode:
                    setMode(data.readInt());
                    break;
                case TRANSACTION_onTouchEvent:
                    onTouchEvent((data.readInt() != 0) ? MotionEvent.CREATOR.createFromParcel(data) : null);
                    break;
                default:
                    // Java evaluates arguments left to right, so the arrays are read as types, xs,
                    // ys, ids and then count, the order in which Proxy writes them.
                    updateRegions(data.createIntArray(), data.createIntArray(), data.createIntArray(),
                            data.createIntArray(), data.readInt());
                    break;
            }
            // The reply carries only the no-exception marker, which Proxy.send reads back with
            // readException.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements MySpinServiceClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the interface token, which the Stub checks with
             * enforceInterface.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a synchronous call that waits for the reply; readException
                    // rethrows an exception the other side reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even on failure, so callers must not touch data
                    // after send.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                send(TRANSACTION_onStart, start());
            }

            @Override
            public void setVisible(boolean connected) throws RemoteException {
                Parcel data = start();
                // Booleans travel as ints and are read back as readInt() != 0.
                data.writeInt(connected ? 1 : 0);
                send(TRANSACTION_setVisible, data);
            }

            @Override
            public void setAppAttributes(Bundle attributes) throws RemoteException {
                Parcel data = start();
                if (attributes != null) {
                    data.writeInt(1);
                    attributes.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                send(TRANSACTION_setAppAttributes, data);
            }

            @Override
            public void setMode(int phoneCallState) throws RemoteException {
                Parcel data = start();
                data.writeInt(phoneCallState);
                send(TRANSACTION_setMode, data);
            }

            @Override
            public void onTouchEvent(MotionEvent event) throws RemoteException {
                Parcel data = start();
                if (event != null) {
                    data.writeInt(1);
                    event.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                send(TRANSACTION_onTouchEvent, data);
            }

            @Override
            public void updateRegions(int[] types, int[] xs, int[] ys, int[] ids, int count) throws RemoteException {
                Parcel data = start();
                data.writeIntArray(types);
                data.writeIntArray(xs);
                data.writeIntArray(ys);
                data.writeIntArray(ids);
                // count travels separately from the arrays, and nothing here ties it to their
                // lengths.
                data.writeInt(count);
                send(TRANSACTION_updateRegions, data);
            }
        }
    }
}
