/*
 * Resolves app-specific cache and update directories, preferring external storage and falling back
 * to internal storage when the external directory is null; a null context gives null.
 */
package app.core.storage

import android.content.Context
import java.io.File

/***
 * SD卡目录管理
 */
object StorageDirs{

    fun getCacheDirectory(context: Context?, isExternalStorage: Boolean = true): File? {
        return if(isExternalStorage) {
            context?.externalCacheDir ?: context?.cacheDir
        } else {
            context?.cacheDir
        }
    }

    fun getUpdateDirectory(context: Context?): File? {
        return context?.getExternalFilesDir("update") ?: context?.getDir("update", Context.MODE_PRIVATE)
    }

}
