/*
 * Holds relative folder lists and turns them into concrete File targets under two external storage
 * roots. resolveTargets joins each path onto each root. A path that begins with the ssssss
 * placeholder is repeated once for each 32-character subfolder found in that root. Roots are
 * listed at call time, and nothing checks that the resulting targets exist.
 */
package app.cache.wechat.scan

import android.os.Environment
import app.cache.entity.PathRef
import java.io.File

object WeChatDirScanner {

    /**
     * Both roots are tried in this order; a missing root still yields its plain paths but no
     * placeholder paths.
     */
    val roots = arrayListOf<File>(
        File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg"),
        File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/MicroMsg")
            )

    val picturesDir = File(Environment.getExternalStorageDirectory(),"Pictures/WeiXin")

    /**
     * Within each list every PathRef shares the same first value, and the second is a path
     * relative to a root.
     */
    val cacheDirs = ArrayList<PathRef>().apply {
        add(PathRef(0,".tmp"))
        add(PathRef(0,"crash"))
        add(PathRef(0,"Cache"))
        add(PathRef(0, "CDNTemp"))
        add(PathRef(0, "CheckResUpdate"))
        add(PathRef(0, "diskcache"))
        add(PathRef(0, "FailMsgFileCache"))
        add(PathRef(0, "handler"))
        add(PathRef(0, "locallog"))
        add(PathRef(0, "spltrace"))
        add(PathRef(0, "sns_ad_landingpages"))
        add(PathRef(0, "vusericon"))
        add(PathRef(0, "wallet"))
        add(PathRef(0, "WebviewCache"))
        add(PathRef(0, "xlog"))
        add(PathRef(0, "wxacache"))
        add(PathRef(0, "ssssss/bizmsg"))
        add(PathRef(0, "ssssss/bizimg"))
        add(PathRef(0, "ssssss/emoji"))
        add(PathRef(0, "ssssss/openapi"))
        add(PathRef(0, "ssssss/favorite"))
        add(PathRef(0, "ssssss/avatar"))
    }

    val videoDirs = ArrayList<PathRef>().apply {
        add(PathRef(1,"WeiXin"))
        add(PathRef(1, "ssssss/video"))
    }

    val imageDirs = ArrayList<PathRef>().apply {
        add(PathRef(2,"WeiXin"))
        add(PathRef(2,"ssssss/image"))
        add(PathRef(2, "ssssss/image2"))
    }

    val voiceDirs = ArrayList<PathRef>().apply {
        add(PathRef(4,"ssssss/voice"))
        add(PathRef(4, "ssssss/voice2"))
    }

    val downloadDirs = ArrayList<PathRef>().apply {
        add(PathRef(3,"Download"))//下载
    }

    /**
     * Output is ordered by root first, then by dirPaths. For example, two roots, the list Cache
     * and ssssss/video, and one 32-character folder X in the first root only give root1/Cache,
     * root1/X/video and root2/Cache.
     */
    fun resolveTargets(dirPaths:List<PathRef>):List<File>{
        val files = ArrayList<File>()
        for (root in roots) {
            // names of the 32-character sub directories that replace "ssssss" in the paths
            val ssssssNames =
                if (root == null || !root.exists() || !root.isDirectory) null
                else root.listFiles()?.run n@{
                    val names = ArrayList<String>()
                    for (item in this) {
                        if (item == null || !item.exists() || !item.isDirectory) continue
                        val name = item.name
                        // Only the name's length of 32 is checked, not its characters.
                        if (name.isNullOrEmpty() || name.length != 32) continue
                        names.add(name)
                    }
                    names
                }

            for (item in dirPaths) {
                if (item.path.isNullOrEmpty()) {
                    continue
                }
                if (item.path.startsWith("ssssss")) {
                    if (ssssssNames.isNullOrEmpty())
                        continue
                    for (dir in ssssssNames) {
                        // replace swaps every occurrence of ssssss in the path, not just the
                        // leading one.
                        files.add(File(root, item.path.replace("ssssss", dir)))
                    }
                    continue
                }
                files.add(File(root, item.path))
            }
        }
        return files
    }
}
