/*
 * On scan start the description text shows the scanning message; on end it is cleared,
 * animListener is told onScanComplete, then the view fades to alpha 0 over 200 ms and
 * BatteryScanAnimEndListener hides it.
 */
package app.clean.battery.anim

import android.animation.Animator
import android.widget.TextView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.widget.BatteryScanningAnimView
import view.animation.AnimatorEventListener

class BatteryScanAnimTextListener(private val view: BatteryScanningAnimView) : AnimatorEventListener() {

    override fun onAnimationEnd(animation: Animator?) {
        // 扫描结束后清空描述文字。
        view.findViewById<TextView?>(R.id.battery_scan_anim_desc_view)?.text = ""
        view.animListener?.onScanComplete()
        // 然后淡出整个 scanning 区域，淡出结束后隐藏。
        view.animate().setDuration(200L).alpha(0.0f).setListener(BatteryScanAnimEndListener(view)).start()
    }

    override fun onAnimationStart(animation: Animator?) {
        view.findViewById<TextView?>(R.id.battery_scan_anim_desc_view)?.text = "正在扫描耗电应用..."
    }
}
