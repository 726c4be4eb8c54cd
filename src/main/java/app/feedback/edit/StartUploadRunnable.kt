package app.feedback.edit

import app.feedback.model.ImageUploadTask
import com.zalnevan.feedback.widget.FeedbackEditView

/**
 *
 * 上传图片
 *
 */

class StartUploadRunnable(
		private val view: FeedbackEditView,
		private val item: ImageUploadTask) : Runnable {

	/**
	 * Defers compressAndUploadImage for this item to whatever runs the Runnable.
	 */
	override fun run() {
		FeedbackEditView.compressAndUploadImage(view, item)
	}

}
