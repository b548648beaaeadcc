/*
 * One shared ResponseHandler, created when the object is first used.
 */
package http

object ResponseHandlers {
    @JvmField
    val DEFAULT = ResponseHandler()
}
