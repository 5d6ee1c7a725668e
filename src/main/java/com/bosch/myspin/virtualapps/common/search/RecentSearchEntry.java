package com.bosch.myspin.virtualapps.common.search;

import com.bosch.myspin.keyboardlib.AddressStatePair;

/**
 * Recent search.
 */
public class RecentSearchEntry {
  private String text;

  public RecentSearchEntry(String text) {
    this.text = text;
  }

  /**
   * The text's hash times 31, widened to long.
   */
  long getHashId() {
    return this.hashCode();
  }

  public String getText() {
    return text;
  }

  /**
   * Converts the storage string to the corresponding instance of {@link RecentSearchEntry}.
   *
   * @param storageString The string to convert. Needs to be of the following format:
   *      {@code <position>;<searchString>}
   * @return The pair of position and instance if everything went well.
   * @throws IllegalArgumentException If the storageString does not have the correct format.
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  static AddressStatePair<Integer, RecentSearchEntry> parseEntry(String storageString) {
    RecentSearchEntry searchEntry;
    // An entry with empty text is saved as "3;". The trailing empty part is dropped by split, so
    // the entry fails to parse.
    String[] parameters = storageString.split(";");
    if (parameters.length == 2) {
      // A non-numeric position throws NumberFormatException, which is an IllegalArgumentException,
      // so it takes the same failure path as a bad format.
      int rowPosition = Integer.parseInt(parameters[0]);
      searchEntry = new RecentSearchEntry(parameters[1].replaceAll("/~",";"));
      return new AddressStatePair<>(rowPosition, searchEntry);
    } else {
      throw new IllegalArgumentException("The storage string has to be of the following format:" +
          "<searchString> - " + "but input is: " + storageString);
    }
  }

  /**
   * Null text yields an empty string, which has no position part.
   */
  String toStorageString(int position) {
    StringBuilder storageString = new StringBuilder();
    if (text != null) {// escape ';' so that the stored string can be split again
      String searchWordWithoutTrenner = text.replaceAll(";", "/~");
      storageString.append(position)
          .append(";")
          .append(searchWordWithoutTrenner);
    }
    return storageString.toString();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RecentSearchEntry that = (RecentSearchEntry) o;
    return text.equals(that.text);
  }

  @Override public int hashCode() {
    return text.hashCode() * 31;
  }
}
