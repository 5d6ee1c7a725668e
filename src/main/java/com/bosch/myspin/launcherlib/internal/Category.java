/*
 * Adapts a cloud AppCategory to AppMetadata, exposing its identifier and localized names; equality
 * and hash depend only on the identifier, so sets collapse duplicate categories and
 * Collections.disjoint matches by id.
 */
package com.bosch.myspin.launcherlib.internal;

import com.bosch.myspin.keyboardlib.AppCategory;
import com.bosch.myspin.launcherlib.AppMetadata;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * {@link AppMetadata} wrapper for {@link AppCategory}.
 */
class Category implements AppMetadata {

    /**
     * Wrapped Category.
     */
    private AppCategory category;

    /**
     * Creates a new Category-Instance.
     * @param category {@link AppCategory} to wrap
     */
    Category(final AppCategory category) {
        this.category = category;
    }

    @Override
    public String getId() {
        return category.getIdentifier();
    }

    @Override
    public Map<String, String> getParameters() {
        // The localized names are copied, then the identifier is stored under the English language
        // code, replacing any English localized name.
        final HashMap<String, String> params = new HashMap<>(category.getLocalizedNames());
        params.put(Locale.ENGLISH.getLanguage(), category.getIdentifier());
        return params;
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        boolean equals;
        if (this == o) {
            equals = true;
        } else if (!(o instanceof Category)) {
            equals = false;
        } else {
            // cast required before we can access getId()
            Category other = (Category) o;
            // A null id on this side throws here, even though hashCode tolerates null ids.
            equals = this.getId().equals(other.getId());
        }
        return equals;
    }

}
