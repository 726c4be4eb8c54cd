/*
 * Holds the update-check response as Gson maps it from the JSON keys named in each annotation.
 */
package app.update.check

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpdateInfo : Serializable {
    @SerializedName("open") var enableState = 0               //应用可用状态（1：可用）
    /**
     * Must be 1, together with enableState, before UpdateChecker treats the response as an update.
     */
    @SerializedName("update_flag") var updateFlag = 0
    @SerializedName("force_update") var strategy = 0          //是否强制更新
    @SerializedName("content") var updateDesc: String? = null //描述信息
    @SerializedName("size") var fileSize = 0                  //apk大小
    @SerializedName("md5") var fileMd5: String? = null        //md5
    @SerializedName("url") var fileUrl: String? = null        //下载地址
    /**
     * Kept as text; UpdateChecker parses it and treats unparsable values as 0.
     */
    @SerializedName("version_code") var versionCode: String? = null  //版本号
    @SerializedName("version_name") var versionName: String? = null        //版本文本
}
