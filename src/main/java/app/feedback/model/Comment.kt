/*
 * Gson-mapped comment record, with each property bound to its JSON key by SerializedName. It nests
 * a list of CommentImage and one CommentReply. Serializable lets it travel in intents or bundles.
 */
package app.feedback.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Comment : Serializable {

    @SerializedName(value = "id")
    var contentId: String? = null

    @SerializedName(value = "content")
    var content: String? = null

    @SerializedName(value = "follow_locations")
    var followLocations: String? = null

    @SerializedName(value = "images")
    var images: List<CommentImage>? = null

    /**
     * Stays 0 when the JSON omits created_at.
     */
    @SerializedName(value = "created_at")
    var createdTime: Long = 0

    @SerializedName(value = "nickname")
    var nickName: String? = null

    @SerializedName(value = "reply")
    var replyContent: CommentReply? = null

}
