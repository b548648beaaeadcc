/*
 * Runs ShopDialogFragment over a stub Play billing service whose replies are scripted per product
 * type. Billing work is not run at once: BillingHelper posts it into a local queue, and runTasks
 * drains that queue, so the test can see the shop while a request is pending. openShop wires the
 * stub into the activity and opens the shop. The tests then check the price texts built from the
 * product JSON, which buttons reach the store, the progress indicator, the toasts, the links, and
 * that answers do not reach a closed or reopened shop.
 */
package app.media.dialog

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.media.billing.BillingHelper
import billing.HomeDownloadObserver
import billing.PlayBillingClient
import com.all.social.video.downloader.R
import com.google.android.gms.internal.play_billing.zzs
import com.video.downloader.activity.MainActivity
import config.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopDialogTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * BillingHelper's executor adds to this deque instead of running tasks, which lets the test
     * decide when store calls complete.
     */
    private val tasks = ArrayDeque<Runnable>()
    /**
     * Holds "sku type" for every purchase request that reaches the stub store.
     */
    private val bought = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun runTasks() {
        // First in, first out; tasks added while draining are run in the same loop, and idle()
        // then delivers results posted to the main thread.
        while (tasks.isNotEmpty()) tasks.removeFirst().run()
        idle()
    }

    /** A shop over a store that knows the products in [details] (type to JSON of an id) and sells nothing. */
    private fun openShop(details: Map<String, (String) -> String>): ShopDialogFragment {
        // zzl returns the base bundle plus a DETAILS_LIST built from the first requested id when
        // the type has an entry; zzf records the request and then returns the base answer, which
        // the shop reports as a refusal.
        val store = object : zzs() {
            override fun zzl(apiVersion: Int, packageName: String, type: String, skus: Bundle, extraParams: Bundle) =
                super.zzl(apiVersion, packageName, type, skus, extraParams).apply {
                    details[type]?.let { putStringArrayList("DETAILS_LIST", arrayListOf(it(skus.getStringArrayList("ITEM_ID_LIST")!![0]))) }
                }

            override fun zzf(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle {
                bought += "$sku $type"
                return super.zzf(apiVersion, packageName, sku, type, developerPayload)
            }
        }
        activity.billingHelper = BillingHelper(PlayBillingClient(activity, store, HomeDownloadObserver(true, false), true, true, true)) { tasks.add(it) }
        // Lets the connection and the product query finish before the shop opens, so prices are
        // known when it binds.
        runTasks()
        return ShopDialogFragment().also { it.show(activity.supportFragmentManager, "shop"); idle() }
    }

    private fun text(parent: View, id: Int) = parent.findViewById<TextView>(id).text.toString()

    private fun indicator() = activity.supportFragmentManager.findFragmentByTag("IndicatorProgressDialog")

    @Test
    fun showsStorePricesAndEveryBuyButtonAsksTheStore() {
        // Builds one pricing phase; 1990000 micros is 1.99, and the period uses ISO durations such
        // as P1M and P7D.
        val phase = { micros: Long, period: String, price: String ->
            """{"priceAmountMicros":$micros,"billingPeriod":"$period","formattedPrice":"$price"}""" }
        // The subscription has a monthly offer at 1.99 and a second offer with a seven-day free
        // phase followed by 9.99 per year; the lifetime product is a one-time 19.99.
        val shop = openShop(mapOf(
            "subs" to { id -> """{"productId":"$id","subscriptionOfferDetails":[{"pricingPhases":[${phase(1990000, "P1M", "\$1.99")}]},
                {"pricingPhases":[${phase(0, "P7D", "Free")},${phase(9990000, "P1Y", "\$9.99")}]}]}""" },
            "inapp" to { id -> """{"productId":"$id","oneTimePurchaseOfferDetails":{"formattedPrice":"\$19.99"}}""" }))
        val b = shop.binding
        // Item 1 takes the monthly offer, and item 2 takes the one-time price with its own header.
        assertEquals(listOf("\$1.99", "per month", "\$19.99", "one time", "Most flexible"), listOf(text(b.btnShopItem1, R.id.tv_shop_item_price),
            text(b.btnShopItem1, R.id.shop_item_pay_period), text(b.btnShopItem2, R.id.tv_shop_item_price),
            text(b.btnShopItem2, R.id.shop_item_pay_period), text(b.btnShopItem2, R.id.tv_shop_item_header)))
        assertEquals(listOf("7 days free trial", "then \$9.99 per year", "Start free trial"), listOf(R.id.tv_shop_free_trial_days,
            R.id.tv_shop_free_trial_price_yearly, R.id.btn_start_free_trial).map { text(b.freeTrialSection, it) })
        assertTrue(b.termsText.text.toString().contains("\$1.99 per month or \$9.99 per year, or once for \$19.99."))

        // The store refuses each order: the indicator shows while it is asked, then its answer is told.
        b.btnShopItem1.performClick()
        idle()
        // While the store is being asked, the indicator is shown and cannot be cancelled.
        assertFalse((indicator() as androidx.fragment.app.DialogFragment).isCancelable)
        runTasks()
        assertNull(indicator())
        assertEquals("Item is unavailable for purchase.", ShadowToast.getTextOfLatestToast())
        b.freeTrialSection.findViewById<View>(R.id.btn_start_free_trial).performClick()
        b.btnShopItem2.performClick()
        runTasks()
        // Both the trial and item 1 buy premium_subscription, and item 2 buys premium_lifetime;
        // refusals leave the shop open.
        assertEquals(listOf("premium_subscription subs", "premium_subscription subs", "premium_lifetime inapp"), bought)
        assertTrue(shop.dialog!!.isShowing)

        for (button in listOf(b.termsButton, b.privacyButton)) {
            button.performClick()
            val opened = shadowOf(activity).nextStartedActivity
            // The terms and privacy buttons both open the same privacy_url as a view intent.
            assertEquals(Intent.ACTION_VIEW to FeatureFlags.getString("privacy_url"), opened.action to opened.dataString)
        }
        b.closeButton.performClick()
        idle()
        assertNull(shop.dialog)

        // A reopened shop gets no earlier answer; an answer that arrives once it is closed goes nowhere.
        ShadowToast.reset()
        val again = ShopDialogFragment().also { it.show(activity.supportFragmentManager, "shop"); idle() }
        assertNull(ShadowToast.getLatestToast())
        // The click queues a store call, and close runs before runTasks, so the answer arrives
        // after the shop is gone.
        again.binding.btnShopItem1.performClick()
        again.binding.closeButton.performClick()
        runTasks()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun withoutStorePricesTheLayoutDefaultsStayAndNothingIsBought() {
        // With no details for any type, the layout keeps its defaults.
        val b = openShop(emptyMap()).binding
        assertEquals(listOf("", "", "Pay yearly"), listOf(R.id.tv_shop_free_trial_days, R.id.tv_shop_free_trial_price_yearly,
            R.id.btn_start_free_trial).map { text(b.freeTrialSection, it) })
        assertEquals("" to "", text(b.btnShopItem1, R.id.tv_shop_item_price) to b.termsText.text.toString())
        b.btnShopItem1.performClick()
        b.freeTrialSection.findViewById<View>(R.id.btn_start_free_trial).performClick()
        b.btnShopItem2.performClick()
        runTasks()
        assertTrue(bought.isEmpty())
        // Without prices no button queues a store task or shows the indicator.
        assertFalse(tasks.isNotEmpty() || indicator() != null)
    }
}
