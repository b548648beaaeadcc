package com.ironsource

import billing.ResultStatus

/** Gets the result of acknowledging a purchase (BillingTask mode 3). */
fun interface iv {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun c(result: ResultStatus)
}
