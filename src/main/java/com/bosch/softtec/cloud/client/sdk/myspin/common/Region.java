package com.bosch.softtec.cloud.client.sdk.myspin.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.Locale;

/**
 * Represents a Region, like country in terms of user settings.
 *
 */
@DatabaseTable(tableName = "region")
public class Region implements Parcelable {

	/**
	 * ORMLite assigns this key on insert. It is also carried through the Parcel.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	
	/**
	 * Stored as a serialized Locale with an empty language and only the country set.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Locale locale;
	
	/**
	 * This field has no column, so it is null for regions loaded from the database until it is
	 * set.
	 */
	private String localizedName;

	/**
	 * Only for ORMLite usable constructor.
	 */
	@SuppressWarnings("unused")
	private Region() {}
		
	/**
	 * Creates a new Region 
	 * @param isoRegionCode The ISO code of the region (e.g. "US" for united states, "DE" for Germany)
	 * @throws IllegalArgumentException If the provided code is empty, null or invalid
	 */
	public Region(String isoRegionCode) {
		// Rejects null and "" before the lookup below.
		if (isoRegionCode == null || isoRegionCode.isEmpty()) {
			throw new IllegalArgumentException("Region code is null or empty!");
		}
		// Upper-cased first because Locale.getCountry() reports country codes in upper case. For
		// example, "de" passes as "DE".
		isoRegionCode = isoRegionCode.toUpperCase();
		boolean isValidCode = false;
		
		// A code is valid only if some locale available on this device uses it as its country. The
		// accepted set therefore depends on the platform.
		Locale[] availableLocales = Locale.getAvailableLocales();
		for (Locale locale : availableLocales) {
			if (isoRegionCode.equals(locale.getCountry())) {
				isValidCode = true;
				break;
			}
		}
		
		if (!isValidCode) {
			throw new IllegalArgumentException("Region code is invalid. Check if it conforms to the ISO 3166 rules.");
		}
		this.locale = new Locale("", isoRegionCode);
	}

	/**
	 * Retrieves the ISO code of the region
	 * @return code (US|DE). Always upper case.
	 */
	public String getIsoCode() {
		return locale.getCountry();
	}

	/**
	 * Sets the ISO code of the country.
	 * @param isoRegionCode This parameter need to conform to the "ISO 3166" rules. E.g. "US" for USA, "DE" for Germany.
	 */
	public void setIsoCode(String isoRegionCode) {
		// This setter does not run the constructor's checks. Its argument is taken as given.
		this.locale = new Locale("", isoRegionCode);
	}

	/**
	 * Retrieves the database id.
	 * @return the database id.
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * Retrieves the localized name.
	 * @return the localized name of the country
	 */
	public String getLocalizedName() {
		return localizedName;
	}

	/**
	 * Set the localized name
	 * @param localizedName Name of the country
	 */
	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}

	/**
	 * Returns the locale of this region
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		// Prints the Locale itself, which for an empty language looks like "_DE".
		return "Region [code=" + locale + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode use only the country code, never the id or the localized name.
		return (o instanceof Region) && getIsoCode().equals(((Region) o).getIsoCode());
	}
	
	@Override
	public int hashCode() {
		return getIsoCode().hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order id, locale, localizedName must match the read order in Region(Parcel).
		dest.writeLong(id);
		dest.writeSerializable(locale);
		dest.writeString(localizedName);
	}
	
	/**
	 * Constructor needed for Parcelable
	 * @param inputParcel parcel to read the region from
	 */
	public Region(Parcel inputParcel) {
		this.id = inputParcel.readLong();
		this.locale = (Locale)inputParcel.readSerializable();
		this.localizedName = inputParcel.readString();
	}
	
	public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
		
		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
		
		@Override
		public Region createFromParcel(Parcel source) {
			return new Region(source);
		}
	};
	
	/**
	 * Compare class based on the localized name of the region.
	 */
	public static class LocalizedNameComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareRegions((Region)lhs, (Region)rhs);
		}
		
		public int compareRegions(Region regionLhs, Region regionRhs) {
			return regionLhs.getLocalizedName().compareTo(regionRhs.getLocalizedName());
		}
	}
}
