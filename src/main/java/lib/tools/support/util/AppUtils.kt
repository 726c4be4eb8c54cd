package lib.tools.support.util

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * The channel the build was published for: the manifest meta-data UMENG_CHANNEL, or null when
     * the manifest has none.
     */
    fun getManifestStringMetaData(context: Context): String? {
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("UMENG_CHANNEL")
    }
}
