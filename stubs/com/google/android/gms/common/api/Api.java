// Stand-in for Google Play Services' com.google.android.gms.common.api.Api: names an API a
// GoogleApiClient is built for (here only LocationServices.API).
package com.google.android.gms.common.api;

/**
 * Holds only a name, while the real Api also carries a client builder and key.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
