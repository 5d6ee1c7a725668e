package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Write side of shared memory. SharedMemoryFactory builds it over either SharedMemory or
 * LegacySharedMemory.
 */
public interface MemoryBuffer {

  /**
   * @return the size of the shared memory in bytes
   */
  int getSize();

  /**
   * Writes data into this memory.
   *
   * @param data the data
   */
  void write(byte[] data) throws IOException;

  /**
   * @return the memory address
   */
  long getAddress();

  /**
   * Releases the mapping of this memory.
   */
  void unmap();
}
