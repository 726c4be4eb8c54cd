/*
 * Collects five categories of junk, keyed cache_files, leaved_ads, run_process, leaved_file and
 * invalid_apk, from installed packages' Android/data folders, running processes, folders of
 * packages that are not installed, and APK files listed in MediaStore. scanAsync fills the public
 * list and size fields in a fixed sequence. Each step collects its items, reports onTypeFinished
 * with its key, and stores the first value of JunkSizeCalculator.summarizeSelection as that
 * category's size. The collectors check isCancelled, so a cancelled scan leaves partial or null
 * lists. clean reads these same fields through buildCategoryMap, and reset clears them between
 * runs.
 */
package app.junk.scan2

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Environment
import app.base.AppGlobals
import app.clean.junk.selection.JunkSizeCalculator
import app.junk.JunkCallback
import app.junk.JunkScanner
import app.clean.model2.JunkFile
import app.clean.model2.JunkItem
import app.junk.scan.JunkFileCollector
import app.junk.scan.JunkRuleCache
import app.junk.scan.MediaStoreConstants
import app.junk.scan.RunningProcessScanner
import app.clean.util.DirUtils
import app.clean.util.FileUtils
import app.junk.util.JunkPathConfig
import app.clean.util.PackageFilter
import app.resource.AppResources
import com.zalnevan.clean.master.R
import java.io.File

class AppJunkScanner(private val context: Context) : JunkScanner() {

    /**
     * Each list stays null until its scan step assigns it, and reset sets it back to null. A
     * collector can also return null: at a cancelled start, when no packages are found, when no
     * MediaStore row matches, or after a caught error. Readers must handle null as well as an
     * empty list.
     */
    var cacheItems: List<JunkItem>? = null
    var leavedAdItems: List<JunkItem>? = null
    var processItems: List<JunkItem>? = null
    var leavedFileItems: List<JunkItem>? = null
    var invalidApkItems: List<JunkItem>? = null

    /**
     * Written only at the end of scanInvalidApk, so until the whole sequence finishes it keeps its
     * earlier or reset value. For example, sizes of 100, 20, 50, 0 and 30 give 200.
     */
    var totalSize: Long = 0

    /**
     * Each category size is the first value of summarizeSelection over that category's list. It
     * stays 0 after reset until its scan step runs.
     */
    var cacheSize: Long = 0
    var leavedAdSize: Long = 0
    var processSize: Long = 0
    var leavedFileSize: Long = 0
    var invalidApkSize: Long = 0

    /**
     * The order matters: scanInvalidApk computes totalSize from the four category sizes, so it
     * must run after the other scans. This is the scan hook that tryStartScan runs.
     */
    override fun scan(callback: JunkCallback?) = scanAsync(callback)

    /**
     * The four steps are called one after another on the caller's thread, each overwriting its own
     * fields. A second call therefore replaces all earlier lists rather than merging with them.
     */
    fun scanAsync(callback: JunkCallback?) {
        scanAppCache(callback)
        scanProcess(callback)
        scanLeavedFile(callback)
        scanInvalidApk(callback)
    }

    /**
     * One pass over the installed packages fills both the cache_files and leaved_ads lists. The
     * pair's first element is the cache list and its second is the ad list.
     */
    private fun scanAppCache(callback: JunkCallback?) {
        val pair = collectCacheAndAds(callback)
        //第三方app的缓存文件夹
        cacheItems = pair.first
        //获取总大小
        cacheSize = JunkSizeCalculator.summarizeSelection(cacheItems, true).first
        callback?.onTypeFinished("cache_files")

        //app的遗留广告残余文件夹
        leavedAdItems = pair.second
        // leavedAdSize is assigned only after this callback. A listener that reads it inside
        // onTypeFinished("leaved_ads") still sees its earlier value, while cacheSize is already
        // current when cache_files is reported.
        callback?.onTypeFinished("leaved_ads")

        leavedAdSize = JunkSizeCalculator.summarizeSelection(leavedAdItems, true).first

    }

    /**
     * The scanner itself is passed along with the callback, and the returned list is stored as is.
     */
    private fun scanProcess(callback: JunkCallback?) {
        //获取运行中的app进程
        processItems = RunningProcessScanner.scanRunningProcesses(context, callback, this)
        callback?.onTypeFinished("run_process")

        processSize = JunkSizeCalculator.summarizeSelection(processItems, true).first
    }

