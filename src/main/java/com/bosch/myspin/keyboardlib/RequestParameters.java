package com.bosch.myspin.keyboardlib;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds all necessary parameters used to fetch the news from the server.
 *
 */
public class RequestParameters {

    /**
     * Never null. setParameters(null) empties the map instead of dropping it.
     */
    private Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Constructor.
     */
    public RequestParameters() {
    }

    /**
     * Return the value of current query parameters.
     */
    public Map<String, String> getParameters() {
        // Returns the live map. NewsService.requestNews adds cloud_region and
        // cloud_launcher_app_id to it directly.
        return parameters;
    }

    /**
     * Set the query parameters which will be used for the server requests. Passing null clears the current parameters.
     */
    public void setParameters(final Map<String, String> parameters) {
        if (parameters != null) {
            // Keeps the caller's map itself, so later changes by either side are visible to both.
            this.parameters = parameters;
        } else {
            // If a caller's map was stored earlier, that map is emptied too.
            this.parameters.clear();
        }
    }

}
