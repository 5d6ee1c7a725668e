package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Calendar;

/**
 * Adds the session code and serialized session data to outgoing frames and tracks
 * the session state from the session codes of the responses.
 */
public class SessionHandler extends PipelineNode {
    static private final Logger log = LoggerFactory.getLogger("SessionHandler");

    /** challenge or response data sent as session data */
    private SerializableMessage<?, ?> sessionPayload;
    private Credentials credentials;
    /** the challenge/state phase */
    private SessionCode state;
    /** adjusted time stamp */
    private MetaData clientTime = new MetaData();

    /**
     * Starts in AUTHENTICATE with a credentials request. credentials must not be null.
     */
    public SessionHandler(final Credentials credentials) {
        this.credentials = credentials;
        this.sessionPayload = createSessionRequest();
        this.state = SessionCode.AUTHENTICATE;
    }

    @Override
    public Object process(final Object cmd) throws ProtocolException {
        if (!(cmd instanceof Frame)) {
            throw new ChannelException("Input must be of type frame!");
        }
        Frame request = (Frame) cmd;
        // State and session data from this handler replace whatever the caller put on the frame.
        request.setSessionCode(this.state);

        try {
            request.setSessionData(ThriftSerializer.serialize(this.sessionPayload));
        } catch (TException ex) {
            throw new FrameEncodeException("Could not serialize session payload.", ex);
        }

        // If the next node throws, processResponse is skipped and state and payload stay as they
        // were.
        Frame response = (Frame) next.process(request);
        processResponse(response);
        return response;
    }

    /**
     * Maps server session codes codes to a client session state. In this step critical errors
     * become detected and are reported. This method also translates error codes in client
     * related exceptions. I.e. values in {@link SessionCode} are translated to subclasses of {@link ProtocolException}
     *
     * @param response Frame of the response. The session code and sessionData fields are important.
     */
    private void processResponse(final Frame response) throws ProtocolException {
        // A null session code makes this switch throw NullPointerException.
        switch (response.getSessionCode()) {
            // The session data of a GRANTED response holds a TInitSessionResponse. Later requests
            // send its session id instead of the credentials. State changes only after
            // deserialization succeeds.
            case GRANTED:
                try {
                    TInitSessionResponse grantedSession = new TInitSessionResponse();
                    ThriftSerializer.deserialize(response.getSessionData(), grantedSession);
                    EstablishedSessionRequest service = new EstablishedSessionRequest();
                    service.setSessionId(grantedSession.getSessionId());
                    service.setMetaData(createTimestamp());
                    this.sessionPayload = service;
                } catch (TException ex) {
                    throw new FrameDecodeException("Could not de-serialize session payload.", ex);
                }
                this.state = SessionCode.ESTABLISHED;
                break;
            // State and payload are left unchanged, so a retry sends the same credentials again.
            case INVALID_CREDENTIALS:
                throw new CloudAuthException(this.credentials.getUsername());
            case INVALID_SESSION:
                // Falls back to full authentication with a fresh credentials request before
                // throwing, so a retry by the caller can succeed.
                this.state = SessionCode.AUTHENTICATE;
                this.sessionPayload = createSessionRequest();
                throw new ChannelException("The server did not accept the session id.");
            case CORRUPTED_PAYLOAD:
                throw new FrameDecodeException("The outgoing payload was corrupted and could not be decoded");
            case EXPIRED:
            case UNKNOWN:
                // EXPIRED and unmapped codes both switch to RENEW with a fresh credentials
                // request.
                this.state = SessionCode.RENEW;
                this.sessionPayload = createSessionRequest();
                throw new ChannelException("The server did not accept the expired session id.");
            case ILLEGAL_CODE:
                throw new ChannelException("The server did not understand our session code.");
            case OK:
                break;
            default:
                // Covers session codes a response is not expected to carry. The message shows this
                // handler's own state code.
                throw new ChannelException("State not defined: " + state.getCode());
        }
    }

    /**
     * Updates the client's time offset (zone and daylight saving offset) in the shared meta data.
     *
     * @return the shared {@link MetaData}
     */
    private MetaData createTimestamp() {
        // Both offsets are in milliseconds. For example, UTC+1 during daylight saving gives
        // 3600000 + 3600000 = 7200000.
        Calendar calendar = Calendar.getInstance();
        clientTime.setTimeOffset(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        // The same MetaData instance is updated and returned each time, so all payloads built by
        // this handler share it.
        return clientTime;
    }

    /**
     * Creates a session initialization request with the current user information
     * and a time stamps.
     *
     * @return a new {@link TInitSessionRequest}
     */
    private TInitSessionRequest createSessionRequest() {
        // The password is placed in the session payload and is serialized again on every request
        // until a session is granted.
        TInitSessionRequest request = new TInitSessionRequest();
        request.setUser(this.credentials.getUsername());
        request.setPassword(this.credentials.getPassword());
        request.setMetaData(createTimestamp());
        return request;
    }
}
