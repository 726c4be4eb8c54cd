/*
 * Serializable media entry with a type and thumbnail path; unlike document and file entries, it
 * starts unselected.
 */
package app.cache.entity

import java.io.Serializable

class MediaItem : Serializable {

    var name: String? = null
    var type: Int = 0
    var path: String? = null
    var size: Long = 0
    var thumb: String? = null
    var time: Long = 0
    var selected = false



}
