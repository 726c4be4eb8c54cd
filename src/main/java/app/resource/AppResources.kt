/*
 * Reads drawables, bitmaps, strings and raw text from the app's resources and returns null instead
 * of throwing when something fails. The first three methods resolve resources through
 * AppGlobals.application, which must already be set, and print caught errors only in debug builds.
 * readRawText uses the Context it is given and drops errors without logging.
 */
package app.resource

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import app.base.AppGlobals
import app.lib.common.util.AppUtils
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * 资源读取工具类
 */
object AppResources {

    /**
     * 从应用的Resource文件夹中获取drawable
     */
    fun getDrawableOrNull(@DrawableRes id: Int): Drawable? {
        var result : Drawable? = null
        try {
            val context = AppGlobals.application
                    .applicationContext
            // A null theme means theme attributes inside the drawable are not resolved against any
            // theme.
            result = context.resources
                    .getDrawable(id, null)

        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * 从应用的Resource文件夹中获取bitmap对象
     *
     * 此方法接口return null异常
     */
    fun getBitmap(@DrawableRes id: Int): Bitmap? {
        var result : Bitmap? = null
        try {
            val context = AppGlobals.application
                    .applicationContext
            // decodeResource can also return null without throwing when the resource cannot be
            // decoded into a bitmap.
            result = BitmapFactory
                    .decodeResource(context.resources, id)

        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * 根据string id 来获取string
     */
    fun getStringOrNull(@StringRes id: Int): String? {
        var result: String? = null
        try {
            val context = AppGlobals.application
                .applicationContext

            result = context.resources.getString(id)

        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * 根据 Raw id 获取raw中存储的文本内容, 如json等
     */
    fun readRawText(c: Context, id: Int): String? {
        var result: String? = null

        var inputStream: InputStream? = null
        try {
            inputStream = c.resources
                .openRawResource(id)

            if (inputStream != null) {
                var inputStreamReader: InputStreamReader? = null
                var bufferedReader: BufferedReader? = null
                try {
                    inputStreamReader = InputStreamReader(inputStream)
                    bufferedReader = BufferedReader(inputStreamReader)

                    // Each line gets '\n' appended, so original line endings are normalized and a
                    // trailing newline is added even if the text had none.
                    val builder = StringBuffer("")
                    var line: String?

                    while (bufferedReader.readLine().also { line = it } != null) {
                        builder.append(line).append('\n')
                    }

                    result = builder.toString()
                } finally {
                    // The readers are closed here, and the raw stream is closed again in the outer
                    // finally, which also covers failures before the readers exist.
                    AppUtils.closeQuietly(bufferedReader)
                    AppUtils.closeQuietly(inputStreamReader)
                }
            }

        } catch (e: Exception) {
            // 读取失败时返回null
        } finally {
            AppUtils.closeQuietly(inputStream)
        }

        // The result is null when opening or reading failed; a readLine error reaches the outer
        // catch after the inner finally has closed the readers.
        return result
    }

}
