/*
 * Holds one process-wide mutable map of string keys to string values, kept only in memory.
 */
package app.cache

/**
 * 应用数据内存缓存,以KV形式存储数据,
 * 不过APP关闭后,数据会被销毁
 */
object CacheStore : Any() {

    val cache: MutableMap<String, String> = mutableMapOf()

}
