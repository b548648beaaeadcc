package http

import java.util.UUID
import network.RequestBuilder
import retry.RetryPolicy

/** A request ready to be sent; its body is set after it is built. */
class HttpRequest(
    @JvmField val id: UUID,
    @JvmField val responseHandler: ResponseHandler,
    @JvmField val requestBuilder: RequestBuilder,
    @JvmField val extras: Map<*, *>,
    @JvmField val responseCripplingEnabled: Boolean,
    @JvmField val priorities: IntArray,
    @JvmField val usePlainHttp: Boolean,
    @JvmField val retryPolicy: RetryPolicy,
    @JvmField val timeoutMillis: Long
) : Response() {
    /** Requests waiting on this one. */
    @JvmField
    val pendingRequests = ArrayList<HttpRequest>()
    /**
     * Starts at 0 for every request. mode and body are the only fields that change after
     * construction.
     */
    @JvmField
    var mode = 0
    /**
     * Null from construction until the body is set. Readers must allow for null.
     */
    @JvmField
    var body: ByteArray? = null
}
