/*
 * Binder callback interface through which a connectivity-state change is pushed to a listener in
 * another process. Stub unpacks the optional ConnectivityState and calls onConnectivityChanged.
 * Proxy writes the interface token, a presence flag and the state, then sends the call and waits
 * for the reply.
 */
package com.bosch.myspin.wlan;

public interface WlanP2PConnectivityListener extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.bosch.myspin.wlan.WlanP2PConnectivityListener
    {
        /**
         * Interface token checked by enforceInterface and used for the local lookup; it must equal
         * the string that the sending process writes.
         */
        private static final java.lang.String DESCRIPTOR = "com.bosch.myspin.wlan.IWlanP2PConnectivityListener";
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns null for null and the in-process Stub when the binder is local. Otherwise it
         * returns a Proxy.
         */
        public static com.bosch.myspin.wlan.WlanP2PConnectivityListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return ((iin!=null && iin instanceof com.bosch.myspin.wlan.WlanP2PConnectivityListener) ? (com.bosch.myspin.wlan.WlanP2PConnectivityListener)iin : new Proxy(obj));
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnectivityChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.bosch.myspin.wlan.ConnectivityState _arg0;
                    // Presence flag: 1 means a flattened ConnectivityState follows, and 0 means
                    // the argument was null.
                    if ((0!=data.readInt()))
                    {
                        _arg0 = com.bosch.myspin.wlan.ConnectivityState.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    this.onConnectivityChanged(_arg0);
                    // Written only after onConnectivityChanged returns, since the caller waits for
                    // this reply.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.bosch.myspin.wlan.WlanP2PConnectivityListener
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
            @Override public void onConnectivityChanged(com.bosch.myspin.wlan.ConnectivityState connectivityState) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((connectivityState!=null))
                    {
                        _data.writeInt(1);
                        // Uses flags 0 rather than PARCELABLE_WRITE_RETURN_VALUE, because the
                        // state is an argument, not a return value.
                        connectivityState.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Two-way call (flags 0): the sender blocks until the listener's
                    // onConnectivityChanged has finished, and readException rethrows an exception
                    // reported by the remote side.
                    remote.transact(Stub.TRANSACTION_onConnectivityChanged, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * The only code this interface uses; Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_onConnectivityChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void onConnectivityChanged(com.bosch.myspin.wlan.ConnectivityState connectivityState) throws android.os.RemoteException;
}
