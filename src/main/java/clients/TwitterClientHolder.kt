/*
 * A process-wide slot for one TwitterApiClient, null until some code assigns it.
 */
package clients

import com.twitter.sdk.android.core.TwitterApiClient

object TwitterClientHolder {
    var instance: TwitterApiClient? = null
}
