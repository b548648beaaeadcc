package app.media.billing

import android.app.Activity
import android.app.PendingIntent
import android.os.Bundle
import android.os.RemoteException
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import billing.BillingResponses
import billing.BillingTask
import billing.HomeItemListener
import billing.MainFragment
import billing.PlayBillingClient
import billing.ProductItem
import billing.ProductQuery
import billing.ResultStatus
import com.google.android.gms.internal.play_billing.zzb
import java.util.concurrent.Executor

/**
 * The shop's side of Play billing: the premium products' details, asked for once at start, and
 * their purchase flows, each run as a BillingTask mode on [executor].
 */
class BillingHelper(private val client: PlayBillingClient, private val executor: Executor) {
    /** The one-time (lifetime) product. */
    val productId = "premium_lifetime"

    /** Product id to its details, for the products the store knows. */
    val priceMapLiveData = MutableLiveData<Map<String, HomeItemListener>>()

    /** The id of the product whose request is running, "" when none is. */
    val productLiveData = MutableLiveData<String?>()

    /** The store's answers to the purchase flows, for the shop that last observed them. */
    private var purchaseResult = MutableLiveData<ResultStatus>()

    init {
        // Runs under SUBSCRIPTION_ID, so productLiveData shows the start query as running.
        request(SUBSCRIPTION_ID) {
            val prices = HashMap<String, HomeItemListener>()
            // The products are asked for in turn on the executor thread. An id the store does not
            // know adds no key, so its lookup gives null.
            for ((type, id) in listOf("subs" to SUBSCRIPTION_ID, "inapp" to productId)) {
                val query = ProductQuery(type, listOf(ProductItem(id, type)))
                BillingTask(client, query, MainFragment { _, details -> details.forEach { prices[it.productId] = it } }, 0).call()
            }
            // postValue, because this runs off the main thread.
            priceMapLiveData.postValue(prices)
        }
    }

    /** The subscription product, once the store has sent its details. */
    fun productInfo(): HomeItemListener? = priceMapLiveData.value?.get(SUBSCRIPTION_ID)

    /** The buy-intent request takes no offer: the store's purchase screen lets the user pick the plan. */
    fun launchPurchase(activity: Activity, product: HomeItemListener, offer: SubscriptionOffer) =
        buy(activity, product.productId, "subs")

    fun launchOneTimePurchase(activity: Activity) = buy(activity, productId, "inapp")

    /** A new shop takes the answers from now on; earlier answers and the earlier shop's observer stay behind. */
    fun observeBilling(owner: LifecycleOwner, observer: Observer<ResultStatus>) {
        // Only this owner's observers leave the old LiveData. The fresh instance has no value, so
        // the new observer is never sent an earlier answer on attach.
        purchaseResult.removeObservers(owner)
        purchaseResult = MutableLiveData<ResultStatus>().apply { observe(owner, observer) }
    }

    /** Asks the store for a buy intent and shows its purchase screen when the store sells the product. */
    private fun buy(activity: Activity, id: String, type: String) = request(id) {
        val result = try {
            val answer = BillingTask(client, id, type, 2).call() as Bundle
            // Only on code 0 is BUY_INTENT read. The !! assumes the store always sends it then.
            if (zzb.zzb(answer, TAG) == 0) {
                val intent = answer.getParcelable<PendingIntent>("BUY_INTENT")!!
                activity.startIntentSender(intent.intentSender, null, 0, 0, 0)
            }
            // Code and message are read for every answer, not only failures.
            BillingResponses.create(zzb.zzb(answer, TAG), zzb.zzg(answer, TAG))
        } catch (e: RemoteException) {
            // A broken connection to the store becomes SERVICE_ERROR instead of throwing out of
            // the executor.
            BillingResponses.SERVICE_ERROR
        }
        // Posts to whichever LiveData is current at this moment, so the answer goes to the shop
        // observing now.
        purchaseResult.postValue(result)
    }

    private fun request(id: String, work: () -> Unit) {
        // The id is posted before the work is queued, and "" is posted after the work returns.
        productLiveData.postValue(id)
        // Every store call runs on executor, never on the caller's thread.
        executor.execute {
            work()
            productLiveData.postValue("")
        }
    }

    companion object {
        const val SUBSCRIPTION_ID = "premium_subscription"
        private const val TAG = "BillingHelper"
    }
}
