/*
 * A Runnable that, when run, makes the carousel layout manager request a new layout pass.
 */
package app.ui.layout

import com.google.android.material.carousel.CarouselLayoutManager

/** Lays the carousel out again. */
class RequestLayoutRunnable(private val manager: CarouselLayoutManager, private val kind: Int) : Runnable {
    override fun run() {
        manager.requestLayout()
    }
}
