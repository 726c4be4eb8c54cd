/*
 * Runs the junk, memory and battery scanners from ScannerRegistry against the files, installed
 * apps and usage stats that JunkStorage sets up, and also checks FileSizeFormatter. A Recorder is
 * added as each scanner's observer and logs its callbacks. Each test starts a scan with
 * tryStartScan and idles the main looper until the recorder's last event is "scanned", or
 * "cleaned" after startClean. It then checks the per-type sizes, the total, the listed paths and
 * what is left on disk. The freshness test moves lastCleanTime back to either side of the
 * five-minute mark.
 */
package com.zalnevan.clean.master

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Looper
import app.clean.format.FileSizeFormatter
import app.junk.JunkScanListener
import app.junk.ScannerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JunkEngineTest {

    /** Records what a scanner reports, in the listener's own terms. */
    class Recorder : JunkScanListener {
        /**
         * Holds the "setup", "scanned" and "cleaned" markers with found paths between them, in
         * arrival order; every wait in this class checks the last entry.
         */
        val events = ArrayList<String>()
        val typeSizes = HashMap<String, Long>()
        var total = 0L
        /**
         * Starts at -1 so a missing onRemainingSize call is not mistaken for a reported 0.
         */
        var left = -1L
        override fun onScanStarted() { events.add("setup") }
        override fun onPathFound(path: String) { events.add(path) }
        /**
         * Items are not recorded; the tests check only per-type sizes and the running total.
         */
        override fun onItemFound(innerType: String?, size: Long) {}
        override fun onProgress(totalSize: Long) { total = totalSize }
        override fun onTypeFinished(type: String, size: Long) { typeSizes[type] = size }
        override fun onScanFinished() { events.add("scanned") }
        override fun onRemainingSize(remainingSize: Long) { left = remainingSize }
        override fun onCleanFinished() { events.add("cleaned") }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val root get() = JunkStorage.root
    /**
     * Only buildStorage sets this, so a test that skips buildStorage must not read it.
     */
    private lateinit var apk: File

    @Before
    fun setUp() = JunkStorage.setUp()

    private fun install(pkg: String, flags: Int = 0) = JunkStorage.install(pkg, flags)

    private fun put(path: String, size: Int) = JunkStorage.put(path, size)

    private fun waitFor(done: () -> Boolean) = JunkStorage.waitFor(done)

    private fun buildStorage() {
        apk = JunkStorage.build()
    }

    /**
     * The observer is added before tryStartScan so "setup" is the first event recorded. lastOrNull
     * is used because the list is empty on the first polls. The scanner is returned only after its
     * scan has finished.
     */
    private fun scanJunk(recorder: Recorder) = ScannerRegistry.junkScanner!!.apply {
        addObserver(recorder)
        tryStartScan()
        waitFor { recorder.events.lastOrNull() == "scanned" }
    }

    @Test
    fun junkScanReportsEachTypeAndListsWhatIsOnDisk() {
        buildStorage()
        val recorder = Recorder()
        val scanner = scanJunk(recorder)

        val cacheDir = File(root, "Android/data/com.example.alpha/cache").absolutePath
        assertEquals("setup", recorder.events.first())
        assertTrue(recorder.events.contains(cacheDir))
        val apkSize = apk.length()
        // The sizes follow from the files JunkStorage.build writes: cache 1000 + 500, ads 300 +
        // 250, leftovers 200 + 400. No usage stats are recorded here, so run_process is 0.
        assertEquals(mapOf("cache_files" to 1500L, "leaved_ads" to 550L, "run_process" to 0L,
                "leaved_file" to 600L, "invalid_apk" to apkSize), recorder.typeSizes)
        // 1500 + 550 + 600 = 2650, plus the APK's own length.
        assertEquals(2650L + apkSize, recorder.total)
        assertEquals(recorder.total, scanner.totalSize)

        // Flattens each item's junkPathList into a set, so order and duplicates do not matter.
        fun paths(items: List<app.clean.model2.JunkItem>?) = items!!.flatMap { it.junkPathList }.map { it.junkPath }.toSet()
        // Only the cache folder itself is listed, not a.bin or img/b.bin inside it.
        assertEquals(setOf(cacheDir), paths(scanner.cacheItems))
        assertEquals(setOf(File(root, "Android/data/com.example.alpha/files/ads").absolutePath,
                File(root, "adcache").absolutePath), paths(scanner.leavedAdItems))
        assertEquals(setOf(File(root, "BaiduNetdisk/log.txt").absolutePath,
                File(root, "Android/data/com.gone.app").absolutePath), paths(scanner.leavedFileItems))
        // An APK of an app that is not installed is listed, unselected.
        val apkItem = scanner.invalidApkItems!!.single()
        // setUp installs only alpha, so here beta counts as not installed.
        assertEquals("com.example.beta" to false, apkItem.packageName to apkItem.selected)
    }

    @Test
    fun junkCleanDeletesOnlyTheSelected() {
        // Beta is installed in this test, and the loop below expects its APK to be deleted along
        // with the selected junk.
        install("com.example.beta")
        buildStorage()
        val recorder = Recorder()
        val scanner = scanJunk(recorder)
        // single throws unless exactly one leftover item belongs to com.gone.app.
        scanner.leavedFileItems!!.single { it.packageName == "com.gone.app" }.selected = false

        scanner.startClean()
        // last() is safe here because the scan has already filled the list.
        waitFor { recorder.events.last() == "cleaned" }

        for (gone in listOf("Android/data/com.example.alpha/cache", "Android/data/com.example.alpha/files/ads",
                "adcache", "BaiduNetdisk/log.txt", "Download/beta.apk")) {
            assertFalse(gone, File(root, gone).exists())
        }
        // The unselected orphan folder keeps its 400-byte file, which matches the 400 left over.
        assertTrue(File(root, "Android/data/com.gone.app/files/z.bin").exists())
        // What is left of the reported total is the unselected folder.
        assertEquals(400L, recorder.left)
    }

    @Test
    fun runningAppsAreListedKilledWhenSelectedAndGroupedForBattery() {
        install("com.example.gamma")
        // FLAG_SYSTEM marks this package as a system app; alpha is already installed by setUp.
        install("com.android.sys", ApplicationInfo.FLAG_SYSTEM)
        // Last use 1000, 3000 and 2000 ms ago. The system app is dropped, so alpha (2000) comes
        // before gamma (1000).
        for ((pkg, ago) in listOf("com.example.gamma" to 1000L, "com.android.sys" to 3000L, "com.example.alpha" to 2000L)) {
            JunkStorage.used(pkg, ago)
        }

        val memory = ScannerRegistry.memoryScanner!!
        val recorder = Recorder()
        memory.addObserver(recorder)
        memory.tryStartScan()
        waitFor { recorder.events.lastOrNull() == "scanned" }
        // Non-system apps only, least recently used first.
        assertEquals(listOf("com.example.alpha", "com.example.gamma"), memory.junkList!!.map { it.packageName })

        // Index 1 is gamma, so only alpha stays selected to be stopped.
        memory.junkList!![1].selected = false
        memory.startClean()
        waitFor { recorder.events.last() == "cleaned" }
        val am = shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.example.alpha", am.backgroundPackage)

        val battery = ScannerRegistry.batteryScanner!!
        val batteryRecorder = Recorder()
        battery.addObserver(batteryRecorder)
        battery.tryStartScan()
        waitFor { batteryRecorder.events.lastOrNull() == "scanned" }
        // The battery scanner runs its own scan and puts both non-system apps in one "powerst_app"
        // group, in the same order.
        val groups = battery.buildCategoryMap()
        assertEquals(listOf("powerst_app"), groups.keys.toList())
        assertEquals(listOf("com.example.alpha", "com.example.gamma"), groups["powerst_app"]!!.map { it.packageName })
    }

    @Test
    fun finishedScanStaysFreshForFiveMinutesThenRescansFromZero() {
        put("Android/data/com.example.alpha/cache/a.bin", 1000)
        val recorder = Recorder()
        val scanner = scanJunk(recorder)
        assertTrue(scanner.isReadyToRescan())
        scanner.startClean()
        waitFor { recorder.events.last() == "cleaned" }

        assertTrue(scanner.isCleanFinished())
        // Four minutes is inside the five-minute window, so the scan is neither expired nor due.
        scanner.lastCleanTime = System.currentTimeMillis() - 4 * 60 * 1000L
        assertFalse(scanner.isExpired() || scanner.isReadyToRescan())
        scanner.tryStartScan()
        // A single idle is enough because nothing should arrive: the last event must stay
        // "cleaned".
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cleaned", recorder.events.last())

        // a.bin was deleted by the clean, so the new 700-byte file is the only junk left.
        put("Android/data/com.example.alpha/cache/c.bin", 700)
        // Five minutes and one second puts the scan just past the window.
        scanner.lastCleanTime = System.currentTimeMillis() - 5 * 60 * 1000L - 1000L
        assertTrue(scanner.isExpired() && scanner.isReadyToRescan())
        // Cleared so old type sizes cannot satisfy the checks below.
        recorder.typeSizes.clear()
        scanner.tryStartScan()
        waitFor { recorder.events.last() == "scanned" }
        // 700 rather than 1700 shows the rescan starts from zero instead of adding to the earlier
        // total.
        assertEquals(700L, recorder.total)
        assertEquals(700L, recorder.typeSizes["cache_files"])
        assertEquals(700L, scanner.totalSize)
    }

    @Test
    fun fileSizeFormatterPicksTheLargestWholeUnit() {
        // 512 / 1024 = 0.5 KB and 1536 / 1024 = 1.5 KB. 12.345 MB shows one decimal (12.3), while
        // 150 MB shows none. 3584 MB / 1024 = 3.5 GB.
        assertEquals("0.5" to "KB", FileSizeFormatter.formatSize(512))
        assertEquals("1.5" to "KB", FileSizeFormatter.formatSize(1536))
        assertEquals("12.3" to "MB", FileSizeFormatter.formatSize((12.345 * 1024 * 1024).toLong()))
        assertEquals("150" to "MB", FileSizeFormatter.formatSize(150L * 1024 * 1024))
        assertEquals("3.5" to "GB", FileSizeFormatter.formatSize(3584L * 1024 * 1024))
    }
}
