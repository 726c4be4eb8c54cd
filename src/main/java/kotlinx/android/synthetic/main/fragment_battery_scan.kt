/*
 * Lets fragments read four views of the battery scan layout by name, each typed to its class.
 * Every read looks the view up again under the fragment's root view, so it gives null before the
 * view exists, after it is destroyed, or when the id is missing.
 */
package kotlinx.android.synthetic.main.fragment_battery_scan

// Stands in for the kotlinx.android.synthetic names of layout fragment_battery_scan (the plugin is gone in Kotlin 2).

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.widget.BatteryScanningAnimView

val Fragment.battery_scan_result_recycler_view: RecyclerView? get() = view?.findViewById(R.id.battery_scan_result_recycler_view)
val Fragment.battery_scan_result_bottom_button: TextView? get() = view?.findViewById(R.id.battery_scan_result_bottom_button)
val Fragment.battery_scan_result_desc_view: TextView? get() = view?.findViewById(R.id.battery_scan_result_desc_view)
val Fragment.battery_scan_scanning_anim_view: BatteryScanningAnimView? get() = view?.findViewById(R.id.battery_scan_scanning_anim_view)
