package util.date

import app.base.AppGlobals
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmStatic
    fun isSameDay(timeMillis: Long, otherTimeMillis: Long) : Boolean {
        // Both instants are read in the default time zone, so the result can change with the
        // device zone.
        val start = Calendar.getInstance().apply {
            this.timeInMillis = timeMillis
        }
        val end = Calendar.getInstance().apply {
            this.timeInMillis = otherTimeMillis
        }
        return start.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
                start.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
                start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH)
    }

    @JvmStatic
    fun getStartOfDay(timeMillis: Long): Calendar {
        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = timeMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar
    }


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

    @JvmStatic
    fun isOlderThanDays(timeMillis: Long, days: Int): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val targetCal = getStartOfDay(timeMillis)
        val todayCal = getStartOfDay(currentTimeMillis)
        // Compares local midnights, so 23:00 yesterday against 01:00 today is one day. A time
        // three days back gives true for days 2 and false for days 3; a future time gives false.
        val diff = todayCal.timeInMillis - targetCal.timeInMillis
        val dayMillis = 24 * 60 * 60 * 1000L
        // Rounded, since a day across a daylight-saving change lasts 23 or 25 hours.
        return Math.round(diff.toDouble() / dayMillis) > days
    }
}
