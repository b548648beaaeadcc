package clients

import com.twitter.sdk.android.core.j_2

object TwitterClientHolder {
    var instance: j_2? = null
}
