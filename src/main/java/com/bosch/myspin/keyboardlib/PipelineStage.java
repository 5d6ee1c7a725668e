/*
 * Holds the next node and forwards shutdown to it, so next must not be null.
 */
package com.bosch.myspin.keyboardlib;

public abstract class PipelineStage {

    protected PipelineNode next;

    public PipelineStage(PipelineNode next) {
        this.next = next;
    }

    public void shutdown() {
        next.shutdown();
    }
}
