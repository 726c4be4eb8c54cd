/*
 * Lists running or recently used third-party apps as run_process JunkItems, trying two sources in
 * turn. Below Android P it reads /proc, keeps the entries the process library accepts as app
 * processes, and sizes each one by its PSS in bytes. Once that list is non-empty and a package
 * manager exists, its result is returned at once. Otherwise, from API 22, it takes packages used
 * in the last day from UsageStatsManager and keeps those installed and not flagged as system.
 * Those items are returned without a size. Cancellation is checked only before each source.
 */
package app.junk.scan

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.text.format.DateUtils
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
     * Returns null when cancelled at either check, when neither source applies, or when no
     * installed packages are reported; it may also return an empty list.
     */
    fun scanRunningProcesses(context: Context?, callback: JunkCallback?, stoppable: Cancellable): MutableList<JunkItem>? {
        if (stoppable.isCancelled()) return null

        run processScan@{
            // The /proc path is tried only below API 28 and only with a context; otherwise control
            // falls through to the usage-stats path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && context != null) {
                val appProcesses = ArrayList<AndroidAppProcess>()
                // Each numeric directory name is taken as a pid. Non-numeric names, processes the
                // library rejects, and unreadable entries are skipped silently.
                val files = File("/proc").listFiles()
                for (file in files) {
                    if (file.isDirectory()) {
                        val name = file.getName()
                        try {
                            val pid = Integer.parseInt(name)
                            appProcesses.add(AndroidAppProcess(pid))
                        } catch (numberFormatException: NumberFormatException) {
                        } catch (notAppProcess: AndroidAppProcess.NotAndroidAppProcessException) {
                        } catch (iOException: IOException) {
                        }
                    }
                }
                if (!appProcesses.isEmpty()) {
                    // Only our own process is visible: skip the process scan
                    if (appProcesses.size == 1) {
                        // return@processScan leaves only the run block, so control continues at
                        // the usage-stats path rather than returning from the method.
                        if (appProcesses[0].packageName == context.packageName) return@processScan
                    }

                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                    val packageManager = context.packageManager
                    // With no package manager the /proc results are dropped and the usage-stats
                    // path runs.
                    if (packageManager != null) {
                        val built = ArrayList<JunkItem>()
                        for (runningProcess in appProcesses) {
                            // This app itself is never listed.
                            if (PackageFilter.isSelfPackage(runningProcess.packageName)) continue
                            // A null or empty package name, or any lookup failure such as a
                            // package not found, gives null and the process is skipped.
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
                                // Memory is queried per pid; if the manager or its info is
                                // missing, the size stays 0.
                                val memArr = activityManager.getProcessMemoryInfo(intArrayOf(junkItem.pid))
                                val memInfo = if (memArr != null && memArr.isNotEmpty()) memArr[0] else null
                                memorySize = memInfo?.totalPss
                            }
                            // totalPss is in kilobytes, so for example 20480 KB becomes 20480 *
                            // 1024 = 20971520 bytes.
                            junkItem.junkTotalSize = if (memorySize == null) 0L else memorySize.toLong() * 1024L

                            Logger.logError("RunningProcessScanner", "${runningProcess.pid}-${runningProcess.uid} => ${junkItem.packageName} ==> memSize=$memorySize")
                            callback?.onTypeProgress("run_process", junkItem.junkTotalSize)
                            built.add(junkItem)
                        }
                        // Returned even when every process was filtered out, so the usage-stats
                        // path is not tried in that case.
                        return built
                    }
                }
            }
        }

        if (stoppable.isCancelled()) return null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val service = context?.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
            if (service != null) {
                val currentTimeMillis = System.currentTimeMillis()
                // The query covers the 24 hours up to now, with the system choosing the bucket
                // interval.
                val items = service.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTimeMillis - DateUtils.DAY_IN_MILLIS, currentTimeMillis)
                if (items != null && !items.isEmpty()) {
                    // Sorted by lastTimeStamp, oldest first, and not deduplicated, so a package
                    // with several stats entries is added once per entry.
                    val usageStatsList = items.sortedWith(UsageStatsComparator())
                    if (context != null) {
                        val packageManager = context.packageManager
                        if (packageManager != null) {
                            val installedPackages = packageManager.getInstalledPackages(0)
                            // No installed packages ends the scan with null rather than an empty
                            // list.
                            if (installedPackages == null || installedPackages.isEmpty()) return null

                            // Keyed by package name for lookup while walking the usage stats.
                            val nonSystemPackages = HashMap<String, PackageInfo>()
                            for (packageInfo in installedPackages) {
                                if (packageInfo == null) continue
                                val applicationInfo = packageInfo.applicationInfo
                                // Only non-system apps, or entries without applicationInfo, are
                                // kept.
                                if (applicationInfo == null || (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    if (PackageFilter.isSelfPackage(packageInfo.packageName)) continue
                                    nonSystemPackages[packageInfo.packageName] = packageInfo
                                }
                            }

                            val result = ArrayList<JunkItem>()
                            for (usageStats in usageStatsList) {
                                if (usageStats == null) continue
                                val packageName = usageStats.packageName
                                if (packageName == null || packageName.isEmpty()) continue
                                if (PackageFilter.isSelfPackage(usageStats.packageName)) continue
                                val packageInfo = nonSystemPackages[usageStats.packageName]
                                if (packageInfo != null) {
                                    // Items from this source are given no pid or memory size,
                                    // unlike those from the /proc path.
                                    val junkItem = JunkItem()
                                    junkItem.packageName = usageStats.packageName
                                    val applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo)
                                    junkItem.appLabelName = if (applicationLabel == null) null else applicationLabel.toString()
                                    junkItem.iconDrawable = packageManager.getApplicationIcon(packageInfo.packageName)
                                    junkItem.junkType = "run_process"
                                    Logger.logError("RunningProcessScanner", "${junkItem.packageName} ==> name=${junkItem.appLabelName}")
                                    result.add(junkItem)
                                }
                            }
                            return result
                        }
                    }
                }
            }
        }

        // Reached when usage stats are unavailable below API 22, the service or context is
        // missing, or the query returns no entries.
        return null
    }
}
