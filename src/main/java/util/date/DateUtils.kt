/*
 * Calendar helpers that work in the device's default time zone.
 */
package util.date

import app.base.AppGlobals
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {
    /**
     * Days are compared by year, month and day of month in local time, so instants 23 hours apart
     * on one calendar date match.
     */
    @JvmStatic
    fun isSameDay(timeMillis: Long, otherTimeMillis: Long) : Boolean {
        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = timeMillis
        }
        val otherCalendar = Calendar.getInstance().apply {
            this.timeInMillis = otherTimeMillis
        }
        return calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == otherCalendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Returns local midnight of the given instant's day as a new Calendar.
     */
    @JvmStatic
    fun getStartOfDay(timeMillis: Long): Calendar {
        return Calendar.getInstance().apply {
            this.timeInMillis = timeMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }


    /**
     * Returns null instead of throwing when the pattern is invalid.
     */
    @JvmStatic
    fun formatDate(timeMillis: Long, format: String): String? {
        var formattedDate: String? = null
        try {
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            formattedDate = sdf.format(Date(timeMillis))
        } catch (throwable: Throwable) {
            if(AppGlobals.debugEnabled) {
                throwable.printStackTrace()
            }
        }
        return formattedDate
    }

    /**
     * Counts whole local days between the two midnights. For example, with days 1, a time from
     * yesterday gives 1 and is not older, and one from two days ago gives 2 and is.
     */
    @JvmStatic
    fun isOlderThanDays(timeMillis: Long, days: Int): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val targetCal = getStartOfDay(timeMillis)
        val todayCal = getStartOfDay(currentTimeMillis)
        val diff = todayCal.timeInMillis - targetCal.timeInMillis
        val dayMillis = TimeUnit.DAYS.toMillis(1)
        // Rounded, since a day across a daylight-saving change lasts 23 or 25 hours.
        return Math.round(diff.toDouble() / dayMillis) > days
    }
}
