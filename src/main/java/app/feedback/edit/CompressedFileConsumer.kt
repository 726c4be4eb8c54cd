package app.feedback.edit

import app.feedback.model.ImageUploadTask
import com.zalnevan.feedback.widget.FeedbackEditView
import h.a.a0.f_2
import java.io.File

/**
 *
 * 图片压缩后回调
 *
 */

class CompressedFileConsumer<T>(
	private val view: FeedbackEditView, private val item: ImageUploadTask) : f_2<File?> {

	/**
	 * A null file is handled like a compression error: the upload id is cleared, pictures are
	 * reloaded, and no upload starts.
	 */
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
