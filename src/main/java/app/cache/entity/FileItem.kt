/*
 * Serializable file entry holding name, path, size and time, selected by default.
 */
package app.cache.entity

import java.io.Serializable

class FileItem : Serializable {

    var name: String? = null
    var path: String? = null
    var size: Long = 0
    var time: Long = 0
    var selected = true

}
