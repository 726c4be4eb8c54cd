// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry serves
// for android.support. Only the members the app calls: it asks the system for the permissions
// through a headless fragment of the activity and reports each one as a Permission.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    companion object {
        @JvmField
        val TRIGGER = Any()
        private const val TAG = "RxPermissionsRequester"
        private const val REQUEST_CODE = 42
    }

    fun isGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * For each upstream item, requests the permissions (those already granted count at once) and
     * emits one Permission for them all: granted when every one is, with a rationale when any has.
     */
    fun <T> ensureEachCombined(vararg permissions: String): ObservableTransformer<T, Permission> =
            ObservableTransformer { upstream ->
                upstream.flatMap {
                    request(arrayOf(*permissions)).toList().toObservable().map { all ->
                        Permission(all.joinToString { it.name }, all.all { it.granted },
                                all.any { it.shouldShowRequestPermissionRationale })
                    }
                }
            }

    private fun request(permissions: Array<String>): Observable<Permission> {
        val granted = permissions.filter { isGranted(it) }.map { Permission(it, true) }
        val missing = permissions.filterNot { isGranted(it) }.toTypedArray()
        if (missing.isEmpty()) {
            return Observable.fromIterable(granted)
        }
        val fragment = requester()
        val results = PublishSubject.create<Permission>()
        fragment.pending[REQUEST_CODE] = results
        fragment.requestPermissions(missing, REQUEST_CODE)
        return Observable.concat(Observable.fromIterable(granted), results.take(missing.size.toLong()))
    }

    private fun requester(): RequesterFragment {
        val manager = activity.supportFragmentManager
        val existing = manager.findFragmentByTag(TAG) as RequesterFragment?
        if (existing != null) {
            return existing
        }
        val fragment = RequesterFragment()
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    class RequesterFragment : Fragment() {
        internal val pending = HashMap<Int, PublishSubject<Permission>>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                                grantResults: IntArray) {
            val subject = pending.remove(requestCode) ?: return
            for (i in permissions.indices) {
                val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
                val rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(), permissions[i])
                subject.onNext(Permission(permissions[i], granted, rationale))
            }
            subject.onComplete()
        }
    }
}
