/*
 * Service-side shared memory owner, and client-side requester, for the legacy memory type.
 * createMemory allocates a named region with a reader over it. handleRequest then answers a binder
 * call with a status int, the file descriptor and the length. fromBinder sends that call and reads
 * the same layout to build a writer over the same region. If handleRequest runs before
 * createMemory or after release, it replies with an error instead.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.IOException;

/**
 * {@link SharedMemoryManager} implementation for the legacy {@link LegacySharedMemory} (not using the {@code SharedMemory} API)
 */
public class LegacySharedMemoryManager implements SharedMemoryManager {

  private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

  /**
   * Shared memory
   */
  LegacySharedMemory legacyMemory;

  /**
   * Reader to the shared memory
   */
  private SharedMemoryReader reader;

  /**
   * getSize reports this value until createMemory overwrites it; release does not reset it.
   */
  private int size = 1500000;

  public LegacySharedMemoryManager() {
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/SharedMemoryManager, name: MySpinServiceSharedMemory");
  }

  /**
   * @return the size of the memory
   */
  @Override
  public int getSize() {
    return size;
  }

  /**
   * Create a new {@link LegacySharedMemory}
   */
  @Override
  public void createMemory(int sharedMemorySize) throws IOException {
    // Stored before allocating, so getSize reports the requested size even if the constructor
    // below throws.
    this.size = sharedMemorySize;
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/createMemory, size: " + sharedMemorySize + ", API Level: " + Build.VERSION.SDK_INT);
    legacyMemory = new LegacySharedMemory("MySpinServiceSharedMemory", size);
    // The reader wraps legacyMemory, so it can only be made after the memory exists.
    reader = SharedMemoryFactory.createSharedReader(legacyMemory);
  }

  @Override
  public void release() {
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/releaseMemory()");
    // The reader is closed before the memory it reads from. The null checks let release run before
    // createMemory or twice.
    if (reader != null) {
      reader.close();
    }
    if (legacyMemory != null) {
      legacyMemory.close();
    }
    // Clearing both makes isAllocated false and getReader return null.
    legacyMemory = null;
    reader = null;
  }

  @Override
  public boolean isAllocated() {
    return legacyMemory != null;
  }

  @Override
  public SharedMemoryReader getReader() {
    return reader;
  }

  @Override
  public void handleRequest(Parcel data, Parcel reply) throws NullPointerException {
    if (data == null) {
      throw new NullPointerException("Parameter [data] must not be null!");
    }

    if (reply == null) {
      throw new NullPointerException("Parameter [reply] must not be null!");
    }

    // The token must match the one requestLegacySharedMemory writes; a mismatch makes
    // enforceInterface throw SecurityException.
    data.enforceInterface("com.bosch.de.myspin.android.appsdk.service.ICarConnectionClient");
    // prepare reply parcel
    if (legacyMemory != null) {
      DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/createSharedMemoryResponse, legacy sharedMemory");
      // Order matters: status 0, descriptor, length. requestLegacySharedMemory reads status,
      // descriptor and length in this sequence.
      reply.writeInt(0);
      reply.writeFileDescriptor(legacyMemory.getFileDescriptor());
      reply.writeInt(legacyMemory.length());
      reply.writeNoException();
    } else {
      DeepHmiLog.logWarning(logCategory, "SharedMemoryManager/createSharedMemoryResponse: Can't create shared memory");
      // Status 1 makes the requester fail on the prefix check before it reads any descriptor.
      reply.writeInt(1);
      reply.writeException(new IllegalStateException("No shared memory available"));
    }
  }

  /**
   * Makes a binder call to get the {@link LegacySharedMemory} from the
   * service and to use it as {@link MemoryBuffer}
   *
   * @param binder the {@link IBinder}
   * @return a {@link MemoryBuffer}
   * @throws IOException when an IO error occurs
   */
  public static MemoryBuffer fromBinder(IBinder binder) throws IOException {
    return SharedMemoryFactory.createSharedWriter(requestLegacySharedMemory(binder));
  }

  /**
   * Makes a call via the binder transaction to obtain the legacy shared memory from the service.
   */
  private static LegacySharedMemory requestLegacySharedMemory(IBinder binder) throws IOException {
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/requestSharedMemoryFromServiceLegacy()");
    if (binder == null) {
      // Checked before any Parcel is obtained, so nothing needs recycling.
      throw new IllegalArgumentException("Argument IBinder must no be null");
    }

    ParcelFileDescriptor fileDescriptor = null;
    // prepare data parcel
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int size = 0;

    try {
      data.writeInterfaceToken("com.bosch.de.myspin.android.appsdk.service.ICarConnectionClient");
      // Flags 0 makes this a blocking call that returns once reply is filled.
      binder.transact(4097, data, reply, 0);

      if (reply == null) {
        throw new IOException("Reply parcel is null");
      }

      int replyPrefix = reply.readInt();
      // For example, the error reply of handleRequest starts with 1 and ends here as an
      // IOException.
      if (replyPrefix != 0) {
        throw new IOException("Reply content prefix error. Reply prefix: [" + replyPrefix + " ]");
      }
      DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/requestSharedMemoryFromServiceLegacy,  (AppSDK => Service) found ? " + reply.hasFileDescriptors());
      fileDescriptor = reply.readFileDescriptor();
      size = reply.readInt();
    } catch (RemoteException e) {
      DeepHmiLog.logError(logCategory, "SharedMemoryManager/requestSharedMemoryFromServiceLegacy", e);
    } finally {
      // Runs on every path, including the IOExceptions thrown inside try, so both parcels are
      // always recycled.
      if (reply != null) {
        reply.recycle();
      }
      data.recycle();
    }

    if (fileDescriptor == null) {
      throw new IOException("ParcelFileDescriptor is null");
    }

    return new LegacySharedMemory(fileDescriptor.getFileDescriptor(), "MySpinServiceSharedMemory", size);
  }
}
