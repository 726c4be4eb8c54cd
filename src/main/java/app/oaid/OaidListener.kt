/*
 * Receives the device identifier supplier and passes its oaid on. A null supplier only logs the
 * support flag. Otherwise the oaid is saved in AppPrefs, passed to StatService when the supplier
 * reports support, and logged. One shared instance is exposed as a static field.
 */
package app.oaid

import android.content.Context
import app.base.AppGlobals
import app.core.log.Logger
import app.core.storage.AppPrefs
import com.baidu.mobstat.StatService
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

class OaidListener : IIdentifierListener {
    companion object {
        @JvmField
        val instance: OaidListener = OaidListener()
    }

    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        if (supplier == null) {
            Logger.logDebug("OaidManager", "isSupport=$isSupport")
        } else {
            val oaid = supplier.oaid
            // Saved even when the supplier reports no support.
            AppPrefs.putString("sp_app_oaid_key", oaid)
            if (supplier.isSupported) {
                val context: Context = AppGlobals.application.applicationContext
                // A throw here is swallowed and printed only in debug builds.
                try {
                    StatService.setOaid(context, oaid)
                } catch (t: Throwable) {
                    if (AppGlobals.debugEnabled) t.printStackTrace()
                }
            }
            Logger.logDebug("OaidManager", "isSupport=$isSupport, oaid=$oaid")
        }
    }
}
