/*
 * Reports whether the device has an active network, returning false for a null context, a missing
 * ConnectivityManager or any thrown error.
 */
package app.core.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.base.AppGlobals

object NetworkUtils {

    fun isNetworkConnected(context: Context?): Boolean {
        return if(context != null) {
            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                connectivityManager?.run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android M the active network counts only if it has a Wi-Fi,
                        // cellular or Ethernet transport; other transports give false, and
                        // internet reachability is not checked.
                        val networkCapabilities = getNetworkCapabilities(activeNetwork)
                        (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
                    } else {
                        // Before M the legacy network info is used; when there is no active
                        // network the null info throws and the catch returns false.
                        activeNetworkInfo.isConnected
                    }
                } ?: false
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
                false
            }
        } else {
            false
        }
    }
}
