/*
 * Polls the splash at a fixed interval by re-posting itself on the given handler until a
 * navigation condition is met. Example: a 10000 ms timeout with a 20 ms interval gives 500 ticks.
 * If the fragment is detached or its activity is finishing, the loop stops without navigating.
 */
package app.download.ui

import android.os.Handler
import ads.AppConfig
import util.NetworkUtil
import java.util.concurrent.atomic.AtomicLong

class TimeoutChecker(
    private val splash: SplashFragment,
    private val ownerHandler: Handler,
    timeOutInMillis: Long
) : Runnable {

    // Number of polls left before the splash gives up waiting
    private val remainingTicks = AtomicLong(timeOutInMillis / splash.pollIntervalMillis)

    override fun run() {
        // When this check fails nothing is re-posted, so the polling ends quietly.
        if (splash.activity != null &&
            !splash.requireActivity().isFinishing &&
            splash.isAdded
        ) {
            if (splash.isFirstOpen()) {
                val context = splash.requireContext()
                // Without a network connection the first-open splash stops waiting at once.
                if (!NetworkUtil.isConnected(context)) {
                    SplashFragment.navigateNext(splash)
                    return
                }
                if (splash.languageSelected.get()) {
                    SplashFragment.navigateNext(splash)
                } else if (remainingTicks.decrementAndGet() <= 0L) {
                    SplashFragment.navigateNext(splash)
                } else {
                    ownerHandler.postDelayed(this, splash.pollIntervalMillis.toLong())
                }
            } else if (AppConfig.isInterstitialReady()) {
                SplashFragment.navigateNext(splash)
            } else if (remainingTicks.decrementAndGet() <= 0L) {
                SplashFragment.navigateNext(splash)
            } else {
                ownerHandler.postDelayed(this, splash.pollIntervalMillis.toLong())
            }
        }
    }
}
