package com.gallarix.core.components.packages;

/**
 * Keeps track of restricted packages.
 */
public interface PackageHandler {
    /**
     * Clears the packages list.
     */
    void clear();

    /**
     * Adds a new package to be restricted
     *
     * @param packageName - the package to add
     */
    void addPackage(String packageName);

    /**
     * Checks if the package is restricted.
     *
     * @param packageName - The package name to check
     * @param addIfNotExists - If true, then would add the package if it doesn't exists
     * @return true if restricted, false otherwise
     */
    boolean isPackageRestricted(String packageName, boolean addIfNotExists);

    /**
     * removes the package from the restricted packages.
     *
     * @param packageName - the package to remove
     */
    void removePackage(String packageName);

    /**
     * Checks if the package has been added before
     *
     * @param packageName - the package name to check
     * @return true if the package has been added before
     */
    boolean hasPackage(String packageName);

}
