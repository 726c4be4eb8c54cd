/*
 * Screen listing this device's non-system apps, other than this app itself, each with an uninstall
 * button, under a line showing used and free external storage. initViews wires the list: a click
 * marks the row with state 1 and opens the system uninstall dialog, using the row position as the
 * request code. onActivityResult then checks whether the package is still installed and sets state
 * 2 if it is gone or 0 if it remains. onDelayedInit builds the list from PackageManager, then in a
 * posted runnable asks for each row's cache, data and app sizes, through StorageStatsManager on
 * Android 8.0 and above or a reflective getPackageSizeInfo call below that. Each answer goes to an
 * UninstallCacheStatsListener bound to that row's index.
 */
package com.zalnevan.clean.master.home.second.uninstall

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import view.click.DebouncedClickListener
import app.clean.format.FileSizeFormatter
import app.uninstall.callback.PackageStatsObserver
import app.uninstall.callback.UninstallStatsCallback
import app.uninstall.listener.UninstallCacheStatsListener
import app.uninstall.model.UninstallAppInfo
import app.base.AppGlobals
import app.activity.ActivityStack
import app.core.log.Logger
import app.core.ui.SpanBuilder
import app.core.ui.ToastUtils
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.uninstall.adapter.UninstallListAdapter
import com.dordenia.common.app.KiiBaseActivity
import android.content.pm.IPackageStatsObserver

class UninstallOptimizeActivity : KiiBaseActivity() {

