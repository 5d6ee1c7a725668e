/*
 * Wraps a protocol channel in the ChannelClient methods and gives it a configure, start, stop life
 * cycle. configure validates the settings and keeps a copy. start builds a ProtocolStateHandler
 * from that copy and the store given through setStore, passes it hosts, credentials and gateway
 * data, starts it and keeps it as the connection. Each ChannelClient call checks the started flag
 * and then delegates to that connection, and stop or close releases it.
 */
package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.ByteBuffer;

public abstract class AbstractConnectionService implements ChannelClient, DeviceInfo {
    private static final Logger logger = LoggerFactory.getLogger("NConnectionService");

    /**
     * Volatile so that a stop on one thread is seen by checkStarted on another; it is set only
     * after the channel has been started and stored.
     */
    private volatile boolean started;
    private ConnectionConfig config;

    private KeyValueStore store;
    private ChannelClient connection;

    /**
     * Configures the connection service with the specified configuration parameters.
     *
     * @param cfg The configuration or routing data.
     * @throws CloudConfigException If the parameters are not valid or incomplete.
     */
    public void configure(ConnectionConfig cfg) throws CloudConfigException {
        if (cfg == null) {
           throw new CloudConfigException("Config is null. Configuration has to be provided.");
        }
        cfg.validate();
        // Keeps a copy so later changes to the caller's object do not reach the running service;
        // copy returns the subclass type, which start and createHosts test for RoutingConfig.
        this.config = cfg.copy();
    }

    /**
     * Creates and starts the communication channel.
     * Afterwards the service is in the started state.
     */
    public void start() {
        // A second start while started does nothing; calling start before a successful configure
        // dereferences a null config and throws NullPointerException.
        if (!started) {
            Credentials creds = new Credentials(config.getUsername(), config.getPassword());
            ProtocolStateHandler channel = createChannel(store, config.isCommunicationEnabled());
            channel.setCredentials(creds,config.isGenericUser(),config.getProperties());
            channel.setHosts(createHosts());
            channel.setMultiHost(config instanceof RoutingConfig);
            if (config instanceof RoutingConfig) {
                channel.setGatewayName(((RoutingConfig)config).getRoutingKey());
            }
            channel.setChannelFactory(new ChannelPoolExecutor(10, 5));
            channel.setDeviceInfo(this);

            channel.start();
            setConnection(channel);
            this.started = true;
        }
    }

    /**
     * @return the client version.
     */
    public final String getDeviceId() {
        return "3.0.4";
    }

    /**
     * Override point for supplying another handler; store is whatever setStore last set, and stays
     * null if setStore was never called.
     */
    protected ProtocolStateHandler createChannel(KeyValueStore store, boolean communicationEnabled) {
        return new ProtocolStateHandler(store, communicationEnabled);
    }

    private Host [] createHosts() {
        Host [] result;
        // compile the list of hosts
        if (config instanceof RoutingConfig) {
            RoutingConfig routingConfig = (RoutingConfig)config;
            result = new Host[routingConfig.getGateways().length];
            int i = 0;

            for (String gateway : routingConfig.getGateways()) {
                // Splits at the last colon, so "name:8443" gives address "name" and port 8443; an
                // entry without a colon makes substring throw, and a non-numeric port makes
                // parseInt throw NumberFormatException.
                String addr = gateway.substring(0, gateway.lastIndexOf(":"));
                int port = Integer.parseInt(gateway.substring(gateway.lastIndexOf(":") + 1));

                result[i++] = new Host(addr, port, routingConfig.getKeyStore());
            }
        } else {
            // Any config that is not a RoutingConfig is treated as a ProviderConfig, so another
            // subclass fails this cast with ClassCastException.
            ProviderConfig providerConfig = (ProviderConfig)config;
            String addr = providerConfig.getProvider().substring(0, providerConfig.getProvider().lastIndexOf(":"));
            int port = Integer.parseInt(providerConfig.getProvider().substring(providerConfig.getProvider().lastIndexOf(":") + 1));
            result = new Host[] {
                    new Host(addr, port, providerConfig.getKeyStore())
            };
        }
        return result;
    }

    protected void setConnection(ChannelClient conn) {
        this.connection = conn;
    }

    protected void setStore(KeyValueStore store) {
        this.store = store;
    }

    protected KeyValueStore getStore() {
        return store;
    }

    /**
     * Synchronized so overlapping stop calls run one after the other; the connection is closed
     * only while started, and both fields are reset either way, so stop can be repeated.
     */
    private synchronized void releaseConnection() {
        if (started) {
            connection.close();
        }
        connection = null;
        started = false;
    }

    /**
     * Stops the service and releases the connection. Can be called in both, the running
     * and the stopped state. On completion the object is set in the stopped state.
     */
    public void stop() {
        releaseConnection();
    }

    @Override
    public void connect() {
        checkStarted();
        connection.connect();
    }

    @Override
    public void reset() {
        checkStarted();
        connection.reset();
    }

    @Override
    public ByteBuffer send(Request request) throws ProtocolException {
        checkStarted();
        return connection.send(request);
    }

    @Override
    public void sendAsync(Request request, ResponseCallback<ByteBuffer> callback) {
        checkStarted();
        connection.sendAsync(request, callback);
    }

    @Override
    public String getSessionId() {
        checkStarted();
        return connection.getSessionId();
    }

    @Override
    public void ping() {
        checkStarted();
        connection.ping();
    }

    @Override
    public void close() {
        this.stop();
    }

    /**
     * Guards each delegating method, so a call before start or after stop throws
     * IllegalStateException instead of using a null connection.
     */
    private void checkStarted() {
        if (!started) {
            throw new IllegalStateException("NConnectionService cannot be used in stopped state.");
        }
    }
}
