package y2

import billing.ResultStatus
import com.android.billingclient.api.Purchase

/** The end of an owned-purchases query: its result and, when it succeeded, the purchases of every page. */
class PurchaseQueryResult(@JvmField val result: ResultStatus, @JvmField val purchases: List<Purchase>?, @JvmField val kind: Int)
