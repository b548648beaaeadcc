package urls

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.TreeMap

object UrlEncoding {
    /** The query's parameters sorted by name; a name without "=" gets an empty value. */
    @JvmStatic
    fun parseQuery(rawQuery: String?, decode: Boolean): TreeMap<String?, String?> {
        val params = TreeMap<String?, String?>()
        if (rawQuery == null) return params
        for (param in rawQuery.split("&")) {
            // Splits on every "=", so "a=b=c" has three parts and gets the value "".
            val parts = param.split("=")
            // An empty name, as in "&&" or "=x", is skipped.
            if (parts[0].isEmpty()) continue
            val value = if (parts.size == 2) parts[1] else ""
            // A later duplicate overwrites an earlier one: "a=1&a=2" keeps "2".
            params[if (decode) URLDecoder.decode(parts[0], "UTF-8") else parts[0]] =
                if (decode) URLDecoder.decode(value, "UTF-8") else value
        }
        return params
    }

    /** RFC 3986 encoding (space as %20, "~" kept); null gives "". */
    @JvmStatic
    fun percentEncode(value: String?): String {
        if (value == null) return ""
        // URLEncoder does form encoding; these replaces turn it into RFC 3986, so "a b*~" gives
        // "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    }
}
