/*
 * Produces lowercase hexadecimal MD5 digests of strings, encoded as UTF-8, and of whole files,
 * returning null instead of throwing on any failure.
 */
package app.core.ui

import app.lib.common.util.AppUtils
import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.security.MessageDigest

/**
 * MD5
 */
object HashUtils {
    private val HEX_CHARS = arrayOf('0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f')

    /**
     * Null or empty input gives null rather than an empty string.
     */
    fun toHexString(bytes: ByteArray?): String? {
        if(bytes != null && bytes.isNotEmpty()) {
            val builder = StringBuilder(bytes.size * 2)
            for(byte in bytes) {
                // The byte is sign-extended, so the mask is required: 0xAB is -85, shifted right
                // by 4 it is 0xFFFFFFFA, and masked it is 10, giving 'a'; the low nibble 0xB gives
                // 'b'.
                builder.append(HEX_CHARS[(byte.toInt() shr 4) and 0x0f])
                builder.append(HEX_CHARS[byte.toInt() and 0x0f])
            }
            return builder.toString()
        }
        return null
    }

    fun md5(text: String?): String? {
        // An empty string gives null, not the digest of empty input.
        if(text.isNullOrEmpty()) {
            return null
        }
        return try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(text.toByteArray(Charsets.UTF_8))
            toHexString(digest.digest())
        } catch (e: Exception) {
            null
        }
    }

    fun fileMd5(filePath: String?): String? {
        if(filePath == null) {
            return null
        }
        val file = File(filePath)
        if(!file.exists()) {
            return null
        }
        var inputStream: FileInputStream? = null
        var channel: FileChannel? = null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            channel = inputStream.channel
            // The whole file is memory-mapped and hashed in one update; a length above
            // Integer.MAX_VALUE makes map throw, and that, like a directory path, ends in null.
            digest.update(channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()))
            toHexString(digest.digest())
        } catch (e: Exception) {
            null
        } finally {
            AppUtils.closeQuietly(channel)
            AppUtils.closeQuietly(inputStream)
        }
    }
}
