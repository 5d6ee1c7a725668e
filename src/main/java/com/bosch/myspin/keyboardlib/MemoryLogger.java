package com.bosch.myspin.keyboardlib;

import android.os.Debug;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for memory usage logging.
 * Writes memory usage information to debug ScreenCapturing log category.
 */
public class MemoryLogger {

    /**
     * Used for reporting memory info.
     */
    private class MemInfo {
        long maxHeap;
        long heapSize;
        long heapUsed;
        long nativeHeapSize;
        long nativeHeapAllocated;
        long totalHeap;
        long totalAllocated;

        MemInfo() {
            // -1 marks a value not yet read; run() overwrites every field before logging.
            maxHeap = (long) -1;
            heapSize = (long) -1;
            heapUsed = (long) -1;
            nativeHeapSize = (long) -1;
            nativeHeapAllocated = (long) -1;
            totalHeap = (long) -1;
            totalAllocated = (long) -1;
        }
    }

    /**
     * Field initializers run before the constructor body, so timer and memoryTask already exist
     * here. The first run is immediate, then one every 1000 ms on the MemoryLogTimer thread.
     */
    public MemoryLogger() {
        timer.schedule(memoryTask, 0, 1000);
    }

    /**
     * Timer that runs the memory logging task every second
     */
    private Timer timer = new Timer("MemoryLogTimer");

    /**
     * Task to log the memory usage information
     */
    private TimerTask memoryTask = new TimerTask() {
        @Override
        public void run() {
            MemInfo memInfo = new MemInfo();
            Runtime info = Runtime.getRuntime();

            memInfo.maxHeap = info.maxMemory();
            memInfo.heapSize = info.totalMemory();
            // Used heap is the heap size minus its free part, in bytes. For example, 64 MB total
            // with 20 MB free logs 44 MB.
            memInfo.heapUsed = info.totalMemory() - info.freeMemory();
            memInfo.nativeHeapSize = Debug.getNativeHeapSize();
            memInfo.nativeHeapAllocated = Debug.getNativeHeapAllocatedSize();
            // The totals add the Java heap and native heap figures, e.g. 64 MB heap + 30 MB native
            // = 94 MB.
            memInfo.totalHeap = memInfo.heapSize + memInfo.nativeHeapSize;
            memInfo.totalAllocated = memInfo.heapUsed + memInfo.nativeHeapAllocated;
            logMemInfo(memInfo);
        }
    };

    /**
     * Logs memory usage information
     * @param memInfo to log
     */
    private void logMemInfo(MemInfo memInfo) {
        String info = "MemInfo(Heap: " + memInfo.heapSize + ", Alloc: " + memInfo.heapUsed +
                ",NativeHeap: " + memInfo.nativeHeapSize +
                ",NativeAlloc: " + memInfo.nativeHeapAllocated +
                ", TotalHeap: " + memInfo.totalHeap +
                ", TotalAlloc: " + memInfo.totalAllocated +
                ", MaxHeap: " + memInfo.maxHeap + ")";
        DeepHmiLog.log(DeepHmiLog.LogCategory.ScreenCapturing, "MemoryLogger/" + info);
    }
}
