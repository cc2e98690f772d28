/*
 * Lists the libraries that DependencyChecker looks for, each with a display name and one or more
 * class names; any one of those names loading proves the library present.
 */
package com.meta.android.mpg.initialize.internal.check;

public enum DependencyLibrary {
    GLIDE("Glide", "com.bumptech.glide.Glide");


    private String[] clazz;
    private String libraryName;

    DependencyLibrary(String libraryName, String... clazz) {
        this.clazz = clazz;
        this.libraryName = libraryName;
    }

    public String[] getClazz() {
        return clazz;
    }

    public String getLibraryName() {
        return libraryName;
    }
}
