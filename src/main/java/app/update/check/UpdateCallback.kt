/*
 * Bridges an update request's outcome back to UpdateChecker, clearing its loading toast and
 * isChecking flag around handleUpdateInfo.
 */
package app.update.check

import app.network.ApiObserver

class UpdateCallback(
    private val updateChecker: UpdateChecker,
    private val showToast: Boolean
) : ApiObserver<UpdateInfo>() {

    override fun onNext(t: UpdateInfo) {
        updateChecker.loadingToast?.dismissAllowingStateLoss()
        updateChecker.loadingToast = null
        updateChecker.handleUpdateInfo(t, showToast)
        updateChecker.isChecking = false
    }

    override fun onFailure(code: Int, message: String?) {
        updateChecker.loadingToast?.dismissAllowingStateLoss()
        updateChecker.loadingToast = null
        // A null info sends a failed request down the same no-update path, toast included.
        updateChecker.handleUpdateInfo(null, showToast)
        updateChecker.isChecking = false
    }
}
