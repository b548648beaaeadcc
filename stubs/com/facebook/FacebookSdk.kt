// Stands in for the Facebook SDK's FacebookSdk: the codeless-setup switch and the SDK's executor.
package com.facebook

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object FacebookSdk {
    @JvmField
    var codelessSetupEnabled = false

    @JvmField
    var executor: Executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun getCodelessSetupEnabled() = codelessSetupEnabled

    @JvmStatic
    fun getExecutor() = executor
}
