/*
 * Wraps the cloud SDK's region object behind the library's Region interface and makes it
 * parcelable by writing that object as a nested parcelable. The country code, display name,
 * equality and hash all come from the wrapped region.
 */
package com.bosch.myspin.launcherlib.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.myspin.launcherlib.Region;

import java.util.Locale;

public class RegionImpl implements Region {
    private com.bosch.softtec.cloud.client.sdk.myspin.common.Region mRegion;

    RegionImpl(com.bosch.softtec.cloud.client.sdk.myspin.common.Region region) {
        mRegion = region;
    }

    public RegionImpl(String isoCode) {
        mRegion = new com.bosch.softtec.cloud.client.sdk.myspin.common.Region(isoCode);
    }

    public static final Parcelable.Creator<RegionImpl> CREATOR =
            new Parcelable.Creator<RegionImpl>() {
                @Override
                public RegionImpl createFromParcel(final Parcel source) {
                    return new RegionImpl(source);
                }

                @Override
                public RegionImpl[] newArray(final int size) {
                    return new RegionImpl[size];
                }
            };

    public RegionImpl(final Parcel source) {
        // Reads back the single value that writeToParcel writes, so both sides must keep the same
        // order and count. Passing the SDK class's own loader lets the nested object be found.
        mRegion = source.readParcelable(com.bosch.softtec.cloud.client.sdk.myspin.common.Region.class.getClassLoader());
    }

    @Override
    public String getCountryCode() {
        return mRegion.getIsoCode();
    }

    @Override
    public String getDisplayName(Locale displayLocale) {
        if(displayLocale == null) {
            displayLocale = Locale.getDefault();
        }
        // The wrapped region's locale supplies the country, and its name is rendered in the
        // requested language; a null locale falls back to the device default.
        return mRegion.getLocale().getDisplayCountry(displayLocale);
    }

    public com.bosch.softtec.cloud.client.sdk.myspin.common.Region getRegion() {
        return mRegion;
    }

    @Override
    public int hashCode() {
        return mRegion.hashCode();
    }

    @Override
    public boolean equals(final Object object) {
        // Two wrappers are equal when their wrapped regions are equal, which matches hashCode
        // above.
        return this == object || object instanceof RegionImpl && mRegion.equals(((RegionImpl) object).mRegion);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(mRegion, flags);
    }

}
