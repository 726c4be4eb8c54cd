package lib.tools.support.util

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * The channel the build was published for: the manifest meta-data UMENG_CHANNEL, or null when
     * the manifest has none.
     */
    fun getManifestStringMetaData(context: Context): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL")
    }
}
