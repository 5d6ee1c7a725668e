package com.bosch.myspin.keyboardlib;

public abstract class PipelineNode {

    protected PipelineNode next;

    public abstract Object process(Object o) throws ProtocolException;

    public final void setNext(PipelineNode next) {
        this.next = next;
    }

    protected void onShutdown() {
    }

    /**
     * Final so the downstream-first order stays fixed; subclasses react through onShutdown.
     */
    public final void shutdown() {
        // "pass on" call stack. When current node completes shutdown the next follows
        if (next != null) {
            next.shutdown();
        }
        // once next node(s) are completed trigger on self and terminate
        onShutdown();
    }
}
