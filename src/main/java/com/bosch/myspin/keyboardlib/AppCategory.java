package com.bosch.myspin.keyboardlib;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents categories that may be assigned to an {@link ApplicationInfo}.
 */
public class AppCategory {
    /**
     * The identifier of this category.
     */
    private String identifier;
    /**
     * A map of translated names for this category.
     */
    private Map<String, String> localizedNames = new HashMap<String, String>();

    /**
     * Default constructor.
     */
    public AppCategory() {

    }

    /**
     * Constructor.
     * @param id An identifier for this category.
     * @param displayMap The list of display names.
     */
    public AppCategory(final String id, final Map<String, String> displayMap) {
        // A null displayMap keeps the empty default map. A non-null map is stored by reference.
        this.identifier = id;
        if (displayMap != null) {
            localizedNames = displayMap;
        }
    }

    /**
     * Returns the id of a category.
     * @return The id of this category
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Get the map containing all names associated to a Category (translation, label etc).
     * @return A map of translated names.
     */
    public Map<String, String> getLocalizedNames() {
        return localizedNames;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal by identifier only, and two null identifiers are equal. instanceof lets subclass
        // instances compare equal. hashCode matches this, giving 0 for null.
        boolean r = true;
        if (this == obj) {
            r = true;
        } else if (!(obj instanceof AppCategory)) {
            r = false;
        } else {
            AppCategory other = (AppCategory) obj;
            if (identifier != null) {
                r = identifier.equals(other.identifier);
            } else if (other.identifier != null) {
                r = false;
            }
        }
        return r;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }
}
