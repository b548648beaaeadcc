package parsing

object MediaSourceChecker {
    /** Cookies to send with a source's media requests, by source name. */
    @JvmField
    val sourceCookies = HashMap<String?, Any?>()

    @JvmStatic
    fun isTikTokSource(source: String?): Boolean = "tiktok".equals(source, ignoreCase = true)
}
