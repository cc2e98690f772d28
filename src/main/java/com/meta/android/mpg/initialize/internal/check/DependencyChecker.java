/*
 * Checks at run time whether each library listed in DependencyLibrary can be loaded, and builds a
 * message naming the ones that cannot.
 */
package com.meta.android.mpg.initialize.internal.check;

public class DependencyChecker {

    /**
     * 返回缺少的依赖库信息，全部存在时返回空字符串
     */
    public static String getMissingLibraries() {
        DependencyLibrary[] librarys = DependencyLibrary.values();

        StringBuilder missingLibraries = new StringBuilder();
        for (DependencyLibrary dependencyLibrary : librarys) {
            // A library counts as present if any one of its class names loads.
            if (!anyClassExists(dependencyLibrary.getClazz())) {
                // The prefix is written once, before the first missing name, so the result is
                // either empty or the prefix followed by space-separated names such as " Glide".
                if (missingLibraries.length() == 0) {
                    missingLibraries.append("\u7f3a\u5c11\u4ee5\u4e0b\u4f9d\u8d56\u5e93:");
                }
                missingLibraries.append(" ").append(dependencyLibrary.getLibraryName());
            }
        }

        return missingLibraries.toString();
    }

    private static boolean classExists(String className) {
        try {
            // Besides loading it, Class.forName also initializes the class.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean anyClassExists(String[] clazz) {
        // A null or empty name array yields false, so such a library is reported missing.
        if (clazz != null) {
            for (String className : clazz) {
                if (classExists(className)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
