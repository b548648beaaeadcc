/*
 * Checks that RewardedInterstitialLoadCallback records a load result on its holder. A loaded ad is
 * stored and marks the holder loaded; a failure clears the ad and the mark. Both outcomes end
 * loading and are passed to the holder's AdCallback.
 */
package rewarded

import ads.AdCallback
import ads.AdLoaderBase
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import org.junit.Assert.*
import org.junit.Test

class RewardedInterstitialLoadCallbackTest {
    @Test
    fun loadedAndFailedLoads() {
        val events = mutableListOf<Any>()
        val holder = RewardedInterstitialAdHolder("unit").apply {
            isLoading.set(true)
            callback = object : AdCallback {
                override fun onAdLoaded(holder: AdLoaderBase) { events += holder }
                override fun onAdFailedToLoad(message: String) { events += message }
            }
        }
        val ad = object : RewardedInterstitialAd() {}
        val loadCallback = RewardedInterstitialLoadCallback(holder)
        loadCallback.onAdLoaded(ad)
        assertTrue(holder.isLoaded.get())
        assertFalse(holder.isLoading.get())
        assertSame(ad, holder.rewardedInterstitialAd)

        // Loading is set again so the failure can be seen to clear it.
        holder.isLoading.set(true)
        loadCallback.onAdFailedToLoad(LoadAdError("No fill"))
        assertFalse(holder.isLoaded.get())
        assertFalse(holder.isLoading.get())
        assertNull(holder.rewardedInterstitialAd)
        // On success the AdCallback gets the holder itself, and on failure the error message.
        assertEquals(listOf(holder, "No fill"), events)
    }
}
