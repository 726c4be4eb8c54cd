/*
 * Gson wrapper returning the single comment created by createComment.
 */
package app.feedback.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentResponse : Serializable {

    @SerializedName(value = "comment")
    var comment: Comment? = null

}
