/*
 * Serializable record of one junk file: its name, size, path and type label.
 */
package app.clean.model2

import java.io.Serializable

class JunkFile: Serializable {

    // 垃圾文件名称
    var junkName: String? = null
    // 垃圾文件大小
    var junkSize: Long = 0
    // 垃圾文件路径
    var junkPath: String? = null
    // 垃圾文件类型
    var junkType: String? = null
}
