package kotlinx.android.synthetic.main.fragment_battery_opt_finish

// Stands in for the kotlinx.android.synthetic names of layout fragment_battery_opt_finish (the plugin is gone in Kotlin 2).

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.battery.widget.BatteryClearAnimView

val Fragment.battery_clear_finish_clear_anim_view: BatteryClearAnimView? get() = view?.findViewById(R.id.battery_clear_finish_clear_anim_view)
val Fragment.battery_clear_finish_recycler_view: RecyclerView? get() = view?.findViewById(R.id.battery_clear_finish_recycler_view)