    /**
     * Holds folders named by rules for packages that are not installed, plus Android/data folders
     * that match no installed package name.
     */
    private fun scanLeavedFile(callback: JunkCallback?) {
        leavedFileItems = collectLeavedFiles(callback)
        callback?.onTypeFinished("leaved_file")

        leavedFileSize = JunkSizeCalculator.summarizeSelection(leavedFileItems, true).first
    }

    /**
     * Runs last because it also sums all five category sizes into totalSize.
     */
    private fun scanInvalidApk(callback: JunkCallback?) {
        invalidApkItems = collectInvalidApks(callback)
        callback?.onTypeFinished("invalid_apk")

        invalidApkSize = JunkSizeCalculator.summarizeSelection(invalidApkItems, true).first
        totalSize = cacheSize + leavedAdSize + processSize + leavedFileSize + invalidApkSize
    }

    /**
     * Clears every list and size so that a later clean or progress read cannot act on results from
     * an earlier scan.
     */
    override fun reset() {

        this.cacheItems = null
        this.leavedAdItems = null
        this.processItems = null
        this.leavedFileItems = null
        this.invalidApkItems = null
        this.totalSize = 0
        this.cacheSize = 0
        this.leavedAdSize = 0
        this.processSize = 0
        this.leavedFileSize = 0
        this.invalidApkSize = 0
    }


    /**
     * This acts on the scan results: it deletes files, deletes APKs and kills
     * processes for every selected item held in the lists; unselected items are left. Each
     * category reports its own sum through onCleaned, not a running total.
     */
    override fun clean(callback: JunkCallback?) {

        // Categories whose list is null or empty get no key, so if nothing was found no onCleaned
        // is sent at all.
        val categoryMap = buildCategoryMap()
        if (categoryMap.isNotEmpty()) {

            categoryMap.forEach { (key, value) ->
                var size = 0L
                when (key) {
                    "cache_files",
                    "leaved_ads",
                    "leaved_file" -> {
                        if (value.isEmpty()) return@forEach
                        // A throw from one item ends that category's loop, so the items after it
                        // are left alone. The size summed before the throw is still reported,
                        // because onCleaned comes after the catch.
                        try {
                            value.filter { it.selected }.forEach { item ->
                                item.junkPathList?.let { junkFiles ->
                                    junkFiles.forEach { junkFile ->
                                        FileUtils.deleteRecursively(File(junkFile.junkPath))
                                    }
                                }
                                // The return of deleteRecursively is not checked, so the reported
                                // figure is the scanned junkTotalSize. For example, selected items
                                // of 4 MB and 6 MB plus an unselected 10 MB item report 10 MB.
                                size += item.junkTotalSize
                            }
                        } catch (e: Throwable) {
                            if (AppGlobals.debugEnabled) {
                                e.printStackTrace()
                            }
                        }
                        callback?.onCleaned(size)
                    }

                    "run_process" -> {
                        try {
                            value.filter { it.selected }.forEach { item ->
                                FileUtils.killProcess(item.packageName, item.pid)
                                size += item.junkTotalSize
                            }
                        } catch (e: Throwable) {
                            if (AppGlobals.debugEnabled) {
                                e.printStackTrace()
                            }
                        }
                        callback?.onCleaned(size)
                    }

                    "invalid_apk" -> {
                        //安装包
                        if (value.isEmpty()) return@forEach
                        try {
                            value.filter { it.selected }.forEach { item ->
                                FileUtils.deleteRecursively(File(item.packagePath))
                                size += item.junkTotalSize
                            }
                        } catch (e: Throwable) {
                            if (AppGlobals.debugEnabled) {
                                e.printStackTrace()
                            }
                        }
                        callback?.onCleaned(size)
                    }
                }
            }
        }
    }

