/*
 * Carries sendEvent across a binder. The Proxy writes the interface token, a null flag and the
 * event into a Parcel and transacts synchronously. The Stub checks the token, rebuilds the event
 * with AnalyticsEvent.CREATOR and calls its own sendEvent. asInterface chooses between the local
 * object and a Proxy, so callers use the same interface either way.
 */
package com.bosch.myspin.serverimpl.service.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the service hands analytics events to the analytics transmitter.
 * The stub and the proxy below must agree on the descriptor, the transaction code and the argument order.
 */
public interface AnalyticsEventService extends IInterface {

    void sendEvent(AnalyticsEvent event) throws RemoteException;

    abstract class Stub extends Binder implements AnalyticsEventService {

        private static final String DESCRIPTOR = "com.bosch.myspin.serverimpl.service.analytics.AnalyticsEventService";
        /**
         * FIRST_CALL_TRANSACTION is the lowest code free for user calls; the Proxy and onTransact
         * both use this constant.
         */
        static final int TRANSACTION_sendEvent = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            // attachInterface makes queryLocalInterface return this object, which asInterface
            // relies on for the in-process shortcut.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. In the same process the local object is returned directly.
         * Otherwise calls go through a proxy.
         */
        public static AnalyticsEventService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is called directly, so its sendEvent receives the caller's
            // AnalyticsEvent instance with no parcelling.
            if (((iin != null) && (iin instanceof AnalyticsEventService))) {
                return ((AnalyticsEventService) iin);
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
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query, so a remote getInterfaceDescriptor
                    // returns DESCRIPTOR.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendEvent: {
                    // enforceInterface throws SecurityException if the caller wrote a different
                    // token.
                    data.enforceInterface(DESCRIPTOR);
                    AnalyticsEvent _arg0;
                    // 0 means null, any other value means the event follows.
                    if ((0 != data.readInt())) {
                        _arg0 = AnalyticsEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Runs on a binder thread of the receiving process.
                    this.sendEvent(_arg0);
                    // Written after sendEvent returns, so the Proxy's readException finds no
                    // exception.
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder, which answers the system transactions and returns false
            // for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AnalyticsEventService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendEvent(AnalyticsEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        // The 1 or 0 flag lets null be sent and matches the readInt check in
                        // onTransact.
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it blocks until the stub's onTransact
                    // returns.
                    remote.transact(TRANSACTION_sendEvent, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
