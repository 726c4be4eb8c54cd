/*
 * Serializable rule, mapped from JSON by Gson's SerializedName keys, naming a package, its app
 * name and its leftover folders.
 */
package app.clean.model2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class JunkRule : Serializable {

    class LeftoverFolder : Serializable {
        @SerializedName("folder")
        var folderName: String? = null
        /**
         * Starts at 1, so an object built with the no-arg constructor keeps 1 when the JSON has no
         * "type" key.
         */
        @SerializedName("type")
        var folderType: Int = 1
    }

    @SerializedName("package")
    var packageName: String? = null
    @SerializedName("appName")
    var appName: String? = null
    @SerializedName("pathList")
    var pathList: List<LeftoverFolder>? = null
}
