/*
 * Walks a directory tree and collects each .amr file, matched without regard to case, as a DocItem
 * holding its path, size, modified time and name.
 */
package app.cache.wechat.scan

import app.cache.entity.DocItem
import java.io.File

/**
 * Private to this file, so collectVoices is its only caller.
 */
private fun String?.isVoiceName():Boolean{
    if(this.isNullOrEmpty())
        return false
    if(endsWith(".amr", ignoreCase = true))
        return true
    return false
}

fun collectVoices(list:ArrayList<DocItem>, file:File?) {
    if(file == null || !file.exists() || !file.isDirectory) return
    val files = file.listFiles()
    if(files.isNullOrEmpty()) return
    for(item in files){
        // Null entries and files that are gone by the time they are checked are skipped; a folder
        // with an empty listing adds nothing.
        if(item == null || !item.exists()){
            continue
        }
        if(item.isDirectory){
            collectVoices(list, item)
        }else  {
            if(item.name.isVoiceName()){
                val docItem = DocItem()
                docItem.path = item.absolutePath
                docItem.size = item.length()
                docItem.time = item.lastModified()
                docItem.name = item.name
                list.add(docItem)
            }
        }
    }
}
