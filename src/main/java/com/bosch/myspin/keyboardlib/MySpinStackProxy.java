/*
 * Holds one lazily created proxy that owns the current MySpinStack and replaces it as the
 * handshake reports results. It starts with a MySpinHandshakeStack. handleProtocolVersion then
 * maps the version number to a versioned stack or throws, and onVersionError falls back to a fresh
 * handshake stack. Each new stack is passed to the NewStackHandler, so that handler must be set
 * before either callback fires.
 */
package com.bosch.myspin.keyboardlib;

/**
 * This {@link MySpinHandshakeStack.ProtocolVersionHandler} creates the {@link MySpinStack}
 * matching the received protocol version.
 */
public class MySpinStackProxy implements MySpinHandshakeStack.ProtocolVersionHandler {
    /** logger */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.MySpinProtocol;

    /** Singleton instance */
    private static MySpinStackProxy instance;

    /** stack instance */
    private MySpinStack stack;

    /** NewStackHandler instance */
    private NewStackHandler stackHandler;

    /** the used {@link ClientProtocolVersion} */
    private ClientProtocolVersion protocolVersion;
    
    /** no instance, only via singleton grip*/
    private MySpinStackProxy() {
        // The handshake stack gets this proxy as its ProtocolVersionHandler, which is how it calls
        // back into this class.
        stack = new MySpinHandshakeStack(this);
    }

    /**
     * Get instance of MySpinStackProxy
     *
     * @return MySpinStackProxy instance
     */
    public static MySpinStackProxy getInstance() {
        if (instance == null) {
            synchronized (MySpinStackProxy.class) {
                // This second check stops two threads that both saw null from each building an
                // instance.
                if (instance == null) {
                    instance = new MySpinStackProxy();
                }
            }
        }
        return instance;
    }
    
    @Override
    public void onVersionError() {
        stack = new MySpinHandshakeStack(this);
        stackHandler.onNewStack(stack);
    }

    @Override
    public void handleProtocolVersion(ClientProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
        DeepHmiLog.logInfo(logger, "MySpinStackProxy/handleNewProtocolVersion: " + protocolVersion);
        // A null version restarts with a handshake stack and still notifies the handler.
        if (this.protocolVersion == null) {
            this.stack = new MySpinHandshakeStack(this);
        } else if (this.protocolVersion.getVersionNumber() < 100) {
            throw new ProtocolException("protocol : " + this.protocolVersion.getVersionNumber()+" is not supported!");
        } else if (this.protocolVersion.getVersionNumber() <= 109) {
            this.stack = new MySpinStackV10x(this, this.protocolVersion);
        } else if (this.protocolVersion.getVersionNumber() <= 119) {
            this.stack = new MySpinStackV11x(this, this.protocolVersion);
        } else if (this.protocolVersion.getVersionNumber() <= 129) {
            this.stack = new MySpinStackV12x(this, this.protocolVersion);
        } else {
            throw new ProtocolException("protocol version: " + this.protocolVersion.getVersionNumber() + " is unknown!");
        }
        // The throwing branches skip this line, so the handler keeps the previous stack while
        // this.protocolVersion already holds the rejected version.
        this.stackHandler.onNewStack(this.stack);
    }
    
    public MySpinStack getStack() {
        return stack;
    }
    
    public void setNewStackHandler(NewStackHandler stackHandler) {
        if (null == stackHandler) {
            // Null is refused, so once a handler is set the onNewStack calls above always have a
            // target.
            throw new IllegalArgumentException("NewStackHandler can't be null!");
        }
        this.stackHandler = stackHandler;
    }

    public interface NewStackHandler {
        void onNewStack(MySpinStack newStack);
    }
    
    public class ProtocolException extends RuntimeException {
        public ProtocolException(String string) {
            super(string);
        }
    }    
}
