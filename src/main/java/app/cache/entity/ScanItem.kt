/*
 * Serializable scan result with an integer type, name, path, size and time, initially unselected.
 */
package app.cache.entity

import java.io.Serializable

class ScanItem : Serializable {
    var type: Int = 0
    var name: String? = null
    var path: String? = null
    var size: Long = 0
    var time: Long = 0
    var selected = false
}
