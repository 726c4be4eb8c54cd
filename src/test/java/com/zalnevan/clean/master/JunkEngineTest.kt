package com.zalnevan.clean.master

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.clean.format.FileSizeFormatter
import app.junk.JunkScanListener
import app.junk.ScannerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class JunkEngineTest {

    /** The MediaStore files table: rows inserted through the ContentResolver, read with the caller's SQL. */
    class MediaFiles : ContentProvider() {
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, mime_type TEXT)")
            return true
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert("files", null, values))
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            db.query("files", projection, selection, args, null, null, order)
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** Records what a scanner reports, in the listener's own terms. */
    class Recorder : JunkScanListener {
        val events = ArrayList<String>()
        val typeSizes = HashMap<String, Long>()
        var total = 0L
        var left = -1L
        override fun onFinish() { events.add("setup") }
        override fun onPathFound(path: String) { events.add(path) }
        override fun onItemFound(packageName: String?, size: Long) {}
        override fun onProgress(totalSize: Long) { total = totalSize }
        override fun onTypeFound(type: String, size: Long) { typeSizes[type] = size }
        override fun onCancel() { events.add("scanned") }
        override fun onTotalSize(totalSize: Long) { left = totalSize }
        override fun onStart() { events.add("cleaned") }
    }

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var root: File
    private lateinit var apk: File

    @Before
    fun setUp() {
        // Each test starts from scanners the registry creates anew.
        val providers = ScannerRegistry::class.java.getDeclaredField("providers").apply { isAccessible = true }
        (providers.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(MediaFiles::class.java, "media")
        root = Environment.getExternalStorageDirectory()
        install("com.example.alpha")
    }

    private fun install(pkg: String, flags: Int = 0) {
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg; this.flags = flags }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        pm.setApplicationIcon(pkg, ColorDrawable())
    }

    private fun put(path: String, size: Int) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    /** Caches, ad folders, a rule's leftover, an orphan data folder and an APK registered in MediaStore. */
    private fun buildStorage() {
        put("Android/data/com.example.alpha/cache/a.bin", 1000)
        put("Android/data/com.example.alpha/cache/img/b.bin", 500)
        put("Android/data/com.example.alpha/files/ads/x.bin", 300)
        put("adcache/ad.bin", 250)
        put("BaiduNetdisk/log.txt", 200)
        put("Android/data/com.gone.app/files/z.bin", 400)
        apk = File(root, "Download/beta.apk").apply { parentFile!!.mkdirs() }
        apk.writeBytes(Base64.getDecoder().decode(BETA_APK))
        context.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put("_data", apk.absolutePath)
            put("_size", apk.length())
            put("mime_type", "application/vnd.android.package-archive")
        })
    }

    private fun scanJunk(recorder: Recorder) = ScannerRegistry.primaryProvider!!.apply {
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
        assertEquals(mapOf("cache_files" to 1500L, "leaved_ads" to 550L, "run_process" to 0L,
                "leaved_file" to 600L, "invalid_apk" to apkSize), recorder.typeSizes)
        assertEquals(2650L + apkSize, recorder.total)
        assertEquals(recorder.total, scanner.totalSize)

        fun paths(items: List<app.clean.model2.JunkItem>?) = items!!.flatMap { it.junkPathList }.map { it.junkPath }.toSet()
        assertEquals(setOf(cacheDir), paths(scanner.cacheItems))
        assertEquals(setOf(File(root, "Android/data/com.example.alpha/files/ads").absolutePath,
                File(root, "adcache").absolutePath), paths(scanner.leavedAdItems))
        assertEquals(setOf(File(root, "BaiduNetdisk/log.txt").absolutePath,
                File(root, "Android/data/com.gone.app").absolutePath), paths(scanner.leavedFileItems))
        // An APK of an app that is not installed is listed, unselected.
        val apkItem = scanner.invalidApkItems!!.single()
        assertEquals("com.example.beta" to false, apkItem.packageName to apkItem.selected)
    }

    @Test
    fun junkCleanDeletesOnlyTheSelected() {
        install("com.example.beta")
        buildStorage()
        val recorder = Recorder()
        val scanner = scanJunk(recorder)
        scanner.leavedFileItems!!.single { it.packageName == "com.gone.app" }.selected = false

        scanner.startScan()
        waitFor { recorder.events.last() == "cleaned" }

        for (gone in listOf("Android/data/com.example.alpha/cache", "Android/data/com.example.alpha/files/ads",
                "adcache", "BaiduNetdisk/log.txt", "Download/beta.apk")) {
            assertFalse(gone, File(root, gone).exists())
        }
        assertTrue(File(root, "Android/data/com.gone.app/files/z.bin").exists())
        // What is left of the reported total is the unselected folder.
        assertEquals(400L, recorder.left)
    }

    @Test
    fun runningAppsAreListedKilledWhenSelectedAndGroupedForBattery() {
        install("com.example.gamma")
        install("com.android.sys", ApplicationInfo.FLAG_SYSTEM)
        val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        for ((pkg, ago) in listOf("com.example.gamma" to 1000L, "com.android.sys" to 3000L, "com.example.alpha" to 2000L)) {
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                    .setPackageName(pkg).setFirstTimeStamp(now - 5000).setLastTimeStamp(now - ago).build())
        }

        val memory = ScannerRegistry.secondaryProvider!!
        val recorder = Recorder()
        memory.addObserver(recorder)
        memory.tryStartScan()
        waitFor { recorder.events.lastOrNull() == "scanned" }
        // Non-system apps only, least recently used first.
        assertEquals(listOf("com.example.alpha", "com.example.gamma"), memory.junkList!!.map { it.packageName })

        memory.junkList!![1].selected = false
        memory.startScan()
        waitFor { recorder.events.last() == "cleaned" }
        val am = shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        assertEquals("com.example.alpha", am.backgroundPackage)

        val battery = ScannerRegistry.tertiaryProvider!!
        val batteryRecorder = Recorder()
        battery.addObserver(batteryRecorder)
        battery.tryStartScan()
        waitFor { batteryRecorder.events.lastOrNull() == "scanned" }
        val groups = battery.groupJunkByApp()
        assertEquals(listOf("powerst_app"), groups.keys.toList())
        assertEquals(listOf("com.example.alpha", "com.example.gamma"), groups["powerst_app"]!!.map { it.packageName })
    }

    @Test
    fun finishedScanStaysFreshForFiveMinutesThenRescansFromZero() {
        put("Android/data/com.example.alpha/cache/a.bin", 1000)
        val recorder = Recorder()
        val scanner = scanJunk(recorder)
        assertTrue(scanner.isReadyToRescan())
        scanner.startScan()
        waitFor { recorder.events.last() == "cleaned" }

        assertTrue(scanner.isScanFinished())
        scanner.lastScanTime = System.currentTimeMillis() - 4 * 60 * 1000L
        assertFalse(scanner.isExpired() || scanner.isReadyToRescan())
        scanner.tryStartScan()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cleaned", recorder.events.last())

        put("Android/data/com.example.alpha/cache/c.bin", 700)
        scanner.lastScanTime = System.currentTimeMillis() - 5 * 60 * 1000L - 1000L
        assertTrue(scanner.isExpired() && scanner.isReadyToRescan())
        recorder.typeSizes.clear()
        scanner.tryStartScan()
        waitFor { recorder.events.last() == "scanned" }
        assertEquals(700L, recorder.total)
        assertEquals(700L, recorder.typeSizes["cache_files"])
        assertEquals(700L, scanner.totalSize)
    }

    @Test
    fun fileSizeFormatterPicksTheLargestWholeUnit() {
        assertEquals("0.5" to "KB", FileSizeFormatter.formatSize(512))
        assertEquals("1.5" to "KB", FileSizeFormatter.formatSize(1536))
        assertEquals("12.3" to "MB", FileSizeFormatter.formatSize((12.345 * 1024 * 1024).toLong()))
        assertEquals("150" to "MB", FileSizeFormatter.formatSize(150L * 1024 * 1024))
        assertEquals("3.5" to "GB", FileSizeFormatter.formatSize(3584L * 1024 * 1024))
    }

    companion object {
        /** An APK of package com.example.beta (label Beta, version 1.2, no code), made by aapt from its manifest. */
        private const val BETA_APK =
            "UEsDBBQAAgAIAAAAIQCEpYqzqwEAAAQEAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWTPVICQRCF37AgKPhv4A9axgaAlomG" +
            "mlomVhmYIahQCm4BWoYewdDIExh4Bk9g7BEMvYB+M8zCupRVOlOP6X39uqe7dwmUUzotGRV1n5LmNVyNmL0MtsEJeABP4AW8" +
            "Wp+R1kAF1MEjeAZv4B18gE9QIH9etzpTR101da229vmtw4x6DlVVy3lmVYNpKcRzBXNExKWOf6ilpT+ootvag9wZtFWdYl/x" +
            "lKXnKuphVVme29gdmCantIGmxw61qzK7y70NtC0XWUroS76qMnxIPWU8Z+jKI3nlbgvha+iqunD3L8LYCns6R9kh055uXIf1" +
            "X3r7T8xwxjlXfxv+3NXXg5vxtZdg7pwydJMtuXn1YKRAmzxvYY1hVbD7kFKwO+692s5tZJN8tqrojaWpK8pzb3Ja51xJGVME" +
            "nYwxXWBkTEH2mKEv+51KX6wxNy1ugX+J8XYVsBfY2cFU+8v6crQVeM7GTLneFUxF+WK6Vc9Z/bTXTXv/OOek5yY9N+Fm5jgX" +
            "a7l8ItbWexC7x65ZX28qVi9/Sc35uDnPZYa1WUqBn0kyV8QHiZmYBB/N8BtQSwECFwMUAAIACAAAACEAhKWKs6sBAAAEBAAA" +
            "EwAAAAAAAAAAACAAtoEAAAAAQW5kcm9pZE1hbmlmZXN0LnhtbFBLBQYAAAAAAQABAEEAAADcAQAAAAA="
    }
}
