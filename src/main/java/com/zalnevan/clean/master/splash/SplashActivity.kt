/*
 * Splash screen that moves to the home page only when two flags are both true: isPrepared, and
 * isRequestFinished, which the switch request sets on success, failure or after a 2 second
 * timeout. Delayed init shows the privacy protocol dialog unless it was accepted before. Agreeing
 * starts the storage permission request, with the result going to a SplashAgreementBridge, and
 * refusing closes every activity. finishSplashIfReady checks both flags and posts the launch
 * runnable so the splash stays visible for at least one second from startTimeMillis.
 */
package com.zalnevan.clean.master.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import app.activity.ActivityStack
import app.base.AppGlobals
import app.core.permission.PermissionHelper
import app.core.storage.AppPrefs
import app.core.ui.AppIntents
import app.core.ui.SystemProps
import app.network.RetrofitClient
import app.permission.StorageOwnerCallback
import app.permission.StorageRequest
import app.splash.SplashAgreementBridge
import app.splash.SplashLaunchRunnable
import app.splash.api.SwitchApi
import app.splash.api.SwitchResultCallback
import app.splash.api.SwitchSubscriber
import app.splash.protocol.ProtocolAgreeClickListener
import app.splash.protocol.ProtocolController
import app.splash.protocol.ProtocolStayClickListener
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.HomePageActivity
import com.zalnevan.clean.master.splash.protocol.ProtocolDialog
import com.dordenia.common.app.KiiSplashActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 文件描述：启动页
 *
 */
class SplashActivity : KiiSplashActivity() {

    /**
     * Public so it can be set from outside this class; finishSplashIfReady does nothing until it
     * is true.
     */
    var isPrepared = false
    /**
     * Set only by the switch request callback, whatever its outcome.
     */
    private var isRequestFinished = false

    private val protocolController = ProtocolController()
    private val storageRequest = StorageRequest(this)

    override fun initImmersionBar() {
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initViews() {
        val listener = object: SwitchResultCallback {
            // Runs for any outcome, so a failed or timed-out request does not block the splash. If
            // isPrepared is still false at this moment, nothing is posted from here.
            override fun onResult(success: Boolean) {
                isRequestFinished = true
                SplashActivity.finishSplashIfReady(this@SplashActivity)
            }
        }
        val subscriber = SwitchSubscriber(listener)
        // The splash waits for this request, at most until its timeout
        RetrofitClient.defaultRetrofit.create(SwitchApi::class.java).fetchSwitches()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(2000L, TimeUnit.MILLISECONDS)
                .subscribe(subscriber)
    }

    override fun onDelayedInit() {
        protocolController.listener = object : ProtocolController.ProtocolListener {
            override fun onAgree() {
                // The bridge receives the permission result in every branch below.
                storageRequest.listener = SplashAgreementBridge(this@SplashActivity)
                // On devices that report this system property, permissions are requested directly
                // and the answer returns through onRequestPermissionsResult with request code
                // 20200909. Other devices go through PermissionHelper with a StorageOwnerCallback.
                if (SystemProps.hasProperty("ro.vivo.os.version")) {
                    // If the permissions are already granted, success is reported at once and no
                    // dialog is shown.
                    if (PermissionHelper.hasPermissions(storageRequest.mActivity, PermissionHelper.REQUIRED_PERMISSIONS)) {
                        storageRequest.listener?.onResult(true)
                    } else {
                        val activity = storageRequest.mActivity
                        // Stays null if requestPermissions throws, so isRequested becomes false
                        // and false is reported at once, because no permission callback would
                        // arrive.
                        var requested: Boolean? = null
                        // A null activity counts as not requested and also reports false.
                        val isRequested = if (activity != null) {
                            try {
                                ActivityCompat.requestPermissions(activity, PermissionHelper.REQUIRED_PERMISSIONS, 20200909)
                                requested = true
                            } catch (e: Throwable) {
                                if (AppGlobals.debugEnabled) {
                                    e.printStackTrace()
                                }
                            }
                            requested ?: false
                        } else {
                            false
                        }
                        if (!isRequested) {
                            storageRequest.listener?.onResult(false)
                        }
                    }
                } else {
                    PermissionHelper.requestPermissions(storageRequest.mActivity, PermissionHelper.REQUIRED_PERMISSIONS, StorageOwnerCallback(storageRequest))
                }
            }

            override fun onRefuse() {
                // Refusing the protocol closes the whole activity stack, not only the splash.
                ActivityStack.finishAll()
            }
        }
        // Users who already accepted the protocol skip the dialog
        if (AppPrefs.getBoolean("protocol_for_user_1.0", false)) {
            // Skips the dialog and goes straight into the same agreement path the positive button
            // would use.
            protocolController.listener?.onAgree()
        } else {
            val fragmentManager = supportFragmentManager
            val dialog = ProtocolDialog()
            // Variant 0 selects the default dialog texts and not the variant1 strings.
            dialog.variant = 0
            // Touching outside cannot dismiss the dialog, so the user must press one of its
            // buttons.
            dialog.canceledOnTouchOutside = false
            dialog.negativeListener = ProtocolStayClickListener(protocolController, dialog, fragmentManager)
            dialog.positiveListener = ProtocolAgreeClickListener(protocolController, dialog)
            dialog.show(fragmentManager, "protocol_first")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code used in onAgree is handled here. Any other code only reaches the
        // superclass.
        if (requestCode == 20200909) {
            // Only the first result is checked. An empty result array, which can come from an
            // interrupted request, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storageRequest.listener?.onResult(true)
            } else {
                storageRequest.listener?.onResult(false)
            }
        }
    }

    companion object {

        /**
         * Starts the home page first and then finishes the splash activity.
         */
        fun openHomePage(activity: SplashActivity) {
            AppIntents.startActivitySafely(activity, Intent(activity, HomePageActivity::class.java))
            ActivityStack.finishActivity(activity)
        }

        /**
         * Example: if the splash started 300 ms ago, the runnable is posted with a 700 ms delay.
         * At exactly 1000 ms the else branch also gives 0, and at 1500 ms the delay is 0.
         */
        fun finishSplashIfReady(activity: SplashActivity) {
            if (activity.isPrepared && activity.isRequestFinished) {
                val nowMillis = System.currentTimeMillis()
                val minDelayMillis: Long = 1000
                val delayMillis = if (nowMillis - activity.startTimeMillis > minDelayMillis) {
                    0L
                } else {
                    minDelayMillis - (nowMillis - activity.startTimeMillis)
                }
                activity.postRunnable(SplashLaunchRunnable(activity), delayMillis)
            }
        }
    }


}
