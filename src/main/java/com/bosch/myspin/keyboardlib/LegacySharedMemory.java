/*
 * Maps an ashmem region into this process for reading and writing. The region is either one this
 * side creates through MemoryFile or one received as a file descriptor. The mapping address is
 * held until close(). Each call to getInputStream or getOutputStream returns a stream with its own
 * position starting at offset 0, which copies bytes between Java arrays and the mapped address.
 * Only the creating side owns a MemoryFile, so only that side closes one.
 */
package com.bosch.myspin.keyboardlib;

import android.os.MemoryFile;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import libcore.io.Memory;

/**
 * Shared memory for Android versions before the {@code SharedMemory} API: an ashmem region
 * ({@link MemoryFile}) created by the service, or mapped from the descriptor the service hands out.
 * Each stream starts at the beginning of the region.
 */
class LegacySharedMemory {

    /** The region created by this side, null when it was mapped from a received descriptor. */
    private final MemoryFile memoryFile;

    private final FileDescriptor fileDescriptor;

    private final int size;

    private long address;

    LegacySharedMemory(String name, int size) throws IOException {
        this.memoryFile = new MemoryFile(name, size);
        this.fileDescriptor = memoryFile.getFileDescriptor();
        this.size = size;
        // Both constructors map the whole region as shared and read-write, so writes made here are
        // seen by every process that maps the same descriptor.
        this.address = map(fileDescriptor, size);
    }

    LegacySharedMemory(FileDescriptor fileDescriptor, String name, int size) throws IOException {
        this.memoryFile = null;
        this.fileDescriptor = fileDescriptor;
        this.size = size;
        this.address = map(fileDescriptor, size);
    }

    private static long map(FileDescriptor fileDescriptor, int size) throws IOException {
        try {
            return Os.mmap(0, size, OsConstants.PROT_READ | OsConstants.PROT_WRITE, OsConstants.MAP_SHARED,
                    fileDescriptor, 0);
        } catch (ErrnoException e) {
            // The ErrnoException is wrapped so that callers only need to handle IOException.
            throw new IOException(e);
        }
    }

    int getSize() {
        return size;
    }

    int length() {
        return size;
    }

    long getAddress() {
        return address;
    }

    FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    InputStream getInputStream() {
        return new InputStream() {
            private int position;

            @Override
            public int read() {
                byte[] one = new byte[1];
                // Masking with 0xFF turns the byte into a value from 0 to 255, so a stored 0xFF
                // byte is not mistaken for the -1 end marker.
                return read(one, 0, 1) == 1 ? (one[0] & 0xFF) : -1;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) {
                // Reads stop at the region's end. Example: with size 100, position 96 and count
                // 10, four bytes are copied and the next read returns -1.
                int available = Math.min(count, size - position);
                if (available <= 0) {
                    return -1;
                }
                Memory.peekByteArray(address + position, buffer, offset, available);
                position += available;
                return available;
            }
        };
    }

    OutputStream getOutputStream() {
        return new OutputStream() {
            private int position;

            @Override
            public void write(int value) throws IOException {
                write(new byte[] {(byte) value}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                // A write that would pass the end is rejected whole: nothing is copied and the
                // position stays unchanged.
                if (count > size - position) {
                    throw new IOException("LegacySharedMemory/write beyond the end of the memory");
                }
                Memory.pokeByteArray(address + position, buffer, offset, count);
                position += count;
            }
        };
    }

    void close() {
        // address is reset to 0 after unmapping, so a second close() does not unmap again; an
        // unmap failure is logged, not thrown.
        if (address != 0) {
            try {
                Os.munmap(address, size);
            } catch (ErrnoException e) {
                DeepHmiLog.logError(DeepHmiLog.LogCategory.ScreenCapturing, "LegacySharedMemory/close", e);
            }
            address = 0;
        }
        if (memoryFile != null) {
            memoryFile.close();
        }
    }
}
