/*
 * Defines a three-call binder interface for querying a version and requesting navigation to a
 * Location or a Bundle placemark; its abstract Stub receives incoming transactions, unpacks the
 * Parcel, calls the subclass's implementation and writes the result back. Each reply starts with a
 * no-exception marker followed by the value, and booleans travel as the ints 1 or 0.
 */
package com.bosch.myspin.keyboardlib;

import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INavigation extends IInterface {
    int getVersion() throws RemoteException;

    boolean navigateToLocation(Location location, String description) throws RemoteException;

    boolean navigateToPlacemark(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements INavigation {
        public Stub() {
            // Registers the descriptor so queryLocalInterface on this binder returns this object
            // for callers in the same process.
            attachInterface(this, "com.bosch.myspin.serversdk.navigation.INavigation");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Location location = null;
            Bundle bundle = null;
            int falseValue = 0;
            boolean handled = true;
            switch (code) {
                case 1:
                    {
                        // Rejects the call with a SecurityException when the caller's interface
                        // token does not match the descriptor.
                        data.enforceInterface("com.bosch.myspin.serversdk.navigation.INavigation");
                        int version = getVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        break;
                    }
                case 2:
                    {
                        data.enforceInterface("com.bosch.myspin.serversdk.navigation.INavigation");
                        // Arguments are read in the sender's write order: an int flag (non-zero
                        // means a Location follows, zero passes null), then the Location, then the
                        // description string.
                        boolean navigated = navigateToLocation(data.readInt() != 0 ? Location.CREATOR.createFromParcel(data) : location,
                                data.readString());
                        reply.writeNoException();
                        reply.writeInt(navigated ? 1 : 0);
                        break;
                    }
                case 3:
                    {
                        data.enforceInterface("com.bosch.myspin.serversdk.navigation.INavigation");
                        boolean navigated = navigateToPlacemark(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : bundle);
                        reply.writeNoException();
                        reply.writeInt(navigated ? 1 : falseValue);
                        break;
                    }
                // interface transaction: reply with the interface descriptor
                case 1598968902:
                    reply.writeString("com.bosch.myspin.serversdk.navigation.INavigation");
                    break;
                default:
                    // Other codes go to Binder's default handling, whose return value is passed
                    // back as whether the call was handled.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }
    }

}
