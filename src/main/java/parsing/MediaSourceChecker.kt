package parsing

object MediaSourceChecker {
    /** Cookies to send with a source's media requests, by source name. */
    @JvmField
    val sourceCookies = HashMap<String?, Any?>()

    @JvmStatic
    fun isTikTokSource(source: String?): Boolean = "tiktok".equals(source, ignoreCase = true)

    @JvmStatic
    fun isTwitter(source: String?): Boolean = "twitter".equals(source, ignoreCase = true)

    @JvmStatic
    fun isFaceBook(source: String?): Boolean = "facebook".equals(source, ignoreCase = true)

    @JvmStatic
    fun isIns(source: String?): Boolean = "instagram".equals(source, ignoreCase = true)
}
