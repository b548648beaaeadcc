package config

import android.content.Context
import com.twitter.sdk.android.core.TwitterAuthConfig
import java.util.concurrent.ExecutorService

/** The Twitter SDK's start-up settings. */
class ClientConfig {
    var context: Context? = null
    var logger: Any? = null
    var authConfig: TwitterAuthConfig? = null
    var executorService: ExecutorService? = null
    var debug: Boolean? = null
}
