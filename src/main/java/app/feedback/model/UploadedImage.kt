/*
 * Gson model of an upload result, with cloud_path mapped to imageUrl.
 */
package app.feedback.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UploadedImage : Serializable {

    @SerializedName(value = "id")
    var imageId: String? = null

    @SerializedName(value = "cloud_path")
    var imageUrl: String? = null

}
