package kotlinx.android.synthetic.main.memory_optimize_activity_fragment

// Stands in for the kotlinx.android.synthetic names of layout memory_optimize_activity_fragment (the plugin is gone in Kotlin 2).

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevan.clean.master.R

val Activity.memory_scan_nav_back_view: ImageView? get() = findViewById(R.id.memory_scan_nav_back_view)
val Activity.memory_opt_nav_title_view: TextView? get() = findViewById(R.id.memory_opt_nav_title_view)
val Activity.memory_opt_status_fit_view: View? get() = findViewById(R.id.memory_opt_status_fit_view)
