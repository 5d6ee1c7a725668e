package com.bosch.myspin.keyboardlib;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.IOException;

/**
 * Is used by the AppSDK service to create a new SharedMemory, read data from the memory
 * and offer a binder transaction that hands the memory to the AppSDK.
 */
public class ServiceSharedMemoryManager implements SharedMemoryManager {

  private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

  /**
   * {@link SharedMemory} that is shared between AppSDK and AppSDK service
   */
  private SharedMemory sharedMemory;
  /** Reader for the shared memory */
  private SharedMemoryReader reader;
  /** Size of the memory */
  private int size = 1500000;

  public ServiceSharedMemoryManager() {
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/SharedMemoryManager, name: MySpinServiceSharedMemory");
  }

  @Override
  public int getSize() {
    // Reports 1500000 until createMemory runs. Afterwards it reports the requested size, even if
    // creation failed.
    return size;
  }

  @Override
  public void createMemory(int sharedMemorySize) throws IOException {
    // The size is stored before creation, so getSize reflects the request even when
    // SharedMemory.create fails.
    this.size = sharedMemorySize;
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/createMemory, size: " + sharedMemorySize + ", API Level: " + Build.VERSION.SDK_INT);
    // An ErrnoException is logged and not rethrown. The manager then stays unallocated, and
    // handleRequest sends the error reply.
    try {
      sharedMemory = SharedMemory.create("MySpinServiceSharedMemory", size);
      reader = SharedMemoryFactory.createSharedReader(sharedMemory);
    } catch (ErrnoException e) {
      DeepHmiLog.logError(logCategory, "SharedMemoryManager/create, Can't create shared memory. ", e);
    }
  }

  @Override
  public void release() {
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/releaseMemory()");
    // The reader's mapping is removed before the underlying memory is closed.
    if (reader != null) {
      reader.close();
    }
    if (sharedMemory != null) {
      sharedMemory.close();
      sharedMemory = null;
    }
    reader = null;
  }

  @Override
  public boolean isAllocated() {
    return sharedMemory != null;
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

    // Throws SecurityException when the caller's interface token differs from the one written in
    // requestSharedMemory.
    data.enforceInterface("com.bosch.de.myspin.android.appsdk.service.ICarConnectionClient");
    // prepare reply parcel
    if (sharedMemory != null) {
      DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/createSharedMemoryResponse, new sharedMemory");
      // This layout must match requestSharedMemory: int 0 followed by the SharedMemory parcelable.
      // A nonzero prefix makes the client throw IOException.
      reply.writeInt(0);
      reply.writeParcelable(sharedMemory, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      reply.writeNoException();
    } else {
      DeepHmiLog.logWarning(logCategory, "SharedMemoryManager/createSharedMemoryResponse: Can't create shared memory");
      // Prefix 1 makes the client reject the reply before it reads the written exception.
      reply.writeInt(1);
      reply.writeException(new IllegalStateException("No shared memory available"));
    }
  }

  /**
   * Makes a binder call to get the {@link SharedMemory} from the
   * service and to use it as {@link MemoryBuffer}
   *
   * @param binder the {@link IBinder}
   * @return a {@link MemoryBuffer}
   * @throws IOException when an IO error occurs
   */
  public static MemoryBuffer fromBinder(IBinder binder) throws IOException {
    // The client maps the memory it receives from the service and writes into it. The service
    // reads it back through getReader.
    return SharedMemoryFactory.createSharedWriter(requestSharedMemory(binder));
  }

  /**
   * Makes a call via the binder transaction to obtain a {@link SharedMemory} from
   * the AppSDK service.
   *
   * @param binder the {@link IBinder}
   * @return the {@link SharedMemory} retrieved from the AppSDK service
   * @throws IOException if the shared memory could not be retrieved from the AppSDK service.
   */
  private static SharedMemory requestSharedMemory(IBinder binder) throws IOException {
    DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/requestSharedMemoryFromService()");
    if (binder == null) {
      throw new IllegalArgumentException("Argument IBinder must no be null");
    }

    SharedMemory memory = null;
    // prepare data parcel
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    try {
      // prepare data parcel and do transaction
      data.writeInterfaceToken("com.bosch.de.myspin.android.appsdk.service.ICarConnectionClient");
      // Synchronous call with flags 0, so reply is filled when transact returns.
      binder.transact(4097, data, reply, 0);

      if (reply == null) {
        throw new IOException("Reply parcel is null");
      }

      // Prefix 0 means a SharedMemory parcelable follows, as written by handleRequest.
      int replyPrefix = reply.readInt();
      if (replyPrefix != 0) {
        throw new IOException("Reply content prefix error. Reply prefix: [" + replyPrefix + " ]");
      }

      memory = reply.readParcelable(SharedMemory.class.getClassLoader());
      DeepHmiLog.logDebug(logCategory, "SharedMemoryManager/requestSharedMemoryFromService:  (AppSDK => Service) found ? " + (memory != null));
    } catch (RemoteException e) {
      // A RemoteException leaves memory null, which is reported below as IOException.
      DeepHmiLog.logError(logCategory, "SharedMemoryManager/requestSharedMemoryFromService. ", e);
    } finally {
      // Both parcels are recycled on every path, including the IOException thrown for a bad
      // prefix.
      if (reply != null) {
        reply.recycle();
      }
      data.recycle();
    }

    if (memory == null) {
      throw new IOException("SharedMemory is null");
    }

    return memory;
  }
}
