/*
 * Walks a directory tree and collects .mp4 files as MediaItems, attaching a thumbnail path when a
 * matching .jpg sits next to the video.
 */
package app.cache.wechat.scan

import app.cache.entity.MediaItem
import java.io.File

fun String?.isVideoName():Boolean{
    if(this.isNullOrEmpty())
        return false
    if(endsWith(".mp4", ignoreCase = true))
        return true
    return false
}

fun collectVideos(list:ArrayList<MediaItem>, file:File?){
    if(file == null || !file.exists() || !file.isDirectory) return
    val files = file.listFiles()
    if(files.isNullOrEmpty())  return
    for(item in files) {
        if(item == null || !item.exists()){
            continue
        }
        if(item.isDirectory){
            collectVideos(list, item)
        }else {
            if (item.name.isVideoName()) {
                val mediaItem = MediaItem()
                mediaItem.type = 0
                mediaItem.path = item.absolutePath
                mediaItem.name = item.name
                mediaItem.size = item.length()
                mediaItem.time = item.lastModified()
                val videoDir = item.parent
                // The thumbnail name cuts at the first dot, so a.mp4 becomes a.jpg and
                // clip.part.mp4 becomes clip.jpg.
                val thumbName = "${item.name
                    .run {
                        val dotIndex = indexOf(".")
                        if (dotIndex == -1) this else substring(0, dotIndex)
                    }}.jpg"
                val thumbFile = File(videoDir,thumbName)
                // When no such file exists, thumb keeps the MediaItem's default and the video is
                // still added.
                if(thumbFile.exists()){
                    mediaItem.thumb = thumbFile.absolutePath
                }
                // Each match is appended in the order the walk reaches it, so nested folders are
                // mixed into the listing order.
                list.add(mediaItem)
            }
        }
    }
}
