/*
 * Names three storage categories: downloads, update files and cache.
 */
package app.core.storage

enum class StorageDir {
    DOWNLOAD,
    UPDATE,
    CACHE,
}
