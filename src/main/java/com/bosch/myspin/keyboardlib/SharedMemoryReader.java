package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Defines a reader for byte level read access to shared memory
 */
public interface SharedMemoryReader {

  /**
   * Reads up to {@code len} bytes from the shared memory into the buffer array {@code b}.
   *
   * @param b     the buffer into which the data is read.
   * @param off   the start offset in the destination array {@code b}.
   * @param len   the number of bytes to read.
   * @return the number of bytes reported as read by the implementation.
   * @throws IOException if an IO error occurs.
   */
  int read(byte[] b, int off, int len) throws IOException;

  /**
   * Closes this reader.
   */
  void close();
}
