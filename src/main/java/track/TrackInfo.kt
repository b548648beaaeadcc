/*
 * Declares an empty class without fields or methods.
 */
package track

class TrackInfo
