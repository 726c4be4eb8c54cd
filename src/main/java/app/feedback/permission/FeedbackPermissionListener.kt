/*
 * Adapts PermissionCallback to the feedback screen by forwarding every outcome to
 * FeedbackMainActivity.hideImages. It passes true only on grant. Denial and failure both pass
 * false, so the activity cannot tell them apart.
 */
package app.feedback.permission

import app.core.permission.PermissionCallback
import com.zalnevan.feedback.activity.FeedbackMainActivity

class FeedbackPermissionListener(private val activity: FeedbackMainActivity) : PermissionCallback {

    override fun onGranted(permissions: Array<String>) {
        FeedbackMainActivity.hideImages(activity, true)
    }

    override fun onDenied(permissions: Array<String>) {
        FeedbackMainActivity.hideImages(activity, false)
    }

    override fun onFailed(permissions: Array<String>) {
        FeedbackMainActivity.hideImages(activity, false)
    }
}
