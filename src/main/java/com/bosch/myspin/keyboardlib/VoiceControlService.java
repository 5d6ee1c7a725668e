/*
 * Binder interface for asking the service to grant or give up voice control, and for handing it a
 * messenger. A caller turns an IBinder into a VoiceControlService through asInterface, which gives
 * back the local stub in the same process and a proxy otherwise. The proxy writes the descriptor
 * token and the arguments into a Parcel and transacts. The stub's onTransact checks the token,
 * reads the arguments in the same order, calls the implementation and writes the reply.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the service's voice control (bound with
 * com.bosch.myspin.ACTION_BIND_VOICECONTROL_INTERFACE). Stub and proxy must agree on the
 * descriptor, the transaction codes and the argument order.
 */
public interface VoiceControlService extends IInterface {

    /**
     * On the proxy side the answer travels as an int, and any nonzero value means true.
     */
    boolean hasVoiceControlCapability() throws RemoteException;

    /**
     * The int is passed through unchanged; neither the stub nor the proxy interprets it.
     */
    void requestVoiceControl(int opaqueRequestProperty) throws RemoteException;

    void resignVoiceControl(int opaqueRequestProperty) throws RemoteException;

    void setVoiceControlMessenger(IBinder binder) throws RemoteException;

    abstract class VoiceControlServiceStub extends Binder implements VoiceControlService {

        /**
         * Every proxy call sends this as the interface token, and the stub checks it with
         * enforceInterface, so it must equal the descriptor the remote side uses.
         */
        private static final String DESCRIPTOR = "com.bosch.myspin.serverimpl.IVoiceControlService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION; renumbering or reordering them
         * makes calls land on the wrong method at the other end.
         */
        static final int TRANSACTION_hasVoiceControlCapability = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_requestVoiceControl = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_resignVoiceControl = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setVoiceControlMessenger = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public VoiceControlServiceStub() {
            // Registers this object under the descriptor, which lets queryLocalInterface in
            // asInterface return it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local stub when the binder lives in this process,
         * and otherwise a new proxy that marshals each call.
         */
        public static VoiceControlService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof VoiceControlService) {
                return (VoiceControlService) iin;
            }
            return new VoiceControlServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // The descriptor query carries no interface token, so it is answered without
                    // enforceInterface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_hasVoiceControlCapability: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.hasVoiceControlCapability();
                    // writeNoException must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_requestVoiceControl:
                    data.enforceInterface(DESCRIPTOR);
                    this.requestVoiceControl(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resignVoiceControl:
                    data.enforceInterface(DESCRIPTOR);
                    this.resignVoiceControl(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVoiceControlMessenger:
                    data.enforceInterface(DESCRIPTOR);
                    this.setVoiceControlMessenger(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class VoiceControlServiceProxy implements VoiceControlService {
            private final IBinder remote;

            VoiceControlServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean hasVoiceControlCapability() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The finally block recycles both parcels even when transact or readException
                // throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hasVoiceControlCapability, data, reply, 0);
                    // Rethrows any exception the remote side recorded, before the result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestVoiceControl(int opaqueRequestProperty) throws RemoteException {
                callWithInt(TRANSACTION_requestVoiceControl, opaqueRequestProperty);
            }

            @Override
            public void resignVoiceControl(int opaqueRequestProperty) throws RemoteException {
                callWithInt(TRANSACTION_resignVoiceControl, opaqueRequestProperty);
            }

            @Override
            public void setVoiceControlMessenger(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    remote.transact(TRANSACTION_setVoiceControlMessenger, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by request and resign: the token and then one int, the exact sequence the
             * stub reads for both codes.
             */
            private void callWithInt(int code, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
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
