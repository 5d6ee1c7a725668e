/*
 * Lowercases keys in put, both getProperty forms and containsKey, so "Width" and "WIDTH" reach the
 * same entry.
 */
package com.bosch.myspin.keyboardlib;

import android.annotation.SuppressLint;

import java.util.Properties;

/**
* Properties that ignore the case of their keys.
*/
@SuppressLint("DefaultLocale")
public class CaseInsensitiveProperties extends Properties {
    
    @Override
    public Object put(Object key, Object value) {
        // Keys must be Strings: any other type throws ClassCastException, and null throws
        // NullPointerException. toLowerCase uses the default locale.
        return super.put(((String) key).toLowerCase(), value);
    }
    
    @Override
    public String getProperty(String key) {
        return super.getProperty(key.toLowerCase());
    }
    
    @Override
    public String getProperty(String key, String defaultValue) {
        return super.getProperty(key.toLowerCase(), defaultValue);
    }
    
    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(((String) key).toLowerCase());
    }
}
