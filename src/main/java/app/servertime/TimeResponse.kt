/*
 * A Gson-mapped response carrying the server time in seconds from "server_time".
 */
package app.servertime

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TimeResponse : Serializable {

    /**
     * 当前服务器时间,单位秒
     */
    @SerializedName("server_time")
    var serverTime: Long = 0

}
