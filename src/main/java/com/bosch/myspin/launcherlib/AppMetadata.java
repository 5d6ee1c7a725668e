package com.bosch.myspin.launcherlib;

import java.util.Map;

/**
 * A category attached to an app
 */
public interface AppMetadata {

    /**
     * @return the ID of the category
     */
    public String getId();

    /**
     * @return Map of parameters of this category
     */
    public Map<String, String> getParameters();
}
