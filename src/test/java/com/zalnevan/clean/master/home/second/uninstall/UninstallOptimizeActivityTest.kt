/*
 * Tests UninstallOptimizeActivity against a fake package list and fake storage figures. Each
 * install call registers a user or system package, its icon and per-package storage stats with
 * Robolectric. UidStorageStatsShadow lets uid-based stats queries find those same numbers through
 * the package that owns the uid. The tests read rows after idling the main looper and forcing a
 * layout. They cover sizes and the storage summary, then the loading, removed and idle row states
 * after each uninstall outcome, and a blank package name.
 */
package com.zalnevan.clean.master.home.second.uninstall

import android.app.Activity
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.core.ui.AppIntents
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.home.second.uninstall.adapter.UninstallListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowStorageStatsManager
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Robolectric answers queryStatsForUid with null: this one answers from the per-package stats. */
@Implements(StorageStatsManager::class)
class UidStorageStatsShadow : ShadowStorageStatsManager() {
    /**
     * Looks up the installed package whose uid matches, then returns the stats registered for that
     * package. If no installed package has that uid, first throws instead of returning null.
     */
    @Implementation
    fun queryStatsForUid(uuid: UUID, uid: Int): StorageStats? {
        val pkg = RuntimeEnvironment.getApplication().packageManager.getInstalledPackages(0)
            .first { it.applicationInfo?.uid == uid }.packageName
        return queryStatsForPackage(uuid, pkg, Process.myUserHandle())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UidStorageStatsShadow::class])
class UninstallOptimizeActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val mb = 1024L * 1024

    /**
     * The package name is the lowercased label, so "Maps" becomes com.example.maps. Code size is
     * codeMb MB, with 1 MB of data and 0.5 MB of cache added to every package.
     */
    private fun install(label: String, uid: Int, codeMb: Long, flags: Int = 0) {
        val pkg = "com.example.${label.lowercase()}"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                this.uid = uid
                this.flags = flags
            }
        })
        shadowOf(app.packageManager).setApplicationIcon(pkg, ColorDrawable(Color.GRAY))
        val stats = StorageStats().apply { codeBytes = codeMb * mb; dataBytes = mb; cacheBytes = mb / 2 }
        Shadow.extract<ShadowStorageStatsManager>(app.getSystemService(StorageStatsManager::class.java))
            .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats)
    }

    @Before
    fun setUp() {
        // Each package has its own uid, so the uid lookup in the shadow resolves to a single
        // package. Settings carries uid 1000 and FLAG_SYSTEM, and the list is expected to leave it
        // out.
        install("Notes", 10101, 10)
        install("Maps", 10102, 20)
        install("Chess", 10103, 3)
        install("Settings", 1000, 40, ApplicationInfo.FLAG_SYSTEM)
        // Storage is reported as mounted, so the screen reads the StatFs figures registered for
        // that directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 1024 blocks of 4 KB, 256 of them available: 4 MB in all, 1 MB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 256, 256)
    }

    private fun open(): Activity {
        AppIntents.startActivityWithExtras(app, UninstallOptimizeActivity::class.java, null)
        val intent = shadowOf(app).nextStartedActivity
        // Without this, the queue would still hold the launch intent, and later checks would miss
        // the screen's own activity starts.
        shadowOf(app).clearNextStartedActivities() // so only the screen's own starts are seen
        return Robolectric.buildActivity(UninstallOptimizeActivity::class.java, intent).setup().get().also { idle(it) }
    }

    private fun idle(activity: Activity) {
        // Runs pending main-looper tasks, such as loading the list, before the layout.
        shadowOf(Looper.getMainLooper()).idle()
        // Lays the list out now, so its rows show the latest binds.
        val list = activity.findViewById<RecyclerView>(R.id.uninstall_opt_recycler_view)
        // EXACTLY specs give the list the full 1080x1920 size, so all rows are bound and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    private fun Activity.row(name: String): View {
        val list = findViewById<RecyclerView>(R.id.uninstall_opt_recycler_view)
        // Matches a row by its name text and throws if no laid-out row has that name.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.text(R.id.id_item_uninstall_list_name_view) == name }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsUserAppsWithSizesAndStorageSummary() {
        // Uninstalled with its data kept: not an app to uninstall.
        install("Gone", 10104, 5)
        shadowOf(app.packageManager).deletePackage("com.example.gone")
        val activity = open()

        val list = activity.findViewById<RecyclerView>(R.id.uninstall_opt_recycler_view)
        val rows = (0 until list.childCount).associate { i ->
            val row = list.getChildAt(i)
            row.text(R.id.id_item_uninstall_list_name_view) to row.text(R.id.id_item_uninstall_list_size_view)
        }
        // Code + 1 MB data + 0.5 MB cache; the system app and the app itself are left out.
        assertEquals(mapOf("Notes" to "应用大小：11.5MB", "Maps" to "应用大小：21.5MB", "Chess" to "应用大小：4.5MB"), rows)
        // Used is the 4 MB total minus the 1 MB free.
        assertEquals("本机存储：已用3.0MB，剩余1.0MB",
            activity.findViewById<TextView>(R.id.uninstall_opt_storage_desc_view).text.toString())
    }

    @Test
    fun uninstallShowsTheAppRemovedOrItsButtonAgain() {
        val activity = open()

        activity.row("Maps").findViewById<View>(R.id.id_item_uninstall_list_action_view).performClick()
        idle(activity)
        // While the removal screen is open, the row shows loading in place of its button.
        assertTrue(activity.row("Maps").shown(R.id.id_item_uninstall_list_loading_view))
        val removal = shadowOf(activity).nextStartedActivityForResult
        // Removal is asked of the system with ACTION_DELETE and a package: URI, started for a
        // result.
        assertEquals(Intent.ACTION_DELETE, removal.intent.action)
        assertEquals("package:com.example.maps", removal.intent.dataString)
        // The package is removed before the result arrives, so the screen finds it gone on
        // RESULT_OK.
        shadowOf(app.packageManager).removePackage("com.example.maps")
        shadowOf(activity).receiveResult(removal.intent, Activity.RESULT_OK, null)
        idle(activity)
        val maps = activity.row("Maps")
        assertTrue(maps.shown(R.id.id_item_uninstall_list_status_view))
        // After removal the row shows only its status.
        assertFalse(maps.shown(R.id.id_item_uninstall_list_action_view) || maps.shown(R.id.id_item_uninstall_list_loading_view))

        // Removed with its data kept: uninstalled all the same.
        activity.row("Notes").findViewById<View>(R.id.id_item_uninstall_list_action_view).performClick()
        idle(activity)
        val notesRemoval = shadowOf(activity).nextStartedActivityForResult
        shadowOf(app.packageManager).deletePackage("com.example.notes")
        shadowOf(activity).receiveResult(notesRemoval.intent, Activity.RESULT_OK, null)
        idle(activity)
        assertTrue(activity.row("Notes").shown(R.id.id_item_uninstall_list_status_view))

        // Cancelled: the app is still there, so its row goes back to the button.
        activity.row("Chess").findViewById<View>(R.id.id_item_uninstall_list_action_view).performClick()
        idle(activity)
        val kept = shadowOf(activity).nextStartedActivityForResult
        assertEquals("package:com.example.chess", kept.intent.dataString)
        // A cancelled result leaves the package installed, which the row's state then reflects.
        shadowOf(activity).receiveResult(kept.intent, Activity.RESULT_CANCELED, null)
        idle(activity)
        val chess = activity.row("Chess")
        assertTrue(chess.shown(R.id.id_item_uninstall_list_action_view))
        assertFalse(chess.shown(R.id.id_item_uninstall_list_loading_view) || chess.shown(R.id.id_item_uninstall_list_status_view))
    }

    @Test
    fun emptyPackageNameToastsAndLeavesTheRowIdle() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.uninstall_opt_recycler_view)
        (list.adapter as UninstallListAdapter).items!!.first { it.name == "Notes" }.packageName = ""

        activity.row("Notes").findViewById<View>(R.id.id_item_uninstall_list_action_view).performClick()
        idle(activity)

        assertEquals("无法卸载该应用", ShadowToast.getTextOfLatestToast())
        // No removal screen is started for a blank package name.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val notes = activity.row("Notes")
        // The row keeps its button and shows no loading.
        assertTrue(notes.shown(R.id.id_item_uninstall_list_action_view))
        assertFalse(notes.shown(R.id.id_item_uninstall_list_loading_view))
    }
}
