package com.zalnevan.feedback

import com.zalnevan.clean.master.MainLooperWait

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.core.permission.PermissionHelper
import app.core.storage.AppPrefs
import app.feedback.api.FeedbackApi
import com.zalnevan.feedback.activity.FeedbackMainActivity
import com.zalnevan.feedback.activity.FeedbackMineActivity
import com.zalnevan.feedback.adapter.FeedbackContentAdapter
import com.zalnevan.feedback.widget.FeedbackEditView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

/** The feedback screens against the replacement server, as the app runs them. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        server = BackendServer(0, File(BackendServer.SWITCHES_FILE)).start().useAsProxy()
        // A fresh synced time, so signing starts no time sync of its own.
        val now = System.currentTimeMillis()
        AppPrefs.putLong("common_server_time_saved_in_local_key", now)
        AppPrefs.putLong("common_last_get_server_time_success_key", now)
        shadowOf(app).grantPermissions(*PermissionHelper.STORAGE_PERMISSIONS)
        device("this-device")
    }

    @After
    fun tearDown() {
        // Destroyed, so they leave the app's activity stack.
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** The ANDROID_ID the signed requests carry as header cid. */
    private fun device(id: String) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)
    }

    /** Comments created as the form creates them, from the current device. */
    private fun post(vararg contents: String) = contents.forEach {
        FeedbackApi.getApi().createComment(mapOf("content" to it, "images" to "")).blockingFirst()
    }

    private fun awaitMain(done: () -> Boolean) = MainLooperWait.until(15_000, done = done)

    private fun <T : Activity> open(type: Class<T>): T =
            Robolectric.buildActivity(type).setup().also { opened.add(it) }.get()
                    .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Scrolls the list to the position and lays it out at a phone's size. */
    private fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
        scrollToPosition(position)
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 1280)
        return findViewHolderForAdapterPosition(position)!!
    }

    private fun photo(width: Int, height: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val random = Random(width.toLong())
        for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, random.nextInt())
        return File.createTempFile("photo", ".jpg").also { ImageIO.write(image, "jpg", it) }
    }

    @Test
    fun commentWithTwoPicturesIsSentAndListedFirst() {
        post("an earlier comment")
        val activity = open(FeedbackMainActivity::class.java)
        val recycler = activity.findViewById<RecyclerView>(R.id.feedback_main_recycler_view)
        val adapter = recycler.adapter as FeedbackContentAdapter
        awaitMain { adapter.items?.size == 1 }
        val form = recycler.holderAt(0).itemView as FeedbackEditView
        val text = form.findViewById<EditText>(R.id.feedback_edit_view_edit_text)
        val commit = form.findViewById<View>(R.id.feedback_edit_view_commit_view)

        text.setText("  abcd ")
        commit.performClick()
        assertEquals("请输入至少5个字的留言！", ShadowToast.getTextOfLatestToast())

        for ((i, slot) in listOf(R.id.feedback_edit_view_picture_1, R.id.feedback_edit_view_picture_2).withIndex()) {
            form.findViewById<View>(slot).findViewById<View>(R.id.feedback_upload_image_image).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            val picture = if (i == 0) photo(3000, 2000) else photo(900, 1200)
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            awaitMain { form.selectedImages[i].imageUploadState == 2 }
            val compressed = File(form.selectedImages[i].imageCompressPath!!)
            val image = ImageIO.read(compressed)
            assertEquals(800, maxOf(image.width, image.height))
            assertTrue(compressed.length() <= 500 * 1024)
            assertEquals((i + 1).toString(), form.selectedImages[i].imageUploadId)
        }

        text.setText("Two pictures of the problem")
        commit.performClick()
        awaitMain { adapter.items?.size == 2 }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val top = recycler.holderAt(1) as FeedbackContentAdapter.FeedbackContentViewHolder
        assertEquals("Two pictures of the problem", top.commentContentView.text.toString())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE), top.imageViews.map { it.visibility })
        // A fetched picture fades in (TransitionDrawable); the error image would be set as it is.
        awaitMain { top.imageViews.take(2).all { it.drawable is TransitionDrawable } }
    }

    @Test
    fun tappingLoadMoreAtTheEndLoadsTheNextPage() {
        post(*Array(BackendServer.PAGE_SIZE + 3) { "comment number $it" })
        val activity = open(FeedbackMainActivity::class.java)
        val recycler = activity.findViewById<RecyclerView>(R.id.feedback_main_recycler_view)
        val adapter = recycler.adapter as FeedbackContentAdapter
        awaitMain { adapter.items?.size == BackendServer.PAGE_SIZE }
        assertEquals("comment number 12", adapter.items!!.first().content)

        recycler.holderAt(adapter.itemCount - 1).itemView
                .findViewById<TextView>(R.id.feedback_load_more_text_view).performClick()
        awaitMain { adapter.items?.size == BackendServer.PAGE_SIZE + 3 }
        assertEquals("comment number 0", adapter.items!!.last().content)
    }

    @Test
    fun mineShowsNoNetworkThenOnlyThisDevicesCommentsOnRetry() {
        device("other-device")
        post("not mine")
        device("this-device")
        post("mine, first", "mine, second")
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        server.stop()
        connectivity.setDefaultNetworkActive(false)

        val activity = open(FeedbackMineActivity::class.java)
        val noNetwork = activity.findViewById<View>(R.id.feedback_mine_no_network)
        awaitMain { noNetwork.visibility == View.VISIBLE }

        server.start()
        connectivity.setDefaultNetworkActive(true)
        activity.findViewById<View>(R.id.feedback_empty_data_retry_button).performClick()
        val recycler = activity.findViewById<RecyclerView>(R.id.feedback_mine_recycler_view)
        awaitMain { recycler.visibility == View.VISIBLE }
        assertEquals(View.GONE, noNetwork.visibility)
        assertEquals(listOf("mine, second", "mine, first"), (recycler.adapter as FeedbackContentAdapter).items!!.map { it.content })
    }
}