    /**
     * Created in initViews; onDelayedInit fills it and onActivityResult looks rows up in it, so
     * both depend on initViews having run first.
     */
    private var adapter: UninstallListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_uninstall_optimize
    }

    override fun getStatusBarView(): View? {
        return findViewById(R.id.uninstall_opt_status_fit_view)
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.uninstall_opt_nav_back_view)?.setOnClickListener(
                BackClickListener()
        )

        adapter = UninstallListAdapter(this)
        findViewById<RecyclerView>(R.id.uninstall_opt_recycler_view)?.adapter = adapter
        findViewById<RecyclerView>(R.id.uninstall_opt_recycler_view)?.layoutManager = LinearLayoutManager(this)
        adapter?.listener = object : UninstallListAdapter.ItemClickCallback {
            override fun onItemClick(position: Int) {
                val item = adapter?.getItem(position)
                item?.let { itemInfo ->
                    itemInfo.state = 1

                    adapter?.notifyItemChanged(position)

                    // 卸载应用
                    val packageName = adapter?.getItem(position)?.packageName
                    if (packageName.isNullOrEmpty()) {
                        ToastUtils.showToast("无法卸载该应用")
                        // No uninstall dialog opens, so the row goes back to its button.
                        itemInfo.state = 0
                        adapter?.notifyItemChanged(position)
                        return
                    }
                    val packageUri = Uri.parse("package:$packageName")
                    val uninstallIntent = Intent(Intent.ACTION_DELETE, packageUri)
                    // The position doubles as the request code, so onActivityResult finds the row
                    // through it; this works only if the list order does not change before the
                    // result arrives.
                    this@UninstallOptimizeActivity.startActivityForResult(uninstallIntent, position)
                }
            }
        }

        // 存储设备可用空间
        val (totalBytes, availableBytes) = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val pathFile = Environment.getExternalStorageDirectory()
            val statFs = StatFs(pathFile.path)
            val blockSize = statFs.blockSizeLong
            val totalBlocks = statFs.blockCountLong
            val availableBlocks = statFs.availableBlocksLong
            // Block counts and size are Longs, so large volumes do not overflow: 1,000,000 blocks
            // of 4096 bytes give 4,096,000,000 bytes, which is beyond Int range.
            val totalBytes = totalBlocks * blockSize
            val availableBytes = availableBlocks * blockSize
            Pair(totalBytes, availableBytes)
        } else {
            Pair(0L, 0L)
        }

        val spanBuilder = SpanBuilder()
        spanBuilder.append("本机存储：已用")
        // Used space is derived as total minus available: for example, 64 GB total with 20 GB
        // available shows 44 GB used.
        spanBuilder.appendColored(FileSizeFormatter.formatSizeText(totalBytes - availableBytes), Color.parseColor("#4DC186"))
        spanBuilder.append("，剩余")
        spanBuilder.appendColored(FileSizeFormatter.formatSizeText(availableBytes), Color.parseColor("#4DC186"))

        findViewById<TextView>(R.id.uninstall_opt_storage_desc_view)?.text = spanBuilder.builder
    }

    override fun onDelayedInit() {
        // Stays null if there is no PackageManager or no packages are returned, and the adapter
        // then receives null items.
        var applicationList: ArrayList<UninstallAppInfo>? = null
        packageManager?.let {   // 已安装应用列表
            // Installed packages only: one removed with its data kept has nothing to uninstall.
            val packageInfoList: MutableList<PackageInfo>? = it.getInstalledPackages(0)
            if (!packageInfoList.isNullOrEmpty()) {
                applicationList = arrayListOf()
                for (packageInfo in packageInfoList) {
                    packageInfo ?: continue
                    // filter system application
                    if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                        continue
                    } else if (packageInfo.packageName == AppGlobals.application.applicationContext.packageName) {
                        continue
                    }

                    // build UninstallAppInfo
                    val appInfo = UninstallAppInfo()
                    appInfo.packageName = packageInfo.packageName
                    // The label may be null, and the row name is then null too.
                    appInfo.name = it.getApplicationLabel(packageInfo.applicationInfo)?.toString()
                    appInfo.icon = it.getApplicationIcon(packageInfo.packageName)
                    applicationList?.add(appInfo)
                }
            }
        }
        adapter?.apply {
            items = applicationList
            notifyDataSetChanged()
        }

        // Size queries are posted so they run after the list has been handed to the adapter; each
        // listener gets its row index so that only that row is updated.
        postRunnable(Runnable {
            adapter?.apply {
                for (index in 0 until itemCount) {
                    getItem(index)?.let { appInfo ->
                        val adapterContext = context
                        val packageName = appInfo.packageName
                        val statsCallback: UninstallStatsCallback = UninstallCacheStatsListener(this, appInfo, index)
                        val packageManager = adapterContext?.packageManager
                        // Without a context or PackageManager, the row is reported as failed
                        // instead of being skipped, so it still gets a result.
                        if (adapterContext == null || packageManager == null) {
                            statsCallback.onResult(false)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Android 8.0 及以上通过 StorageStatsManager 按 uid 查询占用空间
                            val storageStatsManager = adapterContext.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager?
                            try {
                                // -1 stands for "no uid" in three cases: an empty name, a lookup
                                // that throws, or a null uid.
                                val packageUid = if (packageName.isNullOrEmpty()) {
                                    -1
                                } else {
                                    try {
                                        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)?.uid
                                    } catch (e: Throwable) {
                                        if (AppGlobals.debugEnabled) {
                                            e.printStackTrace()
                                        }
                                        null
                                    } ?: -1
                                }
                                Logger.logDebug("cleandev", "$packageName, getPackageUid=$packageUid")
                                if (packageUid == -1) {
                                    statsCallback.onResult(false)
                                } else {
                                    // UUID_DEFAULT queries the primary shared storage volume.
                                    val stats: StorageStats? = storageStatsManager?.queryStatsForUid(StorageManager.UUID_DEFAULT, packageUid)
                                    if (stats == null) {
                                        statsCallback.onResult(false)
                                    } else {
                                        // Sizes are passed in the order cache, data, app, which is
                                        // the order the callback reads them.
                                        statsCallback.onResult(true, stats.cacheBytes, stats.dataBytes, stats.appBytes)
                                    }
                                }
                            } catch (e: Throwable) {
                                // Catches failures from the query itself, such as a
                                // SecurityException when usage access has not been granted, and
                                // reports them as a failure for this row.
                                statsCallback.onResult(false)
                            }
                        } else if (packageName.isNullOrEmpty()) {
                            statsCallback.onResult(false)
                        } else {
                            // 低版本通过反射调用 getPackageSizeInfo
                            try {
                                // getPackageSizeInfo is a hidden method, so it is found by
                                // reflection; its result arrives later through
                                // PackageStatsObserver, which forwards it to statsCallback.
                                val method = PackageManager::class.java.getMethod(
                                        "getPackageSizeInfo",
                                        String::class.java,
                                        IPackageStatsObserver::class.java
                                )
                                method.invoke(packageManager, packageName, PackageStatsObserver(statsCallback))
                            } catch (e: Throwable) {
                                statsCallback.onResult(false)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Debounced, so fast repeated taps on back trigger only one finish.
     */
    private class BackClickListener : DebouncedClickListener() {
        override fun onSafeClick(v: View?) {
            ActivityStack.finishActivityByClass(UninstallOptimizeActivity::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs whatever resultCode says; the outcome is taken from whether the package is still
        // installed, not from the dialog's result.
        adapter?.getItem(requestCode)?.let {    // requestCode == position
            val packageName = it.packageName
            val isAppInstalled = if (packageName.isNullOrEmpty()) {
                false
            } else {
                try {
                    // Installed packages only, so an app removed with its data kept counts as
                    // uninstalled.
                    val applicationInfo = packageManager?.getApplicationInfo(packageName, 0)
                    applicationInfo != null
                } catch (e: Throwable) {
                    // A lookup that throws, such as NameNotFoundException after removal, becomes
                    // null and then false, so it counts as uninstalled.
                    null
                } ?: false
            }
            val isUninstallSuccess = !isAppInstalled
            // 2 marks a removed app; 0 puts the row back to its uninstall button, for example when
            // the user cancelled the dialog.
            it.state = if (isUninstallSuccess) 2 else 0
            if (isUninstallSuccess) ToastUtils.showToast("卸载${it.name}成功")

            adapter?.notifyItemChanged(requestCode)
        }
    }

}
