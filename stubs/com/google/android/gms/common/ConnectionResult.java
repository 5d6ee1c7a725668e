// Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (play-services-base),
// which no registry here serves. The stand-in GoogleApiClient always connects, so no result is ever built.
package com.google.android.gms.common;

/**
 * Empty here, unlike the real ConnectionResult, which carries an error code and a resolution.
 */
public final class ConnectionResult {
}
