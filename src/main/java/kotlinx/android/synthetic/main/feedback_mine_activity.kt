package kotlinx.android.synthetic.main.feedback_mine_activity

import android.app.Activity
import android.view.View
import com.zalnevan.feedback.R

/** The views of layout feedback_mine_activity that FeedbackMineActivity reads by name. */
val Activity.feedback_mine_data_empty: View get() = findViewById(R.id.feedback_mine_data_empty)

val Activity.feedback_mine_no_network: View get() = findViewById(R.id.feedback_mine_no_network)
