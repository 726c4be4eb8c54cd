/*
 * Static file-system helpers for a junk scanner. isSystemApp reads an installed package's flags
 * through PackageManager, and isInHiddenFolder walks a path's ancestors. collectFiles gathers file
 * paths into a list the caller owns, stopping at a fixed depth, and sumFileSizes totals file
 * counts and bytes recursively. findJunkFolders checks its root, then hands it to collectJunk,
 * which walks the tree depth first and maps each matching absolute path to a label. Directories
 * match on their exact lowercased name and files on their suffix, with an age gate from
 * DateUtils.isOlderThanDays for media and download entries.
 */
package app.clean.util

import android.content.Context
import android.content.pm.ApplicationInfo
import app.core.log.Logger
import util.date.DateUtils
import java.io.File
import java.util.Locale

/**
 * Holds only a companion object, so every helper is called as DirUtils.name with no instance.
 */
class DirUtils {

    companion object {

        /**
         * 判断是否为系统应用
         */
        fun isSystemApp(context: Context?, packageName: String):Boolean {
            // Any exception, such as NameNotFoundException for a package that is not installed, is
            // caught and turned into false.
            return try {
                val packageManager = context?.packageManager
                // A null context or a null package info also ends early with false.
                val packageInfo = packageManager?.getPackageInfo(packageName, 0) ?: return false
                val applicationInfo = packageInfo.applicationInfo ?: return false
                // Example: flags with bit FLAG_SYSTEM (value 1) set, such as 0x1 or 0x81, give
                // true, while 0x80 gives false.
                val flags = applicationInfo.flags
                // Logs the raw flags at error level under the tag ScannerUtils on every call that
                // gets this far.
                Logger.logError("ScannerUtils", "isSystemApplication, flags=$flags")
                (flags and ApplicationInfo.FLAG_SYSTEM) != 0
            } catch (t: Throwable) {
                false
            }
        }

        /**
         * Matched with endsWith against lowercased names, so each entry has to stay lowercase with
         * its leading dot. Images are checked before videos and audio.
         */
        val IMAGE_EXTENSIONS = arrayOf(
            ".png", ".bmp", ".jpg", ".tif", ".gif", ".pcx",
            ".tga", ".exif", ".fpx", ".svg", ".psd", ".webp",
            ".wmf", ".raw", ".ai", ".eps", ".ufo", ".dxf",
            ".pcd", ".cdr"
        );

        val VIDEO_EXTENSIONS = arrayOf(
            ".rm", ".rmvb", ".mpeg1", ".mpeg2", ".mpeg3", ".mpeg4",
            ".mov", ".mtv", ".dat", ".wmv", ".avi", ".amv", ".dmv", ".flv"
        );

        /**
         * Checked last, so a name that matches an earlier list gets that earlier label. Of these
         * lists, ".mpeg" appears only here, while the video list holds ".mpeg1" to ".mpeg4".
         */
        val AUDIO_EXTENSIONS = arrayOf(
            ".wave", ".midi", ".wma", ".realaudio", ".vqf", ".oggvorbis", ".amr",
            ".ape", ".flac", ".acc", ".cd", ".mp3", ".aiff", ".mpeg"
        )

        /**
         * Checks if a file or directory is in a hidden folder.
         *
         * @param file the file or directory to check
         * @return true if the file or directory is in a hidden folder, false otherwise
         */
        fun isInHiddenFolder(file: File?): Boolean {
            if (file == null) {
                return false
            }
            val parentPath = file.parent
            // A bare name or the root has no parent path, so it never counts as inside a hidden
            // folder.
            if (parentPath.isNullOrEmpty()) {
                return false
            }
            val parentFile = file.parentFile
            if (parentFile != null) {
                // Only ancestors are tested, and the file's own hidden flag is ignored. Example:
                // /sdcard/.thumbs/a/b.jpg gives true once the upward walk reaches .thumbs.
                if (parentFile.isHidden) {
                    return true
                }
                // Climbs one level per call, so the recursion depth equals the number of path
                // segments.
                return DirUtils.isInHiddenFolder(parentFile)
            }
            return false
        }

        /**
         * Recursively collects file paths from the given directory.
         *
         * @param file The directory to search in.
         * @param fileList An ArrayList to store the collected file paths.
         * @param depth The current depth of the recursion; directories deeper than 2 are skipped.
         */
        fun collectFiles(file: File?, fileList: ArrayList<String>, depth: Int) {
            // Starting from depth 0, files are added from the root and from two nested directory
            // levels. A directory reached at depth 3 returns at once, so its files are skipped.
            if (file == null || !file.exists() || !file.isDirectory || depth > 2) {
                return
            }
            val listFiles = file.listFiles()
            // listFiles gives null when a directory cannot be read, and that adds nothing, just as
            // an empty directory does.
            if (listFiles.isNullOrEmpty()) {
                return
            }
            for (subFile in listFiles) {
                if (subFile.isDirectory) {
                    DirUtils.collectFiles(subFile, fileList, depth + 1)
                } else {
                    // Appends into the caller's list, so paths build up across calls and no
                    // duplicates are removed.
                    fileList.add(subFile.absolutePath)
                }
            }
        }


        /**
         * 计算文件夹内的文件数量和总大小
         */
        fun sumFileSizes(file: File?): Pair<Int, Long> {
            // A missing path or a plain file gives (0, 0), so a single file passed in directly is
            // not counted.
            if (file == null || !file.exists() || !file.isDirectory) {
                return Pair(0, 0L)
            }
            var fileCount = 0
            var totalSize = 0L

            val files = file.listFiles()
            // A null listing, from an unreadable directory, adds nothing instead of failing.
            files?.let {
                files.forEach {
                    if (it.isDirectory == false) {
                        // Only files are counted. Example: a folder holding a.txt of 100 bytes and
                        // sub/b.txt of 50 bytes gives (2, 150).
                        fileCount++
                        totalSize += it.length()
                    } else {
                        val subSums = sumFileSizes(it)
                        fileCount += subSums.first
                        totalSize += subSums.second
                    }
                }
            }
            return Pair(fileCount, totalSize)
        }

        /**
         * 查找垃圾文件夹
         */
        fun findJunkFolders(file: File?, vararg filters: String?): HashMap<String, String> {
            // Returns a new map from absolute path to label, and an invalid root gives it back
            // empty.
            val results = HashMap<String, String>()
            if (file == null || !file.exists() || !file.isDirectory) {
                return results
            }
            // The root itself is never labeled, and only its descendants are tested.
            DirUtils.collectJunk(results, file, *filters)
            return results
        }

        /**
         * A directory that gets a label is not descended into, so its contents never get entries
         * of their own. Entries matching no rule are left out of result.
         */
        fun collectJunk(result: HashMap<String, String>, file: File, vararg filters: String?) {
            val listFiles = file.listFiles()
            if (listFiles.isNullOrEmpty()) {
                return
            }
            for (subFile in listFiles) {
                // Skips entries that disappeared after the listing was taken.
                if (!subFile.exists()) {
                    continue
                }
                var isFiltered = false
                val absolutePath = subFile.absolutePath
                if (!absolutePath.isNullOrEmpty()) {
                    for (filter in filters) {
                        // Each filter is a suffix of the absolute path, and a null filter throws
                        // at !!. Example: with the filter "/Android/obb", a directory ending that
                        // way is skipped along with its whole subtree.
                        if (absolutePath.endsWith(filter!!)) {
                            isFiltered = true
                            break
                        }
                    }
                }
                if (isFiltered) {
                    continue
                }
                // After lowercasing, "Cache" and "CACHE" both meet the equality check for "cache".
                val lowerCaseName = subFile.name.lowercase(Locale.getDefault())
                if (lowerCaseName.isNullOrEmpty()) {
                    continue
                }
                // Names must match exactly, so "logs" or "cache2" fall through to the recursive
                // call and are searched inside.
                if (subFile.isDirectory) {
                    // awcn_strategy文件夹
                    if (lowerCaseName == "awcn_strategy") {
                        // Fixed names are labeled at any age. The first check that matches wins,
                        // and continue skips descending into that folder.
                        result[subFile.absolutePath] = "awcn_strategy缓存文件夹"
                        continue
                    }
                    // baidu文件夹
                    if (lowerCaseName == "baidu") {
                        result[subFile.absolutePath] = "baidu插件缓存文件夹"
                        continue
                    }
                    // ads, 广告
                    if (lowerCaseName == "ads") {
                        result[subFile.absolutePath] = "ad广告文件夹"
                        continue
                    }
                    // log文件夹
                    if (lowerCaseName == "log") {
                        result[subFile.absolutePath] = "log日志文件夹"
                        continue
                    }
                    // temp文件夹
                    if (lowerCaseName == "temp") {
                        result[subFile.absolutePath] = "temp日志文件夹"
                        continue
                    }
                    // tmp文件夹
                    if (lowerCaseName == "tmp") {
                        result[subFile.absolutePath] = "tmp日志文件夹"
                        continue
                    }
                    // crash文件夹
                    if (lowerCaseName == "crash") {
                        result[subFile.absolutePath] = "crash日志文件夹"
                        continue
                    }
                    // trace文件夹
                    if (lowerCaseName == "trace") {
                        result[subFile.absolutePath] = "trace日志文件夹"
                        continue
                    }
                    // hprof文件夹
                    if (lowerCaseName == "hprof") {
                        result[subFile.absolutePath] = "hprof日志文件夹"
                        continue
                    }
                    // cache文件夹
                    if (lowerCaseName == "cache") {
                        result[subFile.absolutePath] = "cache缓存文件夹"
                        continue
                    }
                    // cloud文件夹
                    if (lowerCaseName == "cloud") {
                        result[subFile.absolutePath] = "cloud缓存文件夹"
                        continue
                    }
                    // update文件夹
                    if (lowerCaseName == "update") {
                        result[subFile.absolutePath] = "update更新缓存文件夹"
                        continue
                    }
                    // apps文件夹
                    if (lowerCaseName == "apps") {
                        result[subFile.absolutePath] = "apps页面缓存文件夹"
                        continue
                    }
                    // anr文件夹
                    if (lowerCaseName == "anr") {
                        result[subFile.absolutePath] = "anr缓存日志"
                        continue
                    }
                    // image文件夹
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 7) && lowerCaseName == "image") {
                        result[subFile.absolutePath] = "图片文件夹"
                        continue
                    }
                    // video文件夹
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 3) && lowerCaseName == "video") {
                        result[subFile.absolutePath] = "视频文件夹"
                        continue
                    }
                    // audio文件夹
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 3) && lowerCaseName == "audio") {
                        result[subFile.absolutePath] = "音频文件夹"
                        continue
                    }
                    // splash文件夹
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 3) && lowerCaseName == "splash") {
                        result[subFile.absolutePath] = "splash媒体文件夹"
                        continue
                    }
                    // download文件夹
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 7) && lowerCaseName == "download") {
                        result[subFile.absolutePath] = "download文件夹"
                        continue
                    }
                    // Reached for every unmatched directory, including media folders that fail the
                    // age gate, so their children are tested one level deeper.
                    DirUtils.collectJunk(result, subFile, *filters)
                } else {
                    // 日志文件
                    if (lowerCaseName.endsWith(".log")) {
                        result[subFile.absolutePath] = "log日志文件"
                        continue
                    }
                    // 临时文件
                    if (lowerCaseName.endsWith(".tmp") || lowerCaseName.endsWith(".temp")) {
                        result[subFile.absolutePath] = "tmp日志文件"
                        continue
                    }
                    // hprof日志文件
                    if (lowerCaseName.endsWith(".hprof")) {
                        result[subFile.absolutePath] = "hprof日志文件"
                        continue
                    }
                    // trace日志文件
                    if (lowerCaseName.endsWith(".trace")) {
                        result[subFile.absolutePath] = "trace日志文件"
                        continue
                    }
                    // 图片文件
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 7) && endsWithAny(lowerCaseName, *IMAGE_EXTENSIONS)) {
                        result[subFile.absolutePath] = "图片文件"
                        continue
                    }
                    // 视频文件
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 3) && endsWithAny(lowerCaseName, *VIDEO_EXTENSIONS)) {
                        result[subFile.absolutePath] = "视频文件"
                        continue
                    }
                    // 音频文件
                    if (DateUtils.isOlderThanDays(subFile.lastModified(), 3) && endsWithAny(lowerCaseName, *AUDIO_EXTENSIONS)) {
                        result[subFile.absolutePath] = "音频文件"
                        continue
                    }
                }

            }
        }

        /**
         * Case-sensitive suffix test that returns at the first match. It gives false for an empty
         * extension list. Example: "clip.flv" matches ".flv".
         */
        fun endsWithAny(fileName: String, vararg extensions: String): Boolean {
            for (extension in extensions) {
                if (fileName.endsWith(extension)) {
                    return true
                }
            }
            return false
        }
    }
}
