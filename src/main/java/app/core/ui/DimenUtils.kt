package app.core.ui

import android.content.res.Resources
import kotlin.math.ceil

/***
 * DP->PX
 */
object DimenUtils {

    /**
     * dp->px
     * @param dp dp
     * @return px
     */
    fun dpToPx(dp: Float): Float {
        val scale = Resources.getSystem().displayMetrics.density
        // Rounds up. For example, 10 dp at density 2.75 gives 27.5, returned as 28.
        return ceil((dp * scale).toDouble()).toFloat()
    }

    /**
     * sp->px
     * @param sp sp
     * @return px
     */
    fun spToPx(sp: Float): Float {
        // scaledDensity includes the user's font scale. density does not.
        val scale = Resources.getSystem().displayMetrics.scaledDensity
        return ceil((sp * scale).toDouble()).toFloat()
    }
}
