package app.clean.util

/**
 * Package Filtering Utility
 *
 * Checks whether a package name belongs to this app.
 */
class PackageFilter {

    companion object {
        /** Self package name for identification in filtering operations */
        val SELF_PACKAGES = arrayOf("com.zalnevan.clean.master")

        /**
         * Checks if a package is this app's own package.
         *
         * @param packageName The package name to evaluate
         * @return True if the package is in the self package list, false otherwise
         */
        fun isSelfPackage(packageName: String?): Boolean {
            // Null or empty returns false. Otherwise this is an exact, case-sensitive match
            // against SELF_PACKAGES.
            if (packageName.isNullOrEmpty()) {
                return false
            }
            return SELF_PACKAGES.contains(packageName)
        }
    }
}
