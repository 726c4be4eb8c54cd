/*
 * Loads an image into an ImageView through Glide. The placeholder and error images may be given as
 * resource ids or Drawables, and a bitmap transformation and a 300 ms fade are optional. A null
 * source, or any exception while building the request, makes the view show a shared transparent
 * drawable instead of keeping its previous image.
 */
package app.image

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.base.AppGlobals
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * 图片加载的辅助类
 */
object ImageLoader {

    /**
     * This one instance is reused for every view that gets cleared.
     */
    private val transparentDrawable: ColorDrawable = ColorDrawable(Color.TRANSPARENT)

    fun load(
        iv: ImageView, data: Any?,
        placeholder: Any?, error: Any?,
        fade: Boolean = true, transformation: Transformation<Bitmap>? = null) {
        var target: ViewTarget<ImageView, Drawable>? = null
        if (data == null) {
            iv.setImageDrawable(transparentDrawable)
            return
        }

        try {
            // The original source data is cached on disk (DiskCacheStrategy.DATA), not transformed
            // results.
            val requestOptions: RequestOptions = RequestOptions()
                    .also {
                        // Only Int resource ids and Drawables are applied; any other type, null
                        // included, leaves the option unset.
                        when (error) {
                            is Int -> it.error(error)
                            is Drawable -> it.error(error)
                        }
                        when (placeholder) {
                            is Int -> it.placeholder(placeholder)
                            is Drawable -> it.placeholder(placeholder)
                        }

                        if (transformation != null) {
                            it.transform(transformation)
                        }
                    }
                    .diskCacheStrategy(DiskCacheStrategy.DATA)

            val request = Glide
                    .with(iv)
                    .load(data)
                    .apply(requestOptions)

            if (fade) {
                // 300ms 淡入过渡
                val transitionOptions = DrawableTransitionOptions()
                // With cross-fade disabled, the new image fades in without blending against the
                // placeholder.
                val crossFadeFactory = DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build()
                transitionOptions.crossFade(crossFadeFactory)
                request.transition(transitionOptions)
            }
            target = request.into(iv)

        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }

        // target is assigned only after into() returns, so reaching the next line means building
        // or starting the request threw.
        if (target != null) return

        // 彻底加载失败
        iv.setImageDrawable(transparentDrawable)
    }

}
