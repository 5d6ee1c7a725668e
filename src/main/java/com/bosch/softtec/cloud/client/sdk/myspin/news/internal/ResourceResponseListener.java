/*
 * Handles the response to one resource file request. It decodes the payload into a TFileResponse
 * and passes its content to NewsPersistenceHandler.storeResource, using the requested file name
 * and the relative folder from the response. Each branch reports a ResponseStatus back to the
 * NewsService through updateState; the storage branch does so from inside its result callback.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.news.internal;

import com.bosch.myspin.keyboardlib.ProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.NewsService;
import com.bosch.myspin.keyboardlib.NewsStatus;
import com.bosch.myspin.keyboardlib.ObjectCodec;
import com.bosch.myspin.keyboardlib.ResponseCallback;
import com.bosch.myspin.keyboardlib.ResultCallback;
import org.apache.thrift.TException;
import com.bosch.myspin.keyboardlib.TFileResponse;

import java.nio.ByteBuffer;

/**
 * Listener for responses containing resource files.
 */
public class ResourceResponseListener implements ResponseCallback<ByteBuffer> {
    /**
     * Used as the resource URI that storeResource matches against the uri column of missing
     * resources.
     */
    private String fileName;
    private NewsPersistenceHandler persistenceHandler;
    private NewsService responder;

    /**
     * Create a response listener for a response containing resource files.
     * @param fileName key for saving the file to database
     * @param persistenceHandler Database manager
     * @param responder {@link NewsService} which manages the resources
     */
    public ResourceResponseListener(String fileName,
                             NewsPersistenceHandler persistenceHandler,
                             NewsService responder) {
        this.fileName = fileName;
        this.persistenceHandler = persistenceHandler;
        this.responder = responder;
    }

    @Override
    public void onResponse(ByteBuffer response) {
        try {
            TFileResponse fileResponse = new TFileResponse();
            // Decodes the whole backing array, so the buffer must be array-backed and hold exactly
            // the serialized response.
            ObjectCodec.deserialize(response.array(), fileResponse);

            String relativeFolder = fileResponse.filePath;
            // Without a relative path there is nowhere under the message folder to write, so the
            // reply counts as a server error.
            if (relativeFolder == null || relativeFolder.isEmpty()) {
                LOG.error("Filename not present in TFileResponse!");
                responder.updateState(this, ResponseStatus.SERVER_ERROR);
                return;
            }

            // only a response code of 0 carries the resource content
            if (fileResponse.getResponseInfo().getCode() == 0) {
                // Storing runs through the handler's database task; the outcome arrives later in
                // this callback, not on return.
                persistenceHandler.storeResource(fileName, fileResponse.getContent(), relativeFolder,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean value) {
                                // True only when this file was the last missing resource of some
                                // message, so the service is told there are changes.
                                if (value) {
                                    responder.setStatus(NewsStatus.CHANGES);
                                }
                                responder.updateState(ResourceResponseListener.this, ResponseStatus.OK);
                            }

                            @Override
                            public void onError(Exception exception) {
                                // Covers any storage failure, including an IOException from a
                                // relative path that resolves outside the message folder.
                                LOG.error("Failed to store resource: {}", exception.getLocalizedMessage());
                                responder.updateState(ResourceResponseListener.this, ResponseStatus.CLIENT_ERROR);
                            }
                        });
            } else {
                // A nonzero response code carries no usable content and is reported as a server
                // error.
                responder.updateState(this, ResponseStatus.SERVER_ERROR);
            }
        } catch (TException e) {
            // A payload that cannot be decoded is treated as a client-side failure.
            LOG.warn("Could not deserialize response: {}", e.getLocalizedMessage());
            responder.updateState(ResourceResponseListener.this, ResponseStatus.CLIENT_ERROR);
        }
    }

    @Override
    public void onError(ProtocolException event) {
        // Transport-level failures are reported the same way as decoding and storage errors.
        responder.updateState(ResourceResponseListener.this, ResponseStatus.CLIENT_ERROR);
    }

    private static final Logger LOG = LoggerFactory.getLogger("ResourceResponseListener");
}
