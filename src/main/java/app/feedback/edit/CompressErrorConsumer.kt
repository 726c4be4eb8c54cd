/*
 * On a compression error, clears the task's upload id, sets its upload state to 2 and has the edit
 * view reload its pictures.
 */
package app.feedback.edit

import app.feedback.model.ImageUploadTask
import com.zalnevan.feedback.widget.FeedbackEditView
import io.reactivex.functions.Consumer

/**
 *
 * 图片压缩出错
 *
 */

class CompressErrorConsumer(private val view: FeedbackEditView,
		private val item: ImageUploadTask) : Consumer<Throwable?> {

	override fun accept(throwable: Throwable?) {
		// 上传失败
		item.imageUploadId = null
		item.imageUploadState = 2
		FeedbackEditView.reloadPictures(view)
	}

}
