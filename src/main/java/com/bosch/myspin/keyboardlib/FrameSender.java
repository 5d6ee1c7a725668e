/*
 * Sends a request frame down a handler chain and returns the response, turning a non-Frame result
 * into ChannelException.
 */
package com.bosch.myspin.keyboardlib;

public class FrameSender extends PipelineStage {

    public FrameSender(final PipelineNode next) {
        super(next);
    }

    public Frame sendFrame(final Frame request) throws ProtocolException {
        try {
            return (Frame) next.process(request);
        } catch (ClassCastException e) {
            throw new ChannelException(e);
        }
    }
}