    /**
     * For each installed package that has an Android/data folder, this builds a cache_files item
     * and a leaved_ads item. Files under cache go to the cache item through collectFile. Folders
     * found under files, the other subfolders, and the JunkPathConfig.PACKAGE_PATHS entries all go
     * through collectPath, which receives both items and the folder's label. Afterwards, each
     * JunkPathConfig.LEAVED_ADS entry becomes an item of its own.
     */
    private fun collectCacheAndAds(callback: JunkCallback?): Pair<List<JunkItem>?, List<JunkItem>?> {

        if (isCancelled()) {
            return Pair(null, null)
        }
        val packageManager = context.packageManager
        val packages = packageManager?.getInstalledPackages(0)
        // packageManager is read with a safe call, so this one test covers a missing manager, a
        // null list and an empty list, all giving a pair of nulls.
        if (packageManager == null || packages == null || packages.isEmpty()) {
            return Pair(null, null)
        }
        val cacheItemList = ArrayList<JunkItem>()
        val leavedAdItemList = ArrayList<JunkItem>()

        // This is the storage root. Entries under Android/data are resolved from androidDataDir,
        // while PACKAGE_PATHS and LEAVED_ADS entries are resolved from this root.
        val storageRoot = Environment.getExternalStorageDirectory()
        val androidDataDir = File(storageRoot, "Android/data")
        // A package whose Android/data folder is missing is skipped entirely, including its
        // PACKAGE_PATHS entries, because that lookup sits inside the exists check.
        for (packageInfo in packages) {

            if (isCancelled()) {
                // Breaking here still returns the lists built so far, not nulls. The LEAVED_ADS
                // loop below then stops at once on its own isCancelled check.
                break
            }
            if (packageInfo != null) {
                if (packageInfo.packageName != null && packageInfo.packageName.isNotEmpty()) {

                    //1、构造垃圾项实体
                    val pkgCachePath = File(androidDataDir, packageInfo.packageName)
                    if (pkgCachePath.exists()) {

                        val fromCache = File(pkgCachePath, "cache")
                        val fromFiles = File(pkgCachePath, "files")

                        //第三方软件的缓存
                        //1、进入app的/Android/data/pkgName/cache，获取里面的文件列表和总文件大小
                        val junkCacheItem = JunkItem().apply {
                            this.packageName = packageInfo.packageName
                            this.appLabelName =
                                packageManager.getApplicationLabel(packageInfo.applicationInfo)?.toString()
                            this.iconDrawable =
                                packageManager.getApplicationIcon(packageInfo.packageName)
                            this.junkType = "cache_files"
                        }

                        val junkAdItem = JunkItem().apply {
                            this.packageName = packageInfo.packageName
                            this.appLabelName =
                                packageManager.getApplicationLabel(packageInfo.applicationInfo)?.toString()
                            this.iconDrawable =
                                packageManager.getApplicationIcon(packageInfo.packageName)
                            this.junkType = "leaved_ads"
                        }

                        // 2、/Android/data/pkgName/cache 递归遍历，获取所有缓存文件
                        JunkFileCollector.collectFile(
                            junkCacheItem,
                            fromCache,
                            "cache_files",
                            callback
                        )

                        //3、/Android/data/pkgName/files 递归遍历，获取所有缓存文件夹的路径，还有广告文件夹的路径
                        val fileOtherPaths = DirUtils.findJunkFolders(fromFiles)
                        for ((path, label) in fileOtherPaths) {

                            if (isCancelled()) {
                                break
                            }
                            JunkFileCollector.collectPath(
                                junkCacheItem,
                                junkAdItem,
                                path,
                                label,
                                callback
                            )
                        }

                        //4、/Android/data/pkgName 下除 cache、files 之外的目录
                        //除了缓存的地方以外，都可以认为是一个软件的广告残余文件
                        val otherFolders =
                            DirUtils.findJunkFolders(pkgCachePath, "cache", "files")
                        for ((path, label) in otherFolders) {
                            if (isCancelled()) {
                                break
                            }
                            JunkFileCollector.collectPath(
                                junkCacheItem,
                                junkAdItem,
                                path,
                                label,
                                callback
                            )
                        }


                        //JunkPathConfig.PACKAGE_PATHS 中该包名对应的其他目录
                        val pkgPathList = JunkPathConfig.PACKAGE_PATHS[packageInfo.packageName]
                        if (!pkgPathList.isNullOrEmpty()) {
                            for (pkgPath in pkgPathList) {

                                if (isCancelled()) {
                                    break
                                }
                                // Each pkgPath is resolved against the storage root and searched
                                // with findJunkFolders, just like the files folder above.
                                val fileFromPkg = File(storageRoot, pkgPath)
                                val fileOtherPathsFromPkg = DirUtils.findJunkFolders(fileFromPkg)
                                for ((path, label) in fileOtherPathsFromPkg) {
                                    if (isCancelled()) {
                                        // This break leaves only the folder loop. The enclosing
                                        // pkgPath loop then breaks on its own check.
                                        break
                                    }
                                    JunkFileCollector.collectPath(
                                        junkCacheItem,
                                        junkAdItem,
                                        path,
                                        label,
                                        callback
                                    )
                                }
                            }
                        }

                        // An item is kept only when its junkTotalCount is above zero and the
                        // package is not the app's own package. A package therefore adds zero, one
                        // or two items across the two lists.
                        if (junkAdItem.junkTotalCount > 0) {
                            if (!PackageFilter.isSelfPackage(packageInfo.packageName)) {
                                leavedAdItemList.add(junkAdItem)
                            }
                        }

                        if (junkCacheItem.junkTotalCount > 0) {
                            if (!PackageFilter.isSelfPackage(packageInfo.packageName)) {
                                cacheItemList.add(junkCacheItem)
                            }
                        }
                    }
                }
            }
        }

        //根据广告文件夹进行添加，但是也不一定就是广告文件夹
        for ((adPath, label) in JunkPathConfig.LEAVED_ADS) {

            if (isCancelled()) {
                break
            }
            // Here packageName holds the configured path rather than a package, and the generic
            // junk icon stands in for an app icon. These items skip the isSelfPackage filter and
            // are kept when junkPathList has entries, not by junkTotalCount.
            val adDir = File(storageRoot, adPath)
            val junkItem = JunkItem().apply {
                this.packageName = adPath
                this.appLabelName = label
                this.iconDrawable = AppResources.getDrawableOrNull(R.drawable.app_junk_icon)
                this.junkType = "leaved_ads"
            }
            JunkFileCollector.collectFile(junkItem, adDir, "leaved_ads", callback)
            if (junkItem.junkPathList != null && !junkItem.junkPathList.isNullOrEmpty()) {
                leavedAdItemList.add(junkItem)
            }
        }

        return Pair(cacheItemList, leavedAdItemList)
    }

