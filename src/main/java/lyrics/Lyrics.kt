/*
 * Declares an empty class holding no state and defining no behaviour.
 */
package lyrics

class Lyrics
