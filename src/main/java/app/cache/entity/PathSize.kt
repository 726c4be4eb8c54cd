/*
 * Serializable pairing of a path with its size, both mutable.
 */
package app.cache.entity

import java.io.Serializable

class PathSize : Serializable {

    var path: String? = null

    var size: Long = 0

}
