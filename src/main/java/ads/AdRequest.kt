/*
 * An ad request; the class has no fields or methods.
 */
package ads

class AdRequest
