/*
 * Plays the battery "clean" screen: a green overlay with a radar image, a count of cleared items
 * out of the total, and the icons of the items being cleared. setBatteryInformation collects the
 * selected JunkItems and calls updateIcons, which resets the counter and sets the icons and text.
 * A repeating 0–360 animator is meant to drive rotateRadar, and a short repeating 0–1 animator
 * handles image frames. animatorListener hides the radar and text views when its animation starts,
 * and when it ends it notifies the ClearAnimListener and fades the whole view out. Both animators
 * are cancelled when the view is detached.
 */
package com.zalnevan.clean.master.home.second.battery.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import app.clean.battery.anim.BatteryClearAnimEndListener
import view.animation.AnimatorEventListener
import app.core.ui.DimenUtils
import app.clean.model2.JunkItem
import com.zalnevan.clean.master.R
import java.util.HashMap

class BatteryClearAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface ClearAnimListener {
        /**
         * 清理动画播放完毕，返回
         */
        fun onClearFinished()
    }

    var halfWidth: Float = 0f
    var radarCenterY: Float = 0f
    var topIcon: Drawable? = null
    var bottomIcon: Drawable? = null

    val radarAnimator: ValueAnimator
    val imageAnimator: ValueAnimator
    val animatorListener: AnimatorEventListener
    val animFileName = "battery_clean_end.json"
    val animImageFolder = "battery_clean_end"
    private val radarSize: Float
    val radarRadius: Float

    val items = ArrayList<JunkItem>()
    private var clearListener: ClearAnimListener? = null
    var clearedCount = 0


    init {
        // One full turn per second, repeated without end; each value is a rotation in degrees for
        // rotateRadar.
        radarAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }

        // Runs 0 to 1 every 200 ms, repeating without end.
        imageAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }

        // 保证 onDraw 方法得以执行
        setWillNotDraw(false)
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.layout_second_battery_clear_anim, this)

        setBackgroundColor(Color.parseColor("#4DC186"))
        // Makes sure the radar and text views start out visible, because animatorListener hides
        // them with GONE.
        findViewById<ImageView?>(R.id.battery_clear_anim_radar_view)
            ?.visibility = VISIBLE
        findViewById<TextView?>(R.id.battery_clear_anim_percent_view)
            ?.visibility = VISIBLE
        findViewById<TextView?>(R.id.battery_clear_anim_unit_view)
            ?.visibility = VISIBLE
        findViewById<TextView?>(R.id.battery_clear_anim_desc_view)
            ?.visibility = VISIBLE
        // Restores full opacity, since the end of the animation fades this view to alpha 0.
        alpha = 1f
        updateIcons()

        animatorListener = object : AnimatorEventListener() {

            // Notifies the listener first, then fades the view out over 200 ms;
            // BatteryClearAnimEndListener receives this view when the fade finishes.
            override fun onAnimationEnd(animation: Animator?) {
                clearListener?.onClearFinished()
                animate().setDuration(200).alpha(0f).setListener(
                    BatteryClearAnimEndListener(
                        this@BatteryClearAnimView
                    )
                ).start()
            }

            override fun onAnimationStart(animation: Animator?) {
                findViewById<ImageView?>(R.id.battery_clear_anim_radar_view)
                    ?.visibility = GONE
                findViewById<TextView?>(R.id.battery_clear_anim_percent_view)
                    ?.visibility = GONE
                findViewById<TextView?>(R.id.battery_clear_anim_unit_view)
                    ?.visibility = GONE
                findViewById<TextView?>(R.id.battery_clear_anim_desc_view)
                    ?.visibility = GONE
                // Redraws once the views are hidden, so the icons drawn in onDraw show on the
                // plain background.
                invalidate()
            }
        }
        // The radar is 96dp across, so radarRadius is 48dp converted to pixels.
        radarSize = DimenUtils.dpToPx(96f)
        radarRadius = radarSize / 2f
    }

    @SuppressLint("SetTextI18n")
    fun updatePercentText(){
        // The displayed count never goes above the total. With 5 items and clearedCount 7, the
        // text reads "5" and "/5".
        if (clearedCount > items.size) {
            findViewById<TextView?>(R.id.battery_clear_anim_percent_view)?.text = "${items.size}"
        } else {
            findViewById<TextView?>(R.id.battery_clear_anim_percent_view)?.text = "${clearedCount}"
        }

        findViewById<TextView?>(R.id.battery_clear_anim_unit_view)?.text = "/${items.size}"
    }


    fun cancelAnimators() {
        // 取消动画
        if (radarAnimator.isRunning) {
            radarAnimator.removeAllListeners()
            radarAnimator.removeAllUpdateListeners()
            radarAnimator.cancel()
        }
        if (imageAnimator.isRunning) {
            imageAnimator.removeAllListeners()
            imageAnimator.removeAllUpdateListeners()
            imageAnimator.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators()
    }

    override fun onDraw(canvas: Canvas?) {
        // halfWidth and radarCenterY are set only in onLayout, so nothing is drawn before the
        // first layout.
        if (canvas == null || halfWidth <= 0f || radarCenterY <= 0f) {
            return
        }
        topIcon?.draw(canvas)
        bottomIcon?.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        halfWidth = measuredWidth / 2f
        val radarView = findViewById<ImageView?>(R.id.battery_clear_anim_radar_view)
        if (radarView != null) {
            // Vertical centre of the radar in this view's coordinates. For example, with y = 40
            // and measured height 96, the centre is 88.
            radarCenterY = radarView.measuredHeight / 2f + radarView.y
        }
    }

    fun setBatteryInformation(itemMap: HashMap<String, List<JunkItem>>?) {
        // A null or empty map returns early and keeps the previous items and icons.
        if (itemMap == null || itemMap.isEmpty()) {
            return
        }

        items.clear()

        // Flattens every list into one, keeping only selected items, in the order the HashMap
        // iterates its entries.
        for (entry in itemMap.entries) {
            val itemList = entry.value
            for (item in itemList) {
                if (item.selected) {
                    items.add(item)
                }
            }
        }

        updateIcons()
    }

    fun setClearAnimListener(listener: ClearAnimListener) {
        this.clearListener = listener
    }

    private fun updateIcons() {
        // Starts over at 0 on every call, so calling setBatteryInformation again restarts the
        // count.
        clearedCount = 0
        topIcon = null
        bottomIcon = null

        val firstItem = items.getOrNull(0)
        val item = items.getOrNull(clearedCount - 1)

        // With no usable icons the method returns with clearedCount at 0 and leaves the percent
        // text unchanged.
        if (firstItem == null && item == null) {
            return
        }



        topIcon = firstItem?.iconDrawable
        bottomIcon = item?.iconDrawable

        // After the first item is shown the count becomes 1, so 3 items display as "1" and "/3".
        clearedCount++
        updatePercentText()
    }

    companion object {
        @JvmStatic
        fun rotateRadar(view: BatteryClearAnimView, rotation: Float) {
            view.findViewById<ImageView?>(R.id.battery_clear_anim_radar_view)
                ?.rotation = rotation
        }
    }

}
