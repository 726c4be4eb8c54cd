package app.image

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.base.AppGlobals
import g.d.a.q.k_2
import g.d.a.q.o.d.c
import g.d.a.u.e_2
import g.d.a.u.h.i_2

/**
 * 图片加载的辅助类
 */
object ImageLoader {

    /**
     * Fully transparent. It is shown when data is null or when the request could not be started.
     */
    private val placeholder: ColorDrawable = ColorDrawable(0x00000000)

    fun load(
        iv: ImageView, data: Any?,
        placeholder: Any?, error: Any?,
        fade: Boolean = true, transformation: k_2? = null) {
        var target: i_2? = null
        // Null data skips the request and shows the transparent drawable, ignoring the placeholder
        // argument.
        if (data == null) {
            iv.setImageDrawable(ImageLoader.placeholder)
            return
        }

        try {
            val requestOptions: e_2 = e_2()
                    .also {
                        // Only Int resource ids and Drawables are applied, for both error and
                        // placeholder. Any other type is silently ignored.
                        when (error) {
                            is Int -> it.a(error)
                            is Drawable -> it.a(error)
                        }
                        when (placeholder) {
                            is Int -> it.b(placeholder)
                            is Drawable -> it.b(placeholder)
                        }

                        if (transformation != null) {
                            it.a(transformation, true)
                        }
                    }
                    .a(g.d.a.q.m.k_2.c_2)

            val request = g.d.a.e_2
                    .a(iv)
                    .a(data)
                    .a_6(requestOptions)

            if (fade) {
                // 300ms 淡入过渡
                val transitionOptions = c()
                val crossFadeFactory = g.d.a.u.i.a_2(300, false)
                g.a.a.u.a_2.a(crossFadeFactory, "Argument must not be null")
                transitionOptions.a = crossFadeFactory
                request.a(transitionOptions)
            }
            // If any step above throws, target stays null, and the code falls through to the
            // transparent drawable.
            target = request.a(iv)

        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        if (target != null) return

        // 彻底加载失败
        iv.setImageDrawable(ImageLoader.placeholder)
    }

}
