/*
 * Checks and requests Android runtime permissions for a FragmentActivity and reports the outcome
 * through a PermissionCallback. requestPermissions first calls hasPermissions and answers
 * onGranted at once when every permission is already held. Otherwise it asks RxPermissions for one
 * combined result and maps it to onGranted, onDenied or onFailed. hasPermissions checks each
 * permission with ContextCompat.checkSelfPermission and falls back to RxPermissions.isGranted.
 * Exceptions on either path are swallowed and printed only in debug builds, then turned into
 * onFailed or a false result.
 */
package app.core.permission

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import app.base.AppGlobals
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/*
 * 权限请求帮助类
 */
object PermissionHelper {

    /**
     * 存储权限(文件读写)
     */
    val STORAGE_PERMISSIONS: Array<String> = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * 辅助权限
     */
    val PHONE_PERMISSIONS: Array<String> = arrayOf(
            Manifest.permission.READ_PHONE_STATE
    )

    /**
     * The permissions the splash asks for once the user agreed: the storage ones.
     */
    val REQUIRED_PERMISSIONS: Array<String> = STORAGE_PERMISSIONS

    /*
     * 请求指定的用户权限,结果通过callback回调
     */
    fun requestPermissions(
        owner: FragmentActivity?, permissions: Array<String>,
        callback: PermissionCallback?
    ) {

        // A null activity cannot host a request, so the caller still gets a callback: onFailed
        // rather than silence.
        if (owner == null) {
            callback?.onFailed(permissions)
            return
        }

        try {
            // When everything is already granted no dialog is shown, and onGranted runs
            // synchronously inside this call.
            val hasRequestedPermissions = hasPermissions(owner, permissions)
            if (hasRequestedPermissions) {
                callback?.onGranted(permissions)
                return
            }

            val rxPermissions = RxPermissions(owner)
            // ensureEachCombined emits a single Permission for the whole array. It is granted only
            // if all permissions were granted, and it flags a rationale if any denial can still be
            // asked again. Any other case, such as a permanent denial, reaches onFailed.
            Observable.just(RxPermissions.TRIGGER)
                .compose<Permission>(rxPermissions.ensureEachCombined(*permissions))
                .subscribe(Consumer<Permission> { permission ->
                    // receive event
                    if (permission != null && permission.granted) {
                        // granted
                        callback?.onGranted(permissions)
                    } else if (permission != null && permission.shouldShowRequestPermissionRationale) {
                        // denied
                        callback?.onDenied(permissions)
                    } else {
                        // failed
                        callback?.onFailed(permissions)
                    }
                }, Consumer<Throwable> {
                    // receive exception, failed
                    callback?.onFailed(permissions)
                })
            // From here the callback comes later from the subscription; the onFailed below runs
            // only after a caught exception.
            return

        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        // request permissions exception
        callback?.onFailed(permissions)
    }

    /*
     * 是否拥有文件存储权限
     */
    fun hasStoragePermissions(context: FragmentActivity?): Boolean {
        return hasPermissions(context, STORAGE_PERMISSIONS)
    }

    /*
     * 当前是否拥有指定权限,未知异常返回false
     */
    fun hasPermissions(context: FragmentActivity?, permissions: Array<String>): Boolean {

        if (context == null) {
            return false
        }

        // first check normal permissions
        var normalResult = true
        // The loop has no early exit, and the result stays true only if every permission is
        // PERMISSION_GRANTED, so an empty array yields true.
        for (permission in permissions) {
            // PackageManager.PERMISSION_DENIED=-1
            // PackageManager.PERMISSION_GRANTED=0
            normalResult = normalResult and
                    (ContextCompat
                        .checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
        }

        if (normalResult) {
            return true
        }

        // As a second check, RxPermissions is asked and the loop stops at the first permission it
        // reports as not granted.
        try {
            var result = true
            val rxPermissions = RxPermissions(context)
            for (permission in permissions) {
                if (!rxPermissions.isGranted(permission)) {
                    result = false
                    break
                }
            }
            return result
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        // This is reached only when the RxPermissions check threw.
        return false
    }

}
