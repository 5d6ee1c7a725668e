package com.bosch.myspin.keyboardlib;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.bosch.myspin.serversdk.compression.NativeCompressionHandler;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reader and Writer factory for shared memory usage
 */
public class SharedMemoryFactory {

  private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

  /**
   * Creates a new reader for reading data from the passed {@code sharedMemory}
   *
   * @param sharedMemory the {@link SharedMemory} to create the reader for
   * @return the configured {@link SharedMemoryReader}
   * @throws IOException when an IO error occurs
   */
  static SharedMemoryReader createSharedReader(SharedMemory sharedMemory) throws IOException {
    return new SharedMemoryStreamReader(sharedMemory);
  }

  /**
   * Creates a new writer for writing data into the passed {@code sharedMemory}
   *
   * @param sharedMemory the {@link SharedMemory} to create the Writer for
   * @return the configured {@link MemoryBuffer}
   * @throws IOException when an IO error occurs
   */
  public static MemoryBuffer createSharedWriter(SharedMemory sharedMemory) throws IOException {
    return new SharedMemoryBuffer(sharedMemory);
  }

  /**
   * Implementation of a {@link SharedMemoryReader} for shared memory
   * */
  private static class SharedMemoryStreamReader implements SharedMemoryReader {

    private ByteBuffer buffer;

    SharedMemoryStreamReader(SharedMemory sharedMemory) throws IOException {
      try {
        // A mapping failure is logged and rethrown as IOException, so callers handle only one
        // exception type.
        buffer = sharedMemory.mapReadWrite();
      } catch (ErrnoException e) {
        logError(e);
        throw new IOException(e);
      }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      // Each call takes a fresh read-only view that starts at position zero. Every read therefore
      // copies from the start of the region, and the mapped buffer's position is left unchanged.
      buffer.asReadOnlyBuffer().get(b, off, len);
      return len;
    }

    @Override
    public void close() {
      // After the first call the buffer is null, so repeated close calls do nothing.
      if (buffer != null) {
        SharedMemory.unmap(buffer);
        buffer = null;
      }
    }
  }

  /**
   * Implementation of a {@link MemoryBuffer} for shared memory using {@link SharedMemory}
   *
   */
  private static class SharedMemoryBuffer implements MemoryBuffer {

    private ByteBuffer buffer;
    private long address;
    private int size = -1;

    SharedMemoryBuffer(SharedMemory sharedMemory) throws IOException {
      try {
        buffer = sharedMemory.mapReadWrite();
        size = sharedMemory.getSize();
        // Taken only after mapping succeeds, because the address is derived from the mapped
        // buffer.
        address = NativeCompressionHandler.getBufferAddressNative(buffer);
      } catch (ErrnoException e) {
        logError(e);
        throw new IOException(e);
      }
    }

    @Override
    public int getSize() {
      return size;
    }

    @Override
    public long getAddress() {
      return address;
    }

    @Override
    public void write(byte[] data) throws IOException {
      ((Buffer) buffer).clear();
      // The clear() above resets the position to zero, so each write starts at the beginning of
      // the region. Data longer than the mapping throws BufferOverflowException.
      buffer.put(data);
    }

    @Override
    public void unmap() {
      // After the first call the buffer is null, so repeated unmap calls do nothing.
      if (buffer != null) {
        SharedMemory.unmap(buffer);
        buffer = null;
      }
    }
  }

  /**
   * Creates a {@link MemoryBuffer}
   * using LegacySharedMemory that isn't based on {@link SharedMemory}
   */
  public static MemoryBuffer createSharedWriter(LegacySharedMemory sharedMemory) {
    // Writes go through the legacy memory's output stream. unmap is a no-op, so this buffer never
    // releases the legacy memory.
    return new MemoryBuffer() {
      @Override
      public int getSize() {
        return sharedMemory.getSize();
      }

      @Override
      public long getAddress() {
        return sharedMemory.getAddress();
      }

      @Override
      public void write(byte[] data) throws IOException {
        sharedMemory.getOutputStream().write(data);
      }

      @Override
      public void unmap() {}
    };
  }

  /**
   * Creates a {@link SharedMemoryReader}
   * using LegacySharedMemory that isn't based on {@link SharedMemory}
   *
   */
  static SharedMemoryReader createSharedReader(LegacySharedMemory sharedMemory) {
    return new SharedMemoryReader() {
      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        // Returns the stream's own count, which may be less than len, or -1 at end of stream.
        return sharedMemory.getInputStream().read(b, off, len);
      }

      @Override
      public void close() {}
    };
  }

  private static void logError(Exception e) {
    DeepHmiLog.logError(logCategory, "MemoryReaderWriterFactory, ", e);
  }
}
