package app.junk.scan

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import app.base.AppGlobals
import app.core.log.Logger
import app.junk.Cancellable
import app.junk.JunkCallback
import app.clean.model2.JunkItem
import app.clean.util.PackageFilter
import com.jaredrummler.android.processes.models.AndroidAppProcess
import java.io.File
import java.io.IOException

object RunningProcessScanner {

    /**
     * Returns null when the scan is cancelled before either phase, or when neither phase produces
     * a list.
     */
    fun scanRunningProcesses(context: Context?, callback: JunkCallback?, stoppable: Cancellable): MutableList<JunkItem>? {
        if (stoppable.isCancelled()) return null

        run processScan@{
            // Before API 28 the running processes are found by reading /proc directly. Only
            // directories with numeric names, which are pids, are kept.
            if (Build.VERSION.SDK_INT < 28 && context != null) {
                val appProcesses = ArrayList<AndroidAppProcess>()
                val files = File("/proc").listFiles()
                for (file in files) {
                    if (file.isDirectory()) {
                        val name = file.getName()
                        // Non-numeric names, non-app processes and unreadable entries are all
                        // skipped silently.
                        try {
                            val parseInt = Integer.parseInt(name)
                            appProcesses.add(AndroidAppProcess(parseInt))
                        } catch (numberFormatException: NumberFormatException) {
                        } catch (notAppProcess: AndroidAppProcess.NotAndroidAppProcessException) {
                        } catch (iOException: IOException) {
                        }
                    }
                }
                if (!appProcesses.isEmpty()) {
                    // Only our own process is visible: skip the process scan
                    if (appProcesses.size == 1) {
                        val first = if (appProcesses.isEmpty()) null else appProcesses[0]
                        val name = first?.packageName
                        val packageName = context.packageName
                        if (name == packageName) return@processScan
                    }

                    val activityManager = context.getSystemService("activity") as ActivityManager?
                    val packageManager = context.packageManager
                    if (packageManager != null) {
                        val built = ArrayList<JunkItem>()
                        for (runningProcess in appProcesses) {
                            // Excluded packages are dropped before the package lookup. A null or
                            // empty package name, or a failed lookup, also skips the process.
                            if (PackageFilter.isSelfPackage(runningProcess.packageName)) continue
                            val packageInfo: PackageInfo? = try {
                                val packageName = runningProcess.packageName
                                if (packageName == null || packageName.length == 0) null
                                else packageManager.getPackageInfo(packageName, 0)
                            } catch (th: Throwable) {
                                if (AppGlobals.debugEnabled) th.printStackTrace()
                                null
                            }
                            if (packageInfo == null) continue

                            val junkItem = JunkItem()
                            junkItem.packageName = runningProcess.packageName
                            val applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo)
                            junkItem.appLabelName = if (applicationLabel == null) null else applicationLabel.toString()
                            junkItem.iconDrawable = packageManager.getApplicationIcon(packageInfo.packageName)
                            junkItem.junkType = "run_process"
                            junkItem.pid = runningProcess.pid

                            var memorySize: Int? = null
                            if (activityManager != null) {
                                val memArr = activityManager.getProcessMemoryInfo(intArrayOf(junkItem.pid))
                                val memInfo = if (memArr != null && memArr.isNotEmpty()) memArr[0] else null
                                memorySize = memInfo?.totalPss
                            }
                            // totalPss is in kilobytes, so it is scaled to bytes; for example,
                            // 2048 KB becomes 2,097,152 bytes. A missing value gives 0.
                            junkItem.junkTotalSize = if (memorySize == null) 0L else memorySize.toLong() * 1024L

                            Logger.logError("RunningProcessScanner", "${runningProcess.pid}-${runningProcess.uid} => ${junkItem.packageName} ==> memSize=$memorySize")
                            callback?.onTypeProgress("run_process", junkItem.junkTotalSize)
                            built.add(junkItem)
                        }
                        return built
                    }
                }
            }
        }

        // The cancel check is repeated here because the /proc phase can take a long time.
        if (stoppable.isCancelled()) return null

        if (Build.VERSION.SDK_INT >= 22) {
            val service = context?.getSystemService("usagestats") as UsageStatsManager?
            if (service != null) {
                val currentTimeMillis = System.currentTimeMillis()
                // Interval 4 is UsageStatsManager.INTERVAL_BEST. The window covers the last 24
                // hours, since 86,400,000 ms is one day.
                val items = service.queryUsageStats(4, currentTimeMillis - 86400000L, currentTimeMillis)
                if (items != null && !items.isEmpty()) {
                    val usageStatsList = items.sortedWith(UsageStatsComparator())
                    if (context != null) {
                        val packageManager2 = context.packageManager
                        if (packageManager2 != null) {
                            val installedPackages = packageManager2.getInstalledPackages(0)
                            // An empty installed list ends the whole scan with null rather than an
                            // empty list.
                            if (installedPackages == null || installedPackages.isEmpty()) return null

                            val hashMap = HashMap<String, PackageInfo>()
                            for (packageInfo in installedPackages) {
                                if (packageInfo == null) continue
                                val applicationInfo = packageInfo.applicationInfo
                                // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM, so only non-system
                                // apps, or entries without applicationInfo, are kept.
                                if (applicationInfo == null || (applicationInfo.flags.toInt() and 1) == 0) {
                                    if (PackageFilter.isSelfPackage(packageInfo.packageName)) continue
                                    val packageName = packageInfo.packageName
                                    hashMap[packageName] = packageInfo
                                }
                            }

                            val arrayList = ArrayList<JunkItem>()
                            // Results keep the ascending last-used order, and only packages that
                            // appear in the non-system map are included. Size is left at its
                            // default.
                            for (usageStats in usageStatsList) {
                                if (usageStats == null) continue
                                val packageName2 = usageStats.packageName
                                if (packageName2 == null || packageName2.isEmpty()) continue
                                if (PackageFilter.isSelfPackage(usageStats.packageName)) continue
                                val packageInfo2 = hashMap[usageStats.packageName]
                                if (packageInfo2 != null) {
                                    val junkItem2 = JunkItem()
                                    junkItem2.packageName = usageStats.packageName
                                    val applicationLabel2 = packageManager2.getApplicationLabel(packageInfo2.applicationInfo)
                                    junkItem2.appLabelName = if (applicationLabel2 == null) null else applicationLabel2.toString()
                                    junkItem2.iconDrawable = packageManager2.getApplicationIcon(packageInfo2.packageName)
                                    junkItem2.junkType = "run_process"
                                    Logger.logError("RunningProcessScanner", "${junkItem2.packageName} ==> name=${junkItem2.appLabelName}")
                                    arrayList.add(junkItem2)
                                }
                            }
                            return arrayList
                        }
                    }
                }
            }
        }

        return null
    }
}
