package app.junk.scan

import android.app.usage.UsageStats

/**
 * Sorts by lastTimeStamp in ascending order, with a null entry counted as 0 so it sorts first.
 */
internal class UsageStatsComparator : Comparator<UsageStats?> {
    override fun compare(left: UsageStats?, right: UsageStats?): Int {
        return compareValues(
            left?.lastTimeStamp ?: 0L,
            right?.lastTimeStamp ?: 0L
        )
    }
}
