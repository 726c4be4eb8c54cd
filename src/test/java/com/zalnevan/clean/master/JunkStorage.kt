package com.zalnevan.clean.master

import android.app.usage.UsageStatsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.junk.ScannerRegistry
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.io.File
import java.util.Base64

/**
 * The junk tests' world: a small external storage of real junk files, the installed apps, their
 * usage stats, a MediaStore files table and scanners the registry creates anew.
 */
object JunkStorage {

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

    private val context get() = RuntimeEnvironment.getApplication()
    val root: File get() = Environment.getExternalStorageDirectory()

    /** Fresh scanners, the MediaStore table and one installed app, com.example.alpha. */
    fun setUp() {
        val providers = ScannerRegistry::class.java.getDeclaredField("providers").apply { isAccessible = true }
        (providers.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(MediaFiles::class.java, "media")
        install("com.example.alpha")
    }

    fun install(pkg: String, flags: Int = 0) {
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg; this.flags = flags }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        pm.setApplicationIcon(pkg, ColorDrawable())
    }

    /** Records that pkg was last used `ago` ms ago, in the stats of the given interval. */
    fun used(pkg: String, ago: Long, interval: Int = UsageStatsManager.INTERVAL_BEST) {
        val now = System.currentTimeMillis()
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).addUsageStats(interval,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 5000).setLastTimeStamp(now - ago).build())
    }

    fun put(path: String, size: Int) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /** Idles the main looper until done, for up to 20 s of real time (scans run on RxJava's io threads). */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    /**
     * Caches (1500), ad folders (550), a rule's leftover and an orphan data folder (200 + 400) and
     * an APK of com.example.beta registered in MediaStore, which is returned.
     */
    fun build(): File {
        put("Android/data/com.example.alpha/cache/a.bin", 1000)
        put("Android/data/com.example.alpha/cache/img/b.bin", 500)
        put("Android/data/com.example.alpha/files/ads/x.bin", 300)
        put("adcache/ad.bin", 250)
        put("BaiduNetdisk/log.txt", 200)
        put("Android/data/com.gone.app/files/z.bin", 400)
        val apk = File(root, "Download/beta.apk").apply { parentFile!!.mkdirs() }
        apk.writeBytes(Base64.getDecoder().decode(BETA_APK))
        context.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put("_data", apk.absolutePath)
            put("_size", apk.length())
            put("mime_type", "application/vnd.android.package-archive")
        })
        return apk
    }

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
