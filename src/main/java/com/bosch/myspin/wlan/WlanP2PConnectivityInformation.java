/*
 * Binder interface through which another process reads the Wi-Fi P2P connectivity state and
 * registers or unregisters listener binders. Stub is the receiving side: onTransact checks the
 * interface token, unpacks the arguments and calls the abstract methods that a subclass
 * implements. Proxy is the calling side: it writes the same token and arguments into a Parcel and
 * sends them with the matching transaction code. Both sides must agree on DESCRIPTOR, the code
 * numbering and the parcel layout, or enforceInterface rejects the call or fields are read out of
 * place.
 */
package com.bosch.myspin.wlan;

public interface WlanP2PConnectivityInformation extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.bosch.myspin.wlan.WlanP2PConnectivityInformation
    {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact. It is also the key used by attachInterface and queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.bosch.myspin.wlan.IWlanP2PConnectivityInformation";
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns null for a null binder and the local Stub itself when the binder lives in this
         * process. Otherwise it returns a Proxy that marshals every call.
         */
        public static com.bosch.myspin.wlan.WlanP2PConnectivityInformation asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return ((iin!=null && iin instanceof com.bosch.myspin.wlan.WlanP2PConnectivityInformation) ? (com.bosch.myspin.wlan.WlanP2PConnectivityInformation)iin : new Proxy(obj));
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the platform's interface-descriptor query.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConnectivityState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Reply layout: an exception header, then either 1 followed by the flattened
                    // state, or 0 for null. Proxy.getConnectivityState reads it back in that
                    // order.
                    com.bosch.myspin.wlan.ConnectivityState _result = this.getConnectivityState();
                    reply.writeNoException();
                    if ((_result!=null))
                    {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value, which some parcelables use to release resources.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // No reply is written for this case or the next two, because their Proxy methods
                // send them one-way with no reply parcel.
                case TRANSACTION_registerListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _arg0;
                    _arg0 = data.readStrongBinder();
                    this.registerListener(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _arg0;
                    _arg0 = data.readStrongBinder();
                    this.unregisterListener(_arg0);
                    return true;
                }
                case TRANSACTION_release:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.bosch.myspin.wlan.WlanP2PConnectivityInformation
        {
            private android.os.IBinder remote;
            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return remote;
            }
            @Override public com.bosch.myspin.wlan.ConnectivityState getConnectivityState() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.bosch.myspin.wlan.ConnectivityState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two-way call: it blocks until the remote onTransact returns, then
                    // readException rethrows any remote exception before the state is read.
                    remote.transact(Stub.TRANSACTION_getConnectivityState, _data, _reply, 0);
                    _reply.readException();
                    if ((0!=_reply.readInt()))
                    {
                        _result = com.bosch.myspin.wlan.ConnectivityState.CREATOR.createFromParcel(_reply);
                    }
                    else
                    {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public void registerListener(android.os.IBinder listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener);
                    // FLAG_ONEWAY returns as soon as the call is queued, so exceptions in the
                    // remote implementation never reach this caller.
                    remote.transact(Stub.TRANSACTION_registerListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void unregisterListener(android.os.IBinder listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener);
                    remote.transact(Stub.TRANSACTION_unregisterListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void release() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Also one-way, so release returns before the remote side has acted on it.
                    remote.transact(Stub.TRANSACTION_release, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
        /**
         * Proxy and Stub must use the same offsets from FIRST_CALL_TRANSACTION; reordering them on
         * one side only would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_getConnectivityState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_release = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
    public com.bosch.myspin.wlan.ConnectivityState getConnectivityState() throws android.os.RemoteException;
    public void registerListener(android.os.IBinder listener) throws android.os.RemoteException;
    public void unregisterListener(android.os.IBinder listener) throws android.os.RemoteException;
    public void release() throws android.os.RemoteException;
}
