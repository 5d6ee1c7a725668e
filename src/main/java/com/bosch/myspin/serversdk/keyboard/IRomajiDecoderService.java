/*
 * Defines the four calls a keyboard makes on the romaji decoder service, together with the Binder
 * code that carries them across processes. A client gets an object from asInterface; its Proxy
 * writes the interface token and the arguments into a Parcel and blocks in transact. On the
 * service side, a Stub subclass decodes them in onTransact, runs the real method and writes the
 * result back. getNextCandidate takes no argument, so what it returns can only depend on state the
 * service keeps from earlier calls. Both sides must read every value in exactly the order it was
 * written.
 */
package com.bosch.myspin.serversdk.keyboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bosch.myspin.serversdk.uielements.romajikeyboard.StrSegmentClause;
import com.bosch.myspin.serversdk.uielements.romajikeyboard.WnnWord;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder interface of the romaji decoder service, used by the keyboards of client apps. The stub
 * and the proxy below must agree on the descriptor, the transaction codes and the order of the
 * arguments.
 */
public interface IRomajiDecoderService extends IInterface {

    boolean predict(String input, String text, int start, int length) throws RemoteException;

    List<StrSegmentClause> convert(List<String> str, List<String> lookupRomaji, int loglevel) throws RemoteException;

    WnnWord getNextCandidate() throws RemoteException;

    void makeCandidateListOf(int clausePosition) throws RemoteException;

    abstract class Stub extends Binder implements IRomajiDecoderService {

        /**
         * The descriptor goes into every request as the interface token and is checked by
         * enforceInterface; queryLocalInterface also looks it up. Changing it on one side only
         * makes every call fail.
         */
        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.keyboard.IRomajiDecoderService";
        /**
         * Codes are numbered consecutively from FIRST_CALL_TRANSACTION in declaration order.
         * Inserting a method shifts every code after it, so a client and a service with different
         * numbering would run the wrong method.
         */
        static final int TRANSACTION_predict = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_convert = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getNextCandidate = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_makeCandidateListOf = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registering this object under the descriptor is what lets asInterface, in the same
            // process, return it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the local object is returned, otherwise calls go through a proxy.
         */
        public static IRomajiDecoderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRomajiDecoderService) {
                return (IRomajiDecoderService) iin;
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
                // Answers the framework's descriptor query without calling any method of the
                // service.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_predict: {
                    // enforceInterface consumes the token the proxy wrote first and throws if it
                    // is not this descriptor, leaving the parcel at the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    String input = data.readString();
                    String text = data.readString();
                    int start = data.readInt();
                    int length = data.readInt();
                    boolean result = this.predict(input, text, start, length);
                    // The status must come before the result, because the proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the proxy treats
                    // any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_convert: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> str = data.createStringArrayList();
                    List<String> lookupRomaji = data.createStringArrayList();
                    int loglevel = data.readInt();
                    List<StrSegmentClause> result = this.convert(str, lookupRomaji, loglevel);
                    reply.writeNoException();
                    // Writes the count and then each clause's own fields, without class names, to
                    // match createTypedArrayList with the StrSegmentClause CREATOR on the proxy
                    // side. A null list is written as count -1 and comes back as null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getNextCandidate: {
                    data.enforceInterface(DESCRIPTOR);
                    WnnWord result = this.getNextCandidate();
                    reply.writeNoException();
                    // 0 means null, 1 means the word follows.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_makeCandidateListOf: {
                    data.enforceInterface(DESCRIPTOR);
                    this.makeCandidateListOf(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled above, including the framework's own transactions, go to
                    // Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRomajiDecoderService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean predict(String input, String text, int start, int length) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back to the
                // pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(input);
                    data.writeString(text);
                    data.writeInt(start);
                    data.writeInt(length);
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // run predict and written its reply.
                    remote.transact(TRANSACTION_predict, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply, before
                    // any result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<StrSegmentClause> convert(List<String> str, List<String> lookupRomaji, int loglevel)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(str);
                    data.writeStringList(lookupRomaji);
                    data.writeInt(loglevel);
                    remote.transact(TRANSACTION_convert, data, reply, 0);
                    reply.readException();
                    ArrayList<StrSegmentClause> result = reply.createTypedArrayList(StrSegmentClause.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public WnnWord getNextCandidate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getNextCandidate, data, reply, 0);
                    reply.readException();
                    // Reads the 0/1 marker the stub wrote. On 1, the word's fields follow directly
                    // in the reply without a class name, so the WnnWord CREATOR reads them
                    // straight away.
                    return (0 != reply.readInt()) ? WnnWord.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void makeCandidateListOf(int clausePosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(clausePosition);
                    remote.transact(TRANSACTION_makeCandidateListOf, data, reply, 0);
                    // Nothing is read after the status, because the stub writes no result for this
                    // call; a failure on the service side still surfaces here as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
