/*
 * Immutable value object: the constructor stores all four strings as given, and each getter
 * returns its field unchanged.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Where and how a web app is started: its start URL, the credentials its pages ask for and the
 * package name it is installed under.
 */
public class EntryPoint {

    private final String url;
    private final String userName;
    private final String password;
    private final String packageName;

    /**
     * Any argument may be null; nothing here checks it, so callers of the getters must expect
     * null.
     */
    public EntryPoint(String url, String userName, String password, String packageName) {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPackageName() {
        return packageName;
    }
}
