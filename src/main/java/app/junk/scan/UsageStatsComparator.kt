package app.junk.scan

import android.app.usage.UsageStats

/**
 * Sorts by lastTimeStamp in ascending order, with a null entry counted as 0 so it sorts first.
 * Elements that are not UsageStats throw ClassCastException.
 */
internal class UsageStatsComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        return compareValues(
            (left as UsageStats?)?.lastTimeStamp ?: 0L,
            (right as UsageStats?)?.lastTimeStamp ?: 0L
        )
    }
}
