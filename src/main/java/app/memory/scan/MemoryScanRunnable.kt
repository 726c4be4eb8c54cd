/*
 * When run, hides the view's scanning display, but only while the view still reports scanning.
 */
package app.memory.scan

import com.zalnevan.clean.master.home.second.memory.widget.MemoryScanningView

/**
 * 内存扫描执行类
 */
class MemoryScanRunnable(private val mView: MemoryScanningView): Runnable {

    override fun run() {
        if (mView.scanning) {
            mView.hideScanning()
        }
    }

}
