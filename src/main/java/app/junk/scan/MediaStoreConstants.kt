/*
 * Shared MediaStore query values: the external files table URI, a projection of path and size, and
 * the apk MIME type, which may be null.
 */
package app.junk.scan

import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap

internal object MediaStoreConstants {
    val MEDIA_FILE_URI: Uri = Uri.parse("content://media/external/file")
    val PROJECTION: Array<String> = arrayOf(
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.SIZE
    )
    val APK_MIME_TYPE: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")
}
