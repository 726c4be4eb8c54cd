package kotlinx.android.synthetic.main.fragment_junk_scanning

// Stands in for the kotlinx.android.synthetic names of layout fragment_junk_scanning (the plugin is gone in Kotlin 2).

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.junk.widget.JunkScanRadarView

val Fragment.junk_scanning_bottom_button: TextView? get() = view?.findViewById(R.id.junk_scanning_bottom_button)
val Fragment.junk_scanning_recycler_view: RecyclerView? get() = view?.findViewById(R.id.junk_scanning_recycler_view)
val Fragment.junk_scanning_radar_view: JunkScanRadarView? get() = view?.findViewById(R.id.junk_scanning_radar_view)
