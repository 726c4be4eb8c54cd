/*
 * Gson model for a reply attached to a comment. It links back through commentId, and createdTime
 * defaults to 0 when absent.
 */
package app.feedback.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentReply : Serializable {

    @SerializedName(value = "id")
    var replyId: String? = null

    @SerializedName(value = "comment_id")
    var commentId: String? = null

    @SerializedName(value = "content")
    var content: String? = null

    @SerializedName(value = "created_at")
    var createdTime: Long = 0

    @SerializedName(value = "replier_name")
    var replier: String? = null

}