    /**
     * Returns null when the scan is already cancelled or no installed packages are found.
     * Otherwise it returns a list, possibly empty, built from two sources, both measured against
     * the installed package names.
     */
    private fun collectLeavedFiles(callback: JunkCallback?): List<JunkItem>? {
        if (isCancelled()) {
            return null
        }
        val packageManager = context.packageManager ?: return null
        val packages = packageManager.getInstalledPackages(0)
        if (packages.isNullOrEmpty()) {
            return null
        }
        val leavedFileList = ArrayList<JunkItem>()

        //已安装app的包名
        val installedMap = HashMap<String, PackageInfo>()
        // Entries with a null or empty package name are left out, so they can neither shadow a
        // rule nor claim an Android/data folder.
        for (packageInfo in packages) {
            if (packageInfo != null && !packageInfo.packageName.isNullOrEmpty()) {
                installedMap[packageInfo.packageName] = packageInfo
            }
        }

        //1、规则中记录的、app已卸载后留下的目录
        val rules = JunkRuleCache.loadRules(context)
        if (!rules.isNullOrEmpty()) {
            for (rule in rules) {
                if (isCancelled()) {
                    break
                }
                // A rule is used only when its package is not installed and it names at least one
                // folder.
                if (installedMap.containsKey(rule.packageName)) {
                    continue
                }
                if (rule.pathList.isNullOrEmpty()) {
                    continue
                }
                val junkItem = JunkItem().apply {
                    this.packageName = rule.packageName
                    this.appLabelName = rule.appName
                    this.junkType = "leaved_file"
                    this.iconDrawable = AppResources.getDrawableOrNull(R.drawable.app_junk_icon)
                }
                // Each folder name is resolved against the external storage root, and collectFiles
                // fills the list. Every path is checked again with isFile, so only existing
                // regular files become entries.
                rule.pathList?.forEach { folder ->
                    val folderName = folder.folderName
                    if (!folderName.isNullOrEmpty()) {
                        val dir = File(Environment.getExternalStorageDirectory(), folderName)
                        val filePaths = if (dir.exists() && dir.isDirectory) {
                            ArrayList<String>().also { DirUtils.collectFiles(dir, it, 0) }
                        } else {
                            null
                        }
                        filePaths?.forEach { filePath ->
                            val file = File(filePath)
                            if (file.exists() && file.isFile) {
                                val junkFile = JunkFile().apply {
                                    this.junkName = file.name
                                    this.junkPath = file.absolutePath
                                    this.junkSize = file.length()
                                    this.junkType = "leaved_file"
                                }
                                // junkTotalSize grows per file, while junkTotalCount is set once
                                // from the list size after all folders are read. For example,
                                // folders yielding 3 and 2 files give a count of 5.
                                junkItem.junkTotalSize += junkFile.junkSize
                                junkItem.junkPathList.add(junkFile)
                                callback?.onTypeProgress("leaved_file", junkFile.junkSize)
                            }
                        }
                    }
                }
                // A rule whose folders hold no existing files produces no item.
                if (junkItem.junkPathList.isNotEmpty()) {
                    junkItem.junkTotalCount = junkItem.junkPathList.size
                    leavedFileList.add(junkItem)
                }
            }
        }

        //2、/Android/data 下不属于任何已安装app的目录
        val dataDir = File(Environment.getExternalStorageDirectory(), "Android/data")
        val folderNames = ArrayList<String>()
        if (dataDir.exists() && dataDir.isDirectory) {
            dataDir.listFiles()?.forEach { file ->
                if (file != null && !file.isHidden && !"System".equals(file.name, ignoreCase = true)) {
                    folderNames.add(file.name)
                }
            }
        }
        // listFiles returns unique names, so removing the first match drops each installed
        // package's folder completely.
        for (packageName in installedMap.keys) {
            if (folderNames.contains(packageName)) {
                folderNames.remove(packageName)
            }
        }
        for (folderName in folderNames) {
            if (isCancelled()) {
                break
            }
            if (folderName.isEmpty()) {
                continue
            }
            val dir = File(dataDir, folderName)
            // The folder may have vanished since the listing, so it is checked again before being
            // measured.
            if (dir.exists()) {
                // The whole directory becomes one JunkFile, so junkPathList holds a single entry
                // while junkTotalCount holds the file count from countFiles. Deleting it in
                // clean removes the directory path.
                val (count, size) = DirUtils.sumFileSizes(dir)
                val junkItem = JunkItem().apply {
                    this.packageName = folderName
                    this.appLabelName = folderName
                    this.junkType = "leaved_file"
                    this.iconDrawable = AppResources.getDrawableOrNull(R.drawable.app_junk_icon)
                }
                val junkFile = JunkFile().apply {
                    this.junkName = dir.name
                    this.junkPath = dir.absolutePath
                    this.junkSize = size
                    this.junkType = "leaved_file"
                }
                junkItem.junkPathList.add(junkFile)
                junkItem.junkTotalCount = count
                junkItem.junkTotalSize = size
                // Progress is reported once per folder with its whole size, while the rule-based
                // entries above report once per file.
                callback?.onTypeProgress("leaved_file", size)
                leavedFileList.add(junkItem)
            }
        }
        return leavedFileList
    }

