/*
 * Receives the compressed file for one picture task. With a file, it stores the absolute path and
 * hands the task to the view's upload step. A null file is handled like a failed upload.
 */
package app.feedback.edit

import app.feedback.model.ImageUploadTask
import com.zalnevan.feedback.widget.FeedbackEditView
import io.reactivex.functions.Consumer
import java.io.File

/**
 *
 * 图片压缩后回调
 *
 */

class CompressedFileConsumer(
	private val view: FeedbackEditView, private val item: ImageUploadTask) : Consumer<File?> {

	override fun accept(file: File?) {
		if (file != null) {
			item.imageCompressPath = file.absolutePath
			FeedbackEditView.uploadImageFile(view, item)
		} else {
			// 上传失败
			item.imageUploadId = null
			item.imageUploadState = 2
			FeedbackEditView.reloadPictures(view)
		}
	}
}
