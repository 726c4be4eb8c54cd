package kotlinx.android.synthetic.main.activity_battery_optimize

// Stands in for the kotlinx.android.synthetic names of layout activity_battery_optimize (the plugin is gone in Kotlin 2).

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevan.clean.master.R

val Activity.battery_scan_nav_back_view: ImageView? get() = findViewById(R.id.battery_scan_nav_back_view)
val Activity.battery_opt_nav_title_view: TextView? get() = findViewById(R.id.battery_opt_nav_title_view)
val Activity.battery_opt_status_fit_view: View? get() = findViewById(R.id.battery_opt_status_fit_view)