    /**
     * Lists APK files known to MediaStore that still exist on disk, parse as an archive and are
     * not flagged as system apps. Each becomes one item, preselected only when its package is
     * installed. Returns null when neither query yields rows or when anything throws.
     */
    private fun collectInvalidApks(callback: JunkCallback?): List<JunkItem>? {
        var cursor: Cursor? = null
        try {
            //先按 mime type 查询安装包，查不到再按 .apk 后缀查询
            cursor = context.contentResolver?.query(
                MediaStoreConstants.MEDIA_FILE_URI,
                MediaStoreConstants.PROJECTION,
                "mime_type=?",
                arrayOf(MediaStoreConstants.APK_MIME_TYPE),
                null
            )
            // A cursor with no rows counts as no result. It is closed and cleared so that the .apk
            // path query below runs instead.
            if (cursor == null || !cursor.moveToFirst()) {
                cursor?.close()
                cursor = null
            }
            if (cursor == null) {
                cursor = context.contentResolver?.query(
                    MediaStoreConstants.MEDIA_FILE_URI,
                    MediaStoreConstants.PROJECTION,
                    "_data like ?",
                    arrayOf("%.apk"),
                    null
                )
                // When the fallback query also finds no rows, the result is null, not an empty
                // list.
                if (cursor == null || !cursor.moveToFirst()) {
                    cursor?.close()
                    return null
                }
            }
            val invalidApkList = ArrayList<JunkItem>()
            val packageManager = context.packageManager
            val dataIndex = cursor.getColumnIndex("_data")
            val sizeIndex = cursor.getColumnIndex("_size")
            // moveToFirst has already placed the cursor on the first row. Cancelling ends the loop
            // and returns the items gathered so far, and moveToNext runs for skipped rows too.
            while (!cursor.isAfterLast && !isCancelled()) {
                val path = cursor.getString(dataIndex)
                val size = cursor.getLong(sizeIndex)
                // Rows whose file is gone are skipped. The size used later comes from MediaStore's
                // _size column, not from File.length.
                if (!path.isNullOrEmpty() && File(path).exists()) {
                    // getPackageArchiveInfo returns null for a file it cannot parse, so non-APK or
                    // broken files are dropped here.
                    val archiveInfo = packageManager?.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                    if (archiveInfo != null) {
                        val applicationInfo = archiveInfo.applicationInfo
                        //跳过系统应用的安装包
                        val isSystem =
                            applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                        if (!isSystem) {
                            val apkPackageName = archiveInfo.packageName
                            val junkItem = JunkItem().apply {
                                this.junkType = "invalid_apk"
                                this.packagePath = path
                                this.packageName = apkPackageName
                                this.versionName = archiveInfo.versionName
                                this.versionCode = archiveInfo.versionCode
                                this.appLabelName =
                                    packageManager.getApplicationLabel(archiveInfo.applicationInfo)?.toString()
                                // Read from the archive, so an APK of an app that is not
                                // installed is listed too.
                                this.iconDrawable = packageManager.getApplicationIcon(archiveInfo.applicationInfo)
                                this.isHidden = DirUtils.isInHiddenFolder(File(path))
                                this.isSystemApp = DirUtils.isSystemApp(context, apkPackageName)
                            }
                            // getPackageInfo throws NameNotFoundException when the package is not
                            // installed. That maps to false.
                            //已安装的app的安装包默认选中
                            val isInstalled = try {
                                context.packageManager?.getPackageInfo(apkPackageName, 0) != null
                            } catch (e: Throwable) {
                                false
                            }
                            junkItem.isInstalled = isInstalled
                            junkItem.selected = isInstalled
                            // One APK is one item, with a count of 1 and the MediaStore size. For
                            // example, a 40 MB APK of an installed app is listed as selected,
                            // while one of an app that is not installed is listed unselected.
                            junkItem.junkTotalCount = 1
                            junkItem.junkTotalSize = size
                            callback?.onTypeProgress("invalid_apk", size)
                            invalidApkList.add(junkItem)
                        }
                    }
                }
                cursor.moveToNext()
            }
            cursor.close()
            return invalidApkList
        } catch (e: Throwable) {
            cursor?.close()
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Insertion order sets the order clean acts in: cache_files, leaved_file, leaved_ads,
     * invalid_apk, then run_process last. Null or empty lists get no key, so clean never sees
     * them.
     */
    fun buildCategoryMap(): LinkedHashMap<String, List<JunkItem>> {
        val categoryMap = LinkedHashMap<String, List<JunkItem>>()
        // Each property is read more than once with !!, so the map holds whatever list the field
        // refers to at the moment it is built.
        if (cacheItems != null && cacheItems!!.isNotEmpty()) {
            categoryMap["cache_files"] = cacheItems!!
        }
        if (leavedFileItems != null && leavedFileItems!!.isNotEmpty()) {
            categoryMap["leaved_file"] = leavedFileItems!!
        }
        if (leavedAdItems != null && leavedAdItems!!.isNotEmpty()) {
            categoryMap["leaved_ads"] = leavedAdItems!!
        }
        if (invalidApkItems != null && invalidApkItems!!.isNotEmpty()) {
            categoryMap["invalid_apk"] = invalidApkItems!!
        }
        if (processItems != null && processItems!!.isNotEmpty()) {
            categoryMap["run_process"] = processItems!!
        }
        return categoryMap
    }


}
