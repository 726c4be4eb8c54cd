package lib.tools.support.util

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * The install channel from the manifest's UMENG_CHANNEL meta-data; null when it is absent.
     */
    fun getManifestStringMetaData(context: Context): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL")
    }
}
