/*
 * Holds one mutable, nullable string value, null until assigned.
 */
package useragent

class UserAgent {
    @JvmField
    var value: String? = null
}
