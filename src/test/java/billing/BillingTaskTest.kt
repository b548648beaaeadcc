/*
 * Runs BillingTask in the test process against zzs subclasses that answer with hand-built Bundles.
 * The last constructor argument picks one of four modes: 0 queries product details, 1 lists owned
 * purchases, 2 returns a buy bundle and 3 acknowledges a purchase. Helpers build replies with the
 * RESPONSE_CODE and DEBUG_MESSAGE keys. Each query helper asserts that the listener fires exactly
 * once, so every path, failures included, must report a single result.
 */
package billing

import android.os.Bundle
import android.os.RemoteException
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.zzs
import com.ironsource.iv
import d2.AcknowledgeRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BillingTaskTest {

    /**
     * Builds a client around the given service; of its flags, only subscriptionsAvailable varies
     * between tests.
     */
    private fun client(service: zzs, subscriptionsAvailable: Boolean = true) = PlayBillingClient(
        RuntimeEnvironment.getApplication(), service, HomeDownloadObserver(true, true), true, subscriptionsAvailable, false)

    /**
     * Defaults to code 0 with no debug message, the shape of a successful reply.
     */
    private fun bundle(code: Int = 0, message: String? = null) =
        Bundle().apply { putInt("RESPONSE_CODE", code); putString("DEBUG_MESSAGE", message) }

    /**
     * Each id becomes a minimal JSON object holding only productId.
     */
    private fun details(ids: List<String>) =
        bundle().apply { putStringArrayList("DETAILS_LIST", ArrayList(ids.map { """{"productId":"$it"}""" })) }

    /** Runs mode 0 for [count] products; [answer] gets the batch number and its ids. */
    private fun queryDetails(count: Int, answer: (Int, List<String>) -> Bundle?): Pair<ResultStatus, List<HomeItemListener>> {
        val calls = mutableListOf<Pair<ResultStatus, List<HomeItemListener>>>()
        // batch counts service calls, so answer knows which chunk it is serving.
        var batch = 0
        val service = object : zzs() {
            override fun zzl(apiVersion: Int, packageName: String, type: String, skus: Bundle, extraParams: Bundle) =
                answer(batch++, skus.getStringArrayList("ITEM_ID_LIST")!!)
        }
        val query = ProductQuery("subs", (1..count).map { ProductItem("p$it", "subs") })
        // call() runs synchronously, so the listener has already fired when the size check runs.
        BillingTask(client(service), query, MainFragment { result, list -> calls += result to list }, 0).call()
        assertEquals(1, calls.size)
        return calls[0]
    }

    @Test
    fun productDetailsAreAskedInBatchesOfTwentyAndCollected() {
        val batches = mutableListOf<List<String>>()
        val (result, list) = queryDetails(45) { _, ids -> batches += ids; details(ids) }
        // The 45 ids are sent in chunks of 20, 20 and the remaining 5, in order, so the second
        // chunk starts at p21.
        assertEquals(listOf(20, 20, 5), batches.map { it.size })
        assertEquals("p21", batches[1][0])
        assertEquals(0 to "", result.responseCode to result.debugMessage)
        assertEquals(45, list.size)
        assertTrue(list[44].toString().contains("p45"))
    }

    @Test
    fun aFailingBatchEndsTheQueryKeepingEarlierDetails() {
        // In each case the first batch succeeds and the second fails; the Int is how many details
        // are kept. A RemoteException, a null bundle, a null DETAILS_LIST, a nonzero code and a
        // code-0 bundle without DETAILS_LIST each stop at 20 with their own code and message. The
        // unparsable case keeps 21, because its one valid entry is added before the bad one fails.
        val failures = listOf<Triple<(List<String>) -> Bundle?, Pair<Int, String>, Int>>(
            Triple({ _ -> throw RemoteException() }, 6 to "An internal error occurred.", 20),
            Triple({ ids -> details(ids.take(1)).apply { getStringArrayList("DETAILS_LIST")!!.add("{bad") } },
                6 to "Error trying to decode SkuDetails.", 21),
            Triple({ _ -> null }, 4 to "Item is unavailable for purchase.", 20),
            Triple({ _ -> bundle().apply { putStringArrayList("DETAILS_LIST", null) } }, 4 to "Item is unavailable for purchase.", 20),
            Triple({ _ -> bundle(3, "Billing unavailable") }, 3 to "Billing unavailable", 20),
            Triple({ _ -> bundle() }, 6 to "", 20))
        for ((failure, expected, kept) in failures) {
            val (result, list) = queryDetails(45) { batch, ids -> if (batch == 0) details(ids) else failure(ids) }
            assertEquals(expected, result.responseCode to result.debugMessage)
            assertEquals(kept, list.size)
        }
    }

    private fun purchase(token: String) = """{"productId":"premium","purchaseToken":"$token"}"""

    /**
     * One page of owned purchases: item, data and signature lists of equal length, plus the
     * continuation token for the next page, null on the last.
     */
    private fun page(purchases: List<String>, next: String? = null) = bundle().apply {
        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(purchases.map { "premium" }))
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(purchases))
        putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(purchases.map { "signature" }))
        putString("INAPP_CONTINUATION_TOKEN", next)
    }

    /** Runs mode 1 against pages by continuation token (null for the first). */
    private fun queryPurchases(service: zzs): Pair<ResultStatus, List<Purchase>> {
        val calls = mutableListOf<Pair<ResultStatus, List<Purchase>>>()
        BillingTask(client(service), "inapp", OwnedPurchasesListener { result, list -> calls += result to list }, 1).call()
        assertEquals(1, calls.size)
        return calls[0]
    }

    /**
     * Maps each continuation token to its page. getValue throws for an unlisted token, so an
     * unexpected request fails the test.
     */
    private fun pages(vararg pages: Pair<String?, Bundle?>) = object : zzs() {
        override fun zzj(apiVersion: Int, packageName: String, type: String, token: String?, extraParams: Bundle) =
            pages.toMap().getValue(token)
    }

    @Test
    fun ownedPurchasesFollowTheContinuationToken() {
        // The first page points to page2, whose purchase has an empty token. All three purchases
        // still come back in order, and the empty token is only logged.
        val (result, list) = queryPurchases(pages(
            null to page(listOf(purchase("a"), purchase("b")), "page2"), "page2" to page(listOf(purchase("")))))
        assertSame(BillingResponses.OK, result)
        assertEquals(listOf("a", "b", ""), list.map { it.b() })
        assertTrue(ShadowLog.getLogsForTag("BillingClient").any { it.msg == "BUG: empty/null token!" })
    }

    @Test
    fun ownedPurchaseErrorsGiveAnEmptyList() {
        // A malformed or missing reply, including a bad entry on a later page, reports 6 and drops
        // the purchases already read. A non-OK code is passed through, and a RemoteException
        // becomes -1; every case yields an empty list.
        val missingList = page(listOf(purchase("a"))).apply { remove("INAPP_DATA_SIGNATURE_LIST") }
        val cases = listOf(
            pages(null to missingList) to (6 to "An internal error occurred."),
            pages(null to null) to (6 to "An internal error occurred."),
            pages(null to bundle(7, "Item already owned.")) to (7 to "Item already owned."),
            pages(null to page(listOf(purchase("a")), "2"), "2" to page(listOf("{bad"))) to (6 to "An internal error occurred."),
            object : zzs() {
                override fun zzj(apiVersion: Int, packageName: String, type: String, token: String?, extraParams: Bundle): Bundle =
                    throw RemoteException()
            } to (-1 to "Service connection is disconnected."))
        for ((service, expected) in cases) {
            val (result, list) = queryPurchases(service)
            assertEquals(expected, result.responseCode to result.debugMessage)
            assertEquals(emptyList<Purchase>(), list)
        }
        // Without extra params the plain query is asked, and the stand-in store owns nothing.
        val calls = mutableListOf<List<Purchase>>()
        // The listener asserts OK inside itself, and calls checks that it ran exactly once.
        BillingTask(client(zzs(), false), "subs", OwnedPurchasesListener { result, list ->
            assertSame(BillingResponses.OK, result); calls += list }, 1).call()
        assertEquals(listOf(emptyList<Purchase>()), calls)
    }

    @Test
    fun acknowledgeAndBuyIntentReachTheService() {
        val results = mutableListOf<ResultStatus>()
        val listener = iv { results += it }
        // A plain zzs answers the acknowledge with 8, the override returns 0 for token-1, and a
        // RemoteException becomes -1. The listener receives them in that order.
        BillingTask(client(zzs()), AcknowledgeRequest("token-1"), listener, 3).call()
        val acknowledging = object : zzs() {
            override fun zzd(apiVersion: Int, packageName: String, purchaseToken: String, extraParams: Bundle) =
                bundle(if (purchaseToken == "token-1") 0 else 8)
        }
        BillingTask(client(acknowledging), AcknowledgeRequest("token-1"), listener, 3).call()
        val failing = object : zzs() {
            override fun zzd(apiVersion: Int, packageName: String, purchaseToken: String, extraParams: Bundle): Bundle =
                throw RemoteException()
        }
        BillingTask(client(failing), AcknowledgeRequest("token-1"), listener, 3).call()
        assertEquals(listOf(8 to "Item is not owned by the user.", 0 to "", -1 to "Service connection is disconnected."),
            results.map { it.responseCode to it.debugMessage })

        // Mode 2 returns the service's Bundle to the caller instead of calling a listener; a plain
        // zzs answers code 4.
        val buy = BillingTask(client(zzs()), "premium", "inapp", 2).call() as Bundle
        assertEquals(4, buy.getInt("RESPONSE_CODE"))
        val asked = mutableListOf<String>()
        val selling = object : zzs() {
            override fun zzf(apiVersion: Int, packageName: String, sku: String, type: String, payload: String?): Bundle {
                asked += "$packageName $sku $type"
                if (sku == "broken") throw RemoteException()
                return bundle(1)
            }
        }
        assertEquals(1, (BillingTask(client(selling), "premium", "subs", 2).call() as Bundle).getInt("RESPONSE_CODE"))
        // Unlike modes 0, 1 and 3, mode 2 lets a RemoteException reach the caller.
        assertThrows(RemoteException::class.java) { BillingTask(client(selling), "broken", "subs", 2).call() }
        // The service receives the application package name, the sku and the type, in that order.
        assertEquals(listOf("com.all.social.video.downloader premium subs", "com.all.social.video.downloader broken subs"), asked)
    }
}
