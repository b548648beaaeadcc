/*
 * Lists feature types; only one constant is defined so far.
 */
package ml

enum class FeatureType {
    MTML_INTEGRITY_DETECT
}
