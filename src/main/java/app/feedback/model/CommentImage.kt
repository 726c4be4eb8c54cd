/*
 * Gson model for one comment image: full url and thumbnail, both nullable.
 */
package app.feedback.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentImage : Serializable {

    @SerializedName(value = "url")
    var imageUrl: String? = null

    @SerializedName(value = "thumbnail")
    var thumbnail: String? = null

}
