package v7

import com.google.android.material.carousel.CarouselLayoutManager

class DispatchRunnable(private val manager: CarouselLayoutManager, private val kind: Int) : Runnable {
    override fun run() {
        manager.requestLayout()
    }
}
