/*
 * Wraps a path string; only path is kept as a property.
 */
package app.cache.entity

class PathRef(type: Int, val path: String)
