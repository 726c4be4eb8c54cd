/*
 * Finishes one task's image upload. Failure clears the upload id, while success stores the id the
 * server returned. Both then set the upload state to 2 and reload the view's pictures.
 */
package app.feedback.edit

import app.feedback.model.ImageUploadTask
import app.feedback.model.UploadedImage
import app.network.ApiObserver
import com.zalnevan.feedback.widget.FeedbackEditView

/**
 *
 * 上传图片观察者
 *
 */

class UploadObserver(private val view: FeedbackEditView,
		private val item: ImageUploadTask) : ApiObserver<UploadedImage>() {

	override fun onFailure(code: Int, msg: String?) {
		// 上传失败
		item.imageUploadId = null
		item.imageUploadState = 2
		FeedbackEditView.reloadPictures(view)
	}

	override fun onNext(t: UploadedImage) {
		item.imageUploadId = t.imageId
		item.imageUploadState = 2
		FeedbackEditView.reloadPictures(view)
	}

}
