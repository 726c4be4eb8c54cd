package app.cache.wechat.scan

import app.cache.entity.ScanItem
import java.io.File

/**
 * Case is ignored, so PHOTO.JPG matches, but .jpeg and other endings do not.
 */
fun String?.isImageName():Boolean{
    if(this.isNullOrEmpty())
        return false
    if(endsWith(".jpg", ignoreCase = true) || endsWith(".png",ignoreCase = true))
        return true
    return false
}

/**
 * Walks a directory tree and appends a ScanItem for each .jpg or .png file, recording its path,
 * name, size and modified time.
 */
fun collectImages(list:ArrayList<ScanItem>, file:File?) {
    if(file ==null || !file.exists() || !file.isDirectory) return
    val files = file.listFiles()
    if(files.isNullOrEmpty()) return
    for(item in files){
        if(item == null || !item.exists()){
            continue
        }
        if(item.isDirectory) {
            // Results from nested folders land in the caller's list at the point where the walk
            // reaches them.
            collectImages(list, item)
        }else {
            if (item.name.isImageName()) {
                val scanItem = ScanItem()
                scanItem.type = 0
                scanItem.path = item.absolutePath
                scanItem.name = item.name
                scanItem.size = item.length()
                scanItem.time = item.lastModified()
                list.add(scanItem)
            }
        }
    }
}
