/*
 * An immutable pair of a permission name and whether it was granted, handed to a request callback.
 */
package com.welromex.repair.permission;

public class Permission {
    private final String name;
    private final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }
}
