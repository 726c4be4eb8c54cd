/*
 * Plain serializable state for one image upload; it carries no JSON mapping annotations.
 */
package app.feedback.model

import android.net.Uri
import java.io.Serializable

class ImageUploadTask : Serializable {

    var imageUploadState: Int = 0

    var imageCompressPath: String? = null

    var imagePictureUri: Uri? = null

    var imageUploadId: String? = null

    var imageActionId: Long = 0

}
