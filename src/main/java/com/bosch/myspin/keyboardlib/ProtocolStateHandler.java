/*
 * Runs one daemon thread that turns queued service requests into frames sent over channels from a
 * ConnectionManager. send and sendAsync check a request, wrap it with a callback and add it to a
 * bounded queue. run takes each request, resolves the host, auto-registers when credentials are
 * missing, and then enqueues the frame on a channel. Failures are completed on a five-thread
 * executor. The channel factory, hosts and credentials must be set before start, and a fatal error
 * stops the loop and fails every request still queued.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ProtocolStateHandler extends Thread implements ChannelClient {
    private static final Logger             log = LoggerFactory.getLogger("ProtocolStateHandler");

    /**
     * Capacity 100. add throws IllegalStateException when the queue is full, which send and
     * sendAsync turn into a ChannelException.
     */
    private BlockingQueue<PendingRequest<ByteBuffer>>   requestQueue = new LinkedBlockingQueue<>(100);
    /**
     * Runs RequestTask completions, so failure callbacks do not run on the run-loop thread.
     */
    private ExecutorService                 executor = Executors.newFixedThreadPool(5, new NamedThreadFactory("Outbound"));

    private ConnectionManager         channelFactory;
    private boolean                         multiHost;
    /**
     * Expiry time in epoch seconds. The initial 0 means the first multi-host request always looks
     * up a gateway.
     */
    private int                             hostListExpiry;
    private Host[]                          hosts;
    private DeviceInfo                      deviceInfo;
    private KeyValueStore                   propertyStore;
    private String                          gatewayName;
    private CredentialsHandler              credentialsHandler;

    /**
     * Once set, run stops taking requests and send and sendAsync reject new ones. It is volatile
     * because caller threads and the run loop both read it.
     */
    private volatile ProtocolException   fatalError;
    /**
     * While this is non-null, every request fails at once without being queued. reset clears it
     * and connect sets it.
     */
    private volatile ChannelException cloudDisabledError;

    public ProtocolStateHandler(KeyValueStore propertyStore, boolean isCloudEnabled)
            throws IllegalArgumentException {
        checkNotNull(propertyStore, "propertyStore");
        if (!isCloudEnabled){
            cloudDisabledError = new ChannelException("Cloud communication is disabled at the moment.");
        }

        this.propertyStore = propertyStore;

        setName("ProtocolStateHandler:RunLoop");
        // As a daemon, the run-loop thread does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void start() {
        if (channelFactory == null) {
            throw new IllegalStateException("NChannelFactory must be provided, first!");
        } else if (hosts == null) {
            throw new IllegalStateException("Host(s) must be provided, first!");
        } else if (credentialsHandler == null) {
            throw new IllegalStateException("Credentials must be provided, first!");
        }

        super.start();
    }

    public void setMultiHost(boolean multiHost) {
        this.multiHost = multiHost;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setHosts(Host[] hosts) {
        this.hosts = hosts;
    }

    public void setCredentials(Credentials credentials, boolean persistent,
                               Map<ConfigKey, String> deviceInfo) {
        this.credentialsHandler = new CredentialsHandler(credentials, persistent, deviceInfo, propertyStore);
    }

    public void setChannelFactory(ConnectionManager channelFactory) {
        this.channelFactory = channelFactory;
    }

    @Override
    public ByteBuffer send(Request request) throws ProtocolException {
        checkNotNull(request, "request");
        checkNotNull(request.encode(), "request.payload");
        checkNotNull(request.getProtocol(), "request.payloadType");

        // The disabled check comes first, so a disabled client reports that error even after a
        // fatal error.
        if (cloudDisabledError != null) {
            throw cloudDisabledError;
        } else if (this.fatalError != null) {
            throw this.fatalError;
        }

        Frame rq = buildServiceRequest(request);
        PendingRequest pendingRequest = new PendingRequest(rq, new ResponseHolder());

        try {
            requestQueue.add(pendingRequest);
        } catch (IllegalStateException e) {
            throw new ChannelException(e);
        }

        // The ResponseHolder is this request's callback, and its result is either a
        // ProtocolException or the response buffer.
        Object result = ((ResponseHolder) pendingRequest.getCallback()).getResult();

        if (result instanceof ProtocolException) {
            if (result instanceof CloudAuthException) {
                // handleAuthError runs before the rethrow, so a stale cached login is dropped and
                // the next request can register again.
                handleAuthError((CloudAuthException) result);
            }
            throw (ProtocolException) result;
        } else {
            return (ByteBuffer) result;
        }
    }

    @Override
    public void sendAsync(Request request, ResponseCallback<ByteBuffer> responseListener) {
        checkNotNull(request, "request");
        checkNotNull(request.encode(), "request.payload");
        checkNotNull(request.getProtocol(), "request.payloadType");
        checkNotNull(responseListener, "responseListener");

        if (cloudDisabledError != null) {
            // Unlike send, this method reports failures to the listener instead of throwing them;
            // only null arguments throw.
            responseListener.onError(cloudDisabledError);
        } else {
            if (this.fatalError != null) {
                responseListener.onError(this.fatalError);
                return;
            }

            Frame rq = buildServiceRequest(request);
            PendingRequest<ByteBuffer> pendingRequest = new PendingRequest<>(rq, responseListener);

            try {
                requestQueue.add(pendingRequest);
            } catch (IllegalStateException e) {
                responseListener.onError(new ChannelException(e));
            }
        }
    }

    @Override
    public void reset() {
        cloudDisabledError = null;
    }

    @Override
    public void connect() {
        cloudDisabledError = new ChannelException("Cloud communication is disabled at the moment.");
    }

    @Override
    public String getSessionId() {
        // The username of whichever pair is current, registered or configured.
        return credentialsHandler.getCurrentCredentials().getUsername();
    }

    @Override
    public void ping() {
        // In persistent mode, clearing the cache makes needsRegistration true, so the next queued
        // request runs autoRegister first.
        credentialsHandler.clearCachedCredentials();    // AutoReg on demand
    }

    protected synchronized void handleAuthError(CloudAuthException cae) {
        // Without persistence no new credentials can be obtained, so the error is fatal. With
        // persistence, only an error naming the current username matters. A cached pair is dropped
        // so registration can run again, while a failure with the configured pair is fatal. An
        // error naming any other username is ignored.
        if (!credentialsHandler.isPersistent()) {
            // No auto reg -> set as fatal error
            fatalError = cae;
        } else if (cae.getUsername().equals(credentialsHandler.getCurrentCredentials().getUsername())) {

            if (credentialsHandler.hasCachedCredentials()) {
                credentialsHandler.clearCachedCredentials();    // AutoReg on demand
            } else {
                fatalError = cae;
            }
        }
    }

    private void connect(PendingRequest<ByteBuffer> request) {
        // In single-host mode the first host is added again for every request, so hosts needs at
        // least one entry.
        if (multiHost) {
            ProtocolException protocolException = null;

            if (isHostListExpired()) {
                // Gateway lookups use a fixed gateway login, not the client credentials.
                channelFactory.setCredentials(new Credentials("gateway", "gateway"));
                // Hosts with fewer recorded failures are tried first; the caller's array itself is
                // reordered.
                Arrays.sort(hosts, new Host.FailureComparator());

                protocolException = tryHosts(hosts);
            }

            // Still expired means no gateway answered, so the request fails with the error
            // returned by tryHosts.
            if (isHostListExpired()) {
                request.fail(protocolException);
            }
        } else {
            // Singlehost
            channelFactory.addHost(hosts[0]);
        }
    }

    /**
     * Tries the hosts in order until one gateway answers. A ProtocolException adds a failure to
     * that host and moves on to the next; a Thrift error ends the loop. The returned error stays
     * set even if a later host succeeds.
     */
    private ProtocolException tryHosts(final Host[] hosts) {
        ProtocolException protocolException = null;

        for (Host host : hosts) {
            this.channelFactory.addHost(host);
            FrameSender session = null;

            try {
                session = this.channelFactory.createSession(false);

                Frame frame = session.sendFrame(buildGatewayRequest());
                if (frame.getCode().equals(ResponseCode.SERVICE_UNAVAILABLE)) {
                    throw new ChannelException("Service Unavailable");
                }

                GatewayResponse response = new GatewayResponse();
                ThriftSerializer.deserialize(frame.getPayload(), response);
                String ip = response.getProvider().getAddress();
                int port = response.getProvider().getPort();
                int ttl = response.getProvider().getTtl();
                // Example: at 1,000,000 s with a ttl of 300, the list expires at 1,000,300, and
                // lookups are skipped until then.
                hostListExpiry = (int) (System.currentTimeMillis() / 1000 + ttl);
                // The provider host reuses the key store of the gateway host that answered.
                Host realHost = new Host(ip, port, host.getKeyStore());
                this.channelFactory.addHost(realHost);
                break;
            } catch (ProtocolException pe) {
                protocolException = pe;
                host.setFailures(host.getFailures() + 1);
            } catch (TException e) {
                protocolException = new ChannelException(e);
                log.warn("Thrift problem: {}", e.getLocalizedMessage());
                break;
            } finally {
                // Each session is shut down, whether the attempt succeeded or failed.
                if (session != null) {
                    session.shutdown();
                }
            }
        }

        return protocolException;
    }

    private void autoRegister(PendingRequest<ByteBuffer> request) {
        // run calls this only when nothing is cached, so the configured pair is presented here.
        channelFactory.setCredentials(credentialsHandler.getCurrentCredentials());

        FrameSender rsfs = null;

        try {
            rsfs = channelFactory.createSession(true);

            Frame frame = rsfs.sendFrame(buildAutoRegRequest());

            final AutoRegResponse arresponse = new AutoRegResponse();
            ThriftSerializer.deserialize(frame.getPayload(), arresponse);

            String username = arresponse.getCredentials().getUser();
            String password = arresponse.getCredentials().getPassword();
            // Once a new pair is saved, needsRegistration turns false and later requests skip
            // registration.
            credentialsHandler.storeCredentials(new Credentials(username, password));
        } catch (CloudAuthException cae) {
            // The request fails first, and then handleAuthError decides whether the error is
            // fatal.
            request.fail(cae);
            handleAuthError(cae);
        } catch (Exception e) {
            log.warn("Exception while performing AutoRegistration: {} ", e.getLocalizedMessage());
            request.fail(new ChannelException(e));
        } finally {
            if (rsfs != null) {
                rsfs.shutdown();
            }
        }
    }

    @Override
    public void run() {
        try {
            // fatalError is checked only between requests, so a request that has already been
            // taken is still processed.
            while (fatalError == null) {
                PendingRequest<ByteBuffer> request = requestQueue.take();

                // connect may fail the request, and a failed request skips registration and
                // sending.
                connect(request);

                if ((request.getFailure() == null) && credentialsHandler.needsRegistration()) {
                    autoRegister(request);
                }

                if (request.getFailure() != null) {
                    // Complete Request with error
                    dispatch(new RequestTask(request));
                } else {
                    // The credentials are set again for each request, because the gateway lookup
                    // and registration replace them on the factory.
                    channelFactory.setCredentials(credentialsHandler.getCurrentCredentials());

                    try {

                        final AsyncChannel channel = channelFactory.createChannel();
                        // The FrameResponseCallback gets the request and this handler; the loop
                        // continues without waiting for the reply.
                        channel.enqueue(request.getRequest(), new FrameResponseCallback(request, this));

                    } catch (ChannelException e) {
                        request.fail(e);
                        dispatch(new RequestTask(request));
                        log.warn("Payload could not be sent because the NAsyncChannel could not be created: {}", e.getLocalizedMessage());
                    }
                }
            }

            // Reached only after a fatal error ends the loop; the pause comes before queued
            // requests are failed.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupt, such as the one from close, ends the loop with a ChannelException that
            // becomes the failure for queued requests.
            fatalError = new ChannelException(e);
        }

        failPendingRequests(fatalError);
    }

    @Override
    public void close() {
        channelFactory.close();

        // The interrupt makes run fail the queued requests, possibly while the executor below is
        // shutting down; dispatch then calls their callbacks directly.
        this.interrupt();

        executor.shutdown();

        try {
            // Waits up to one second for running tasks, then forces shutdown.
            boolean success = executor.awaitTermination(1, TimeUnit.SECONDS);
            if (!success) {
                log.warn("Timeout while awaiting to terminate thread pool.");
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void failPendingRequests(ProtocolException failure) {
        List<PendingRequest<ByteBuffer>> requests = new ArrayList<>();
        // drainTo moves the current contents into a list, so requests added afterwards are not
        // failed here.
        requestQueue.drainTo(requests);

        for (PendingRequest<ByteBuffer> request : requests) {
            request.fail(failure);
            dispatch(new RequestTask(request));
        }
    }

    protected void dispatch(RequestTask task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // When the executor refuses the task, for instance after shutdown, the callback gets
            // the error on the calling thread.
            task.getPending().getCallback().onError(new ChannelException(e));
        }
    }

    private Frame buildServiceRequest(Request request) {
        Frame frame = new Frame();
        frame.setPayload(request.encode());
        frame.setCode(ResponseCode.SERVICE_REQUEST);
        frame.setPayloadType(request.getProtocol());
        return frame;
    }

    private Frame buildGatewayRequest() throws TException {
        Frame frame = new Frame();
        GatewayRequest request = new GatewayRequest();
        // gatewayName is the routing key the gateway receives.
        request.setRoutingKey(gatewayName);
        frame.setPayload(ThriftSerializer.serialize(request));
        frame.setCode(ResponseCode.SERVICE_REQUEST);
        frame.setPayloadType(PayloadType.LS_GATEWAY_001);

        return frame;
    }

    private Frame buildAutoRegRequest() throws TException {
        Frame frame = new Frame();
        AutoRegRequest request = new AutoRegRequest();
        Map<SystemProperty, String> properties = new HashMap<>();

        // initially submit all info
        Map<ConfigKey, String> deviceInfoMap = credentialsHandler.getDeviceInfo();
        if (deviceInfoMap != null) {
            for (Map.Entry<ConfigKey, String> entry : deviceInfoMap.entrySet()) {
                properties.put(entry.getKey().getProperty(), entry.getValue());
            }
        }
        // Added after the copied entries, so the device identifier replaces any DEVICE_UID value
        // from the map. setDeviceInfo must have been called first.
        properties.put(SystemProperty.DEVICE_UID, deviceInfo.getDeviceIdentifier());

        request.setProperties(properties);
        frame.setPayload(ThriftSerializer.serialize(request));
        frame.setCode(ResponseCode.SERVICE_REQUEST);
        frame.setPayloadType(PayloadType.AUTOREG_001);

        return frame;
    }

    private boolean isHostListExpired() {
        // The comparison is strict, so the list is still valid during its expiry second.
        return System.currentTimeMillis() / 1000 > hostListExpiry;
    }

    protected void setFatalError(ProtocolException exception) {
        this.fatalError = exception;
    }

    private void checkNotNull(Object value, String name)
            throws IllegalArgumentException {
        if (value == null) {
            log.warn("{} is null!", name);
            throw new IllegalArgumentException(name + " must not be null.");
        }
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
