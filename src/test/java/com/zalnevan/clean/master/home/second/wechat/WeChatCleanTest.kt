/*
 * Exercises the chat-storage cleaning screens end to end under Robolectric, on a fake external
 * storage tree of zero-filled files with known sizes. setUp points external storage at one fixed
 * folder, wipes it and writes seventeen files across cache, image, video, file and voice folders.
 * scanned() starts the overview activity the way the home screen does and waits for its scan to
 * finish. openFromScan() then taps a category row and picks up the detail activity it starts.
 * mediaScreen and listScreen hold the shared checks for the tabbed grids and the plain lists, and
 * each runs for two categories.
 */
package com.zalnevan.clean.master.home.second.wechat

import com.zalnevan.clean.master.MainLooperWait

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.cache.entity.MediaItem
import app.cache.entity.ScanItem
import app.clean.format.FileSizeFormatter
import app.core.ui.AppIntents
import com.zalnevan.clean.master.R
import com.zalnevan.clean.master.common.adapter.BaseRecyclerAdapter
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
import org.robolectric.shadows.ShadowEnvironment
import util.date.DateUtils
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WeChatCleanTest {

    companion object {
        // WeChatDirScanner and FileProvider keep the storage root of their first use, so all tests
        // share one.
        val sdcard: File = File("target/wechat-sdcard").absoluteFile
        /**
         * Cache and Download sit directly under MM, while emoji, image2, image, video and voice2
         * sit under the ACC folder one level down; the expected sizes below depend on this split.
         */
        const val MM = "tencent/MicroMsg"
        const val ACC = "$MM/0123456789abcdef0123456789abcdef"
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Set before the delete and the writes, since file() resolves every path against whatever
        // Environment reports.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath())
        // Wiping first makes each test start from exactly the listed files, whatever an earlier
        // test deleted or left behind.
        sdcard.deleteRecursively()
        // Both storage permissions are granted up front, so no screen stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Sizes are in KB; summed per category they give the expected figures, e.g. files 8 + 9 =
        // 17 and voice 1 + 1 = 2.
        for ((path, kb) in listOf("$MM/Cache/a.tmp" to 1, "$ACC/emoji/e.bin" to 2,
                "$ACC/image2/ab/c1.jpg" to 1, "$ACC/image2/c2.png" to 1, "$ACC/image/c3.jpg" to 1,
                "Pictures/WeiXin/wx_camera_1.jpg" to 3, "Pictures/WeiXin/s1.png" to 4,
                "$ACC/video/v1.mp4" to 2, "$ACC/video/v1.jpg" to 1, "$ACC/video/v2.mp4" to 2, "$ACC/video/v3.mp4" to 1,
                "Pictures/WeiXin/wx_camera_2.mp4" to 6, "Pictures/WeiXin/s2.mp4" to 7,
                "$MM/Download/a.pdf" to 8, "$MM/Download/b.txt" to 9,
                "$ACC/voice2/x/v1.amr" to 1, "$ACC/voice2/v2.amr" to 1)) {
            // parentFile!! holds because every listed path has at least one folder; the content is
            // zeros and only the length matters.
            file(path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(kb * 1024))
        }
    }

    private fun file(path: String) = File(Environment.getExternalStorageDirectory(), path)

    /**
     * Formats through the same formatter the screens use, so expectations compare equal text
     * rather than hand-written units.
     */
    private fun kb(kb: Int) = FileSizeFormatter.formatSizeText(kb * 1024L)

    /**
     * Lets posted main-thread work run, up to 100 ms of looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(condition: () -> Boolean) = MainLooperWait.until(10000, 100, condition)

    /**
     * nextStartedActivity consumes the intent, so each started activity can be picked up once; the
     * class check fails fast if a tap opened the wrong screen.
     */
    private fun <T : Activity> started(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The activity is built from the very intent that was started, so its extras reach it as
        // they would in the app.
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Opens the WeChat screen as the home screen does and waits for its scan to end. */
    private fun scanned(): WeChatOptimizeActivity {
        AppIntents.startActivityWithExtras(app, WeChatOptimizeActivity::class.java, null)
        val activity = started(WeChatOptimizeActivity::class.java)
        val check = activity.findViewById<com.zalnevan.clean.master.common.widget.CheckSelectView>(R.id.wechat_cache_junk_check_view)
        // checkState 1 on the junk check view is what the test takes as the scan having ended;
        // waitFor keeps running the main looper until then.
        waitFor { check.checkState == 1 }
        return activity
    }

    private fun <T : Activity> openFromScan(row: Int, cls: Class<T>): T {
        // Each call scans anew, so the detail screen sees the files as they are now.
        scanned().findViewById<View>(row).performClick()
        return started(cls)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun scanShowsSizesPerKindAndCleanDeletesCacheOnly() {
        // Expected per row: cache 1 + 2 = 3, images 1 + 1 + 1 + 3 + 4 = 10, videos 2 + 2 + 1 + 6 +
        // 7 = 18 (v1.jpg in the video folder is not counted), files 8 + 9 = 17, voice 1 + 1 = 2.
        val activity = scanned()
        assertEquals(kb(3), activity.text(R.id.wechat_cache_junk_size_view))
        assertEquals(kb(10), activity.text(R.id.wechat_other_image_size_view))
        assertEquals(kb(18), activity.text(R.id.wechat_other_video_size_view))
        assertEquals(kb(17), activity.text(R.id.wechat_other_files_size_view))
        assertEquals(kb(2), activity.text(R.id.wechat_other_voice_size_view))
        // The header is the sum 3 + 10 + 18 + 17 + 2 = 50 KB, compared with the first part of
        // formatSize's result.
        assertEquals(FileSizeFormatter.formatSize(50 * 1024L).first, activity.text(R.id.wechat_opt_header_size_view))

        // The bottom button cleans; the wait ends when the junk row reads 0 KB.
        activity.findViewById<View>(R.id.wechat_opt_bottom_button).performClick()
        waitFor { activity.text(R.id.wechat_cache_junk_size_view) == kb(0) }

        // Only the 3 KB of cache and emoji go, so the header drops from 50 to 47 KB while a sample
        // file from each other category stays on disk.
        assertEquals(FileSizeFormatter.formatSize(47 * 1024L).first, activity.text(R.id.wechat_opt_header_size_view))
        assertFalse(file("$MM/Cache/a.tmp").exists())
        assertFalse(file("$ACC/emoji/e.bin").exists())
        for (kept in listOf("$ACC/image2/c2.png", "$ACC/video/v1.mp4", "$MM/Download/a.pdf", "$ACC/voice2/v2.amr")) {
            assertTrue(kept, file(kept).exists())
        }
    }

    /**
     * Grid items are either ScanItem or MediaItem; anything else fails with a cast error, and a
     * null path fails with a null-pointer error.
     */
    private fun pathOf(item: Any?) = if (item is ScanItem) item.path!! else (item as MediaItem).path!!

    /** ids: pager, tabs, page list, page delete button, cell image, cell check. */
    private fun mediaScreen(row: Int, cls: Class<out Activity>, ids: IntArray, titles: List<String>,
                            pages: List<Set<String>>, mime: String) {
        // ids are read by position, in the order the doc comment gives; titles and pages are given
        // per tab index 0 to 2.
        val activity = openFromScan(row, cls)
        val pager = activity.findViewById<ViewPager>(ids[0])
        val tabs = activity.findViewById<TabLayout>(ids[1])
        // Each page is shown in turn so the pager creates its fragment, whose list must then hold
        // exactly the expected file names for that tab.
        val views = (0..2).map { page ->
            pager.currentItem = page
            idle()
            assertEquals(titles[page], tabs.getTabAt(page)!!.text)
            val view = (pager.adapter as FragmentPagerAdapter).getItem(page)!!.view!!
            val list = view.findViewById<RecyclerView>(ids[2])
            assertEquals(pages[page], (list.adapter as BaseRecyclerAdapter<*, *>).items!!.map { File(pathOf(it)).name }.toSet())
            view
        }
        // Back on the first tab, whose list has three entries for both callers, the first two
        // cells get checked.
        pager.currentItem = 0
        idle()
        val lists = views.map { it.findViewById<RecyclerView>(ids[2]) }
        val list = lists[0]
        val items = (list.adapter as BaseRecyclerAdapter<*, *>).items!!
        // Paths of all three tabs are collected before deleting, so the disk check below also
        // covers files on other tabs that must survive.
        val all = lists.flatMap { (it.adapter as BaseRecyclerAdapter<*, *>).items!!.map(::pathOf) }
        val checked = items.take(2).map(::pathOf)
        for (position in 0..1) {
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(ids[5]).performClick()
            idle()
        }
        // The first page's delete button removes only the checked files: each path exists exactly
        // when it was not checked.
        views[0].findViewById<View>(ids[3]).performClick()
        idle()
        all.forEach { assertEquals(it, it !in checked, File(it).exists()) }
        // items was read before the delete, so this passes only if the adapter removed the two
        // entries from that same list, leaving 3 - 2 = 1.
        assertEquals(1, items.size)

        val remaining = pathOf(items[0])
        // Tapping the image of the last cell opens an outside viewer. The intent must carry a
        // content URI from the app's file provider, the given MIME type, the file's name at the
        // end of the path, and a read grant.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ids[4]).performClick()
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(mime, viewer.type)
        assertEquals("content", viewer.data!!.scheme)
        assertEquals("com.zalnevan.clean.master.appFileProvider", viewer.data!!.authority)
        assertTrue(viewer.data!!.path!!.endsWith(File(remaining).name))
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun imageAndVideoTabsListDeleteCheckedAndOpenThroughFileProvider() {
        // Chat images come from both image2 (including its subfolder) and image, so the first tab
        // lists c1, c2 and c3; the other two tabs each take one file from Pictures, as the
        // expected sets show.
        mediaScreen(R.id.wechat_other_image_layout, WeChatImageActivity::class.java,
                intArrayOf(R.id.wechat_image_view_pager, R.id.wechat_image_tab_layout,
                        R.id.image_fragment_chat_recycler_view, R.id.image_fragment_chat_bottom_button,
                        R.id.kii_grid_image_item_image_view, R.id.kii_grid_image_item_check_view),
                listOf("聊天图片", "拍摄的图片", "保存的图片"),
                listOf(setOf("c1.jpg", "c2.png", "c3.jpg"), setOf("wx_camera_1.jpg"), setOf("s1.png")), "image/*")
        // The chat video tab lists only the .mp4 files of the video folder; v1.jpg beside them is
        // left out.
        mediaScreen(R.id.wechat_other_video_layout, WeChatVideoActivity::class.java,
                intArrayOf(R.id.wechat_video_view_pager, R.id.wechat_video_tab_layout,
                        R.id.video_fragment_chat_recycler_view, R.id.video_fragment_chat_bottom_button,
                        R.id.kii_grid_video_item_image_view, R.id.kii_grid_video_item_check_view),
                listOf("聊天视频", "拍摄的视频", "保存的视频"),
                listOf(setOf("v1.mp4", "v2.mp4", "v3.mp4"), setOf("wx_camera_2.mp4"), setOf("s2.mp4")), "video/*")
    }

    /** ids: list, empty view, delete button, row name, row time, row size, row check. */
    private fun listScreen(row: Int, cls: Class<out Activity>, ids: IntArray, paths: List<String>) {
        // ids are read by position, in the order of the doc comment; paths are relative to the
        // storage root.
        val activity = openFromScan(row, cls)
        val list = activity.findViewById<RecyclerView>(ids[0])
        assertEquals(paths.size, list.adapter!!.itemCount)
        // Rows are taken by adapter position, which need not match the order of paths, so each
        // file's row is found by its shown name; single() also fails on duplicate names.
        val rows = paths.indices.map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        for (file in paths.map(::file)) {
            val shown = rows.single { it.text(ids[3]) == file.name }
            // Date and size text are rebuilt from the file on disk with the same formatters the
            // row uses.
            assertEquals(DateUtils.formatDate(file.lastModified(), "yyyy年MM月dd日"), shown.text(ids[4]))
            assertEquals(FileSizeFormatter.formatSizeText(file.length()), shown.text(ids[5]))
        }
        // Rows start checked: the second is unchecked, so only the first is deleted.
        rows[1].findViewById<View>(ids[6]).performClick()
        idle()
        // The kept name is read from the row rather than from paths, for the same ordering reason.
        val kept = rows[1].text(ids[3])
        activity.findViewById<View>(ids[2]).performClick()
        idle()
        // Exactly the file shown in the unchecked row remains, and the list drops to one row.
        paths.map(::file).forEach { assertEquals(it.name == kept, it.exists()) }
        assertEquals(1, list.adapter!!.itemCount)

        // With the folder emptied, a fresh scan and screen must show the empty view in place of
        // the list.
        paths.map(::file).forEach { it.delete() }
        val empty = openFromScan(row, cls)
        assertEquals(View.VISIBLE, empty.findViewById<View>(ids[1]).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(ids[0]).visibility)
    }

    @Test
    fun filesAndVoiceListRowsDeleteCheckedAndShowEmptyFolder() {
        listScreen(R.id.wechat_other_files_layout, WeChatFilesActivity::class.java,
                intArrayOf(R.id.wechat_files_recycler_view, R.id.wechat_files_empty_view, R.id.wechat_files_bottom_button,
                        R.id.file_item_name_text, R.id.file_item_time_text, R.id.file_item_size_text, R.id.file_item_check_view),
                listOf("$MM/Download/a.pdf", "$MM/Download/b.txt"))
        // Voice files are found both directly in voice2 and in its subfolder.
        listScreen(R.id.wechat_other_voice_layout, WeChatVoiceActivity::class.java,
                intArrayOf(R.id.wechat_voice_recycler_view, R.id.wechat_voice_empty_view, R.id.wechat_voice_bottom_button,
                        R.id.wechat_voice_item_name_text, R.id.wechat_voice_item_time_text, R.id.wechat_voice_item_size_text,
                        R.id.wechat_voice_item_check_view),
                listOf("$ACC/voice2/x/v1.amr", "$ACC/voice2/v2.amr"))
    }
}
