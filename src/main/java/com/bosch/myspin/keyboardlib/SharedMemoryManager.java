package com.bosch.myspin.keyboardlib;

import android.os.Parcel;

import java.io.IOException;

/**
 * Defines management interface for shared memory shared with the AppSDK.
 */
public interface SharedMemoryManager {

  /**
   * @return the size of the memory
   */
  int getSize();

  /**
   * Create a new shared memory with given size.
   */
  void createMemory(int sharedMemorySize) throws IOException;

  /**
   * Release the allocated memory in all cases.
   */
  void release();

  /**
   * @return True if the shared memory is allocated.
   */
  boolean isAllocated();

  /**
   * Returns a reader for reading data from the allocated shared memory.
   */
  SharedMemoryReader getReader();

  /**
   * Handles a request for the shared memory and writes the answer into {@code reply}.
   *
   * @param data Parcel with the incoming data, must not be null
   * @param reply parcel with the reply value, must not be null
   */
  void handleRequest(Parcel data, Parcel reply) throws NullPointerException;
}
