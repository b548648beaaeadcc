/*
 * Declares an empty class with no members or behaviour.
 */
package cover

class CoverArt
