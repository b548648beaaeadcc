package http

/**
 * Base response type; EMPTY is one shared instance that carries no data.
 */
open class Response {
    companion object {
        /** The answer when there is no request to make. */
        @JvmField
        val EMPTY = Response()
    }
}
