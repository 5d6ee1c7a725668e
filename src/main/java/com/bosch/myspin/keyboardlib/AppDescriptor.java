/*
 * Holds the package name that identifies a client app, plus an optional display name and optional
 * virtual or HTML container class names taken from the app's attributes. Equality and hash code
 * use only the package name, so descriptors that differ only in display name or class names are
 * equal. Setting both class names to non-null values is rejected with IllegalStateException.
 */
package com.bosch.myspin.keyboardlib;

/**
 * This class wraps metadata about the running HMI app.<br>
 * It is identified by its package name.
 */
public class AppDescriptor {
    /**
     * The package name of the running client application.
     */
    private final String packageName;

    /**
     * Application name transferred with {@code com.bosch.myspin.KEY_WHITELIST_APP_ID}. May be {@code null}.
     */
    private String displayName;

    private String virtualAppClassName;
    private String htmlContainerAppClassName;

    public AppDescriptor(String packageName) {
        // A null name fails here with NullPointerException. The ':' check matters because ClientId
        // joins the package name and the PID with ':' to build its id string.
        if (packageName.isEmpty()) {
            throw new IllegalArgumentException("package name must not be empty");
        }

        if (packageName.contains(":")) {
            throw new IllegalArgumentException("package name must not contain ':'");
        }

        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other != null &&
                other instanceof AppDescriptor &&
                packageName.equals(((AppDescriptor) other).getPackageName());
    }

    /**
     * Returns the display name, which falls back to the package name when none was set.
     */
    public String toString() {
        return getDisplayName();
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setVirtualAppClassName(String virtualAppClassName) {
        this.virtualAppClassName = virtualAppClassName;

        // Passing null never throws, so both class names can be cleared in any order. To switch an
        // app from one kind to the other, clear the old class name first.
        if (virtualAppClassName != null && htmlContainerAppClassName != null) {
            throw new IllegalStateException(packageName + " cant be a virtual and html container app at the same time");
        }
    }

    void setHtmlContainerAppClassName(String htmlContainerAppClassName) {
        this.htmlContainerAppClassName = htmlContainerAppClassName;

        if (htmlContainerAppClassName != null && virtualAppClassName != null) {
            throw new IllegalStateException(packageName + " cant be a virtual and html container app at the same time");
        }
    }

    public String getDisplayName() {
        return displayName == null ? packageName : displayName;
    }

    public String getVirtualAppClassName() {
        return virtualAppClassName;
    }

    public String getHtmlContainerAppClassName() {
        return htmlContainerAppClassName;
    }

    public boolean isVirtualApp() {
        return virtualAppClassName != null;
    }

    public boolean isHtmlContainerApp() {
        return htmlContainerAppClassName != null;
    }
}
