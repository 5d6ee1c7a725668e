/*
 * Builds a request pipeline of SessionHandler, then FrameRequestHandler, then a TransportChannel
 * to the host, using SecureTransport when encrypt is true and PlainTransport otherwise.
 */
package com.bosch.myspin.keyboardlib;

public class FrameHandlerFactory {

    private static final FrameHandlerFactory instance = new FrameHandlerFactory();

    protected FrameHandlerFactory() {
    }

    public PipelineNode createHandlerChain(Host connection, Credentials credentials, boolean encrypt) throws ChannelException {
        Transport transport = encrypt ? new SecureTransport() : new PlainTransport();
        TransportChannel channel = new TransportChannel(connection, transport);

        FrameRequestHandler requestHandler = new FrameRequestHandler();
        requestHandler.setNext(channel);

        SessionHandler sessionHandler = new SessionHandler(credentials);
        sessionHandler.setNext(requestHandler);

        // Returning the head makes each frame pass session handling before encoding and transport.
        return sessionHandler;
    }

    public static FrameHandlerFactory getInstance() {
        return instance;
    }
}
