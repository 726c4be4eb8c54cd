/*
 * Receives a possibly null result Bundle for a given TabType.
 */
package app.clean.callback

import android.os.Bundle
import app.cache.tab.TabType

interface BundleCallback {

    fun onResult(tabType: TabType, bundle: Bundle?)
}
