/*
 * Adds up the byte length of every file beneath a directory, recursing into subdirectories; a
 * plain file or an empty directory gives 0.
 */
package app.cache.wechat.scan

import java.io.File

fun File.computeSize():Long{
    val files = listFiles()
    if(files.isNullOrEmpty()) {
        return 0L
    }
    var value = 0L
    for(file in files){
        if (file == null || !file.exists()) {
            continue
        }
        value += if (file.isDirectory){
            file.computeSize()
        } else {
            file.length()
        }
    }
    return value
}
