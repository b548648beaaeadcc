/*
 * Holds three switches: report collection, ANR collection and build id collection.
 */
package flags

data class FeatureFlags(val collectReports: Boolean, val collectAnrs: Boolean, val collectBuildIds: Boolean)
