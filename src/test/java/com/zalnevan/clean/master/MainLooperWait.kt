package com.zalnevan.clean.master

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** RxJava works on real threads and answers on the paused main looper: run the looper until done. */
object MainLooperWait {

    /**
     * Runs the main looper until done, for up to timeoutMs of real time; each pass advances the
     * clock by stepMs, or, with 0, only runs what is due.
     */
    fun until(timeoutMs: Long, stepMs: Long = 0, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            if (stepMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            } else {
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertTrue(done())
    }
}
