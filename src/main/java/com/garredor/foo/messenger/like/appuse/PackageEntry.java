/*
 * Plain holder pairing a package name with a display label, through getters and setters over
 * package-private fields.
 */
package com.garredor.foo.messenger.like.appuse;

public class PackageEntry {
    String packageName;
    String label;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
