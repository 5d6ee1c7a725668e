/*
 * String key-value storage that the connection service passes to its protocol handler, with reads,
 * writes, removal and an explicit commit.
 */
package com.bosch.myspin.keyboardlib;

public interface KeyValueStore {

    String get(String key);

    String getOrDefault(String key, String defaultValue);

    boolean commit();

    void put(String key, String value);

    boolean contains(String key);

    String remove(String key);
}
