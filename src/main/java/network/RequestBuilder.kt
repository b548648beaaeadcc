/*
 * Carries a request's url, method and user agent, plus mutable headers.
 */
package network

import useragent.UserAgent

class RequestBuilder(@JvmField val url: String?, @JvmField val method: String, @JvmField val userAgent: UserAgent) {
    @JvmField
    val headers = HashMap<String, String>()
}
