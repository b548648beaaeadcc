// Stands in for Twitter Kit's TwitterConfig: the SDK's start-up settings.
package com.twitter.sdk.android.core

import android.content.Context
import java.util.concurrent.ExecutorService

class TwitterConfig {
    var context: Context? = null
    var logger: Any? = null
    var twitterAuthConfig: TwitterAuthConfig? = null
    var executorService: ExecutorService? = null
    var debug: Boolean? = null
}
