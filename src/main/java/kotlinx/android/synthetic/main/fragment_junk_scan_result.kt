/*
 * Lets fragments read five views of the junk scan result layout by name, each typed to its class.
 * Nothing is cached: every read searches the fragment's current root view again and gives null
 * when there is no view or no view with that id.
 */
package kotlinx.android.synthetic.main.fragment_junk_scan_result

// Stands in for the kotlinx.android.synthetic names of layout fragment_junk_scan_result (the plugin is gone in Kotlin 2).

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.zalnevan.clean.master.R

val Fragment.junk_scan_result_bottom_button: TextView? get() = view?.findViewById(R.id.junk_scan_result_bottom_button)
val Fragment.junk_scan_result_recycler_view: RecyclerView? get() = view?.findViewById(R.id.junk_scan_result_recycler_view)
val Fragment.junk_scan_result_size_view: TextView? get() = view?.findViewById(R.id.junk_scan_result_size_view)
val Fragment.junk_scan_result_unit_view: TextView? get() = view?.findViewById(R.id.junk_scan_result_unit_view)
val Fragment.junk_scan_result_bubble_view: TextView? get() = view?.findViewById(R.id.junk_scan_result_bubble_view)
