package com.bosch.softtec.cloud.client.sdk.myspin.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

/**
 * Represents a Language in terms of user settings.
 *
 */
@DatabaseTable(tableName = "language")
public class Language {

	/**
	 * ORMLite assigns this key on insert. It plays no part in equals or hashCode.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	
	/**
	 * Stored as a serialized Locale, so the column holds Java serialization bytes and not the
	 * plain code.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Locale locale;
	
	/**
	 * Only for ORMLite usable constructor.
	 */
	@SuppressWarnings("unused")
	private Language() {}
	
	/**
	 * Creates a new Language.
	 * @param isoLanguageCode The ISO code of the language (e.g. "en" for english language, "de" for german language)
	 */
	public Language(String isoLanguageCode) {
		// A null code becomes an empty language, so construction never fails on null.
		if (isoLanguageCode == null) {
			LOG.warn("isoLanguageCode is null - using empty String instead.");
			isoLanguageCode = "";
		}
		// Lower-casing here makes "EN" and "en" give equal Language objects.
		this.locale = new Locale(isoLanguageCode.toLowerCase());
	}

	/**
	 * Retrieves the ISO code of the language
	 * @return code (en|de). Always lower case.
	 */
	public String getIsoCode() {
		return locale.getLanguage();
	}

	/**
	 * Sets the ISO code of the language.
	 * @param isoLanguageCode (en|de)
	 */
	public void setIsoCode(String isoLanguageCode) {
		this.locale = new Locale(isoLanguageCode.toLowerCase());
	}

	/**
	 * Retrieve the database id.
	 * @return the database id.
	 */
	public long getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return "Language [code= " + getIsoCode() + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode use only the language code, never the database id. Two rows with
		// the same code count as equal.
		return (o instanceof Language) && getIsoCode().equals(((Language) o).getIsoCode());
	}
	
	@Override
	public int hashCode() {
		return getIsoCode().hashCode();
	}
	
	private static final Logger LOG = LoggerFactory.getLogger("Language");
}
