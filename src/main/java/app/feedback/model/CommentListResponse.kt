/*
 * Gson wrapper whose comments list is null when the key is absent.
 */
package app.feedback.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentListResponse : Serializable {

    @SerializedName(value = "comments")
    var comments: List<Comment>? = null

}
