/*
 * Holds a request's settings in read-only fields that Java reads directly; url, id and body may be
 * null.
 */
package request

import android.net.Uri
import java.util.UUID

class Request(
    @JvmField val url: Uri?,
    @JvmField val method: String,
    @JvmField val headers: Map<String?, String?>,
    @JvmField val id: UUID?,
    @JvmField val responseCripplingEnabled: Boolean,
    @JvmField val usePlainHttp: Boolean,
    @JvmField val priorities: List<Int>,
    @JvmField val body: ByteArray?
)
