package com.zalnevan.clean.master

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.BatteryManager
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.junk.JunkScanner
import app.junk.ScannerRegistry
import com.zalnevan.clean.master.home.module.main.widget.CircleBubbleView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.BackendServer
import java.io.File
import java.time.Duration

/**
 * Starts the app the way its host does: MasterApplication from the manifest, the launcher activity,
 * the replacement server running. It goes on as a first-time user (agree, grant storage) to the home
 * screen, prints what each screen shows and saves a picture of each under target/app-start/.
 * Not a test (its name keeps it out of `mvn -B test`); run it with `mvn -B test -Dtest=AppStartRun`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStartRun {

    private val app get() = RuntimeEnvironment.getApplication()
    private val out = File("target/app-start")

    @Test
    fun start() {
        val server = BackendServer(0, File("stubs/server/switches.properties")).start().useAsProxy()
        // The device's state that the home page shows: 62% of 4 GB memory in use, battery at 80%.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 4L shl 30
            availMem = totalMem * 38 / 100
        })
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        try {
            val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as FragmentActivity
            val agreement = splash.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            show("1-splash-agreement", splash, agreement)

            println("-- tap \"${click(agreement.view!!, R.id.dialog_positive)}\"")
            val request = shadowOf(splash).lastRequestedPermission
            println("-- the app asks for ${request.requestedPermissions.joinToString()}: granted")
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

            val home = launch(waitFor { shadowOf(app).nextStartedActivity })
            // The home page scans for junk at once; its picture is taken when the scan is done.
            waitFor { ScannerRegistry.junkScanner?.takeIf { it.state == JunkScanner.STATE_SCANNED } }
            show("2-home", home, null)
        } finally {
            server.stop()
        }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get().also { settle() }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the clock (real and the main looper's) until the value is there, for up to 20 s. */
    private fun <T> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            settle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun click(root: View, id: Int): CharSequence? {
        val view = root.findViewById<TextView>(id)
        view.performClick()
        settle()
        return view.text
    }

    /** Prints the screen's texts and saves its picture, the dialog (if any) drawn over a dimmed page. */
    private fun show(name: String, activity: Activity, dialog: DialogFragment?) {
        println("== $name: ${activity.javaClass.simpleName}")
        print(activity.window.decorView, "  ")
        val page = activity.window.decorView
        val picture = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        page.draw(canvas)
        dialog?.dialog?.window?.decorView?.let { box ->
            println("  dialog ${dialog.javaClass.simpleName}:")
            print(box, "    ")
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            canvas.translate((page.width - box.width) / 2f, (page.height - box.height) / 2f)
            box.draw(canvas)
        }
        out.mkdirs()
        File(out, "$name.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is CircleBubbleView -> println("${indent}junk bubble: ${view.valueText} ${view.unitText}")
            is TextView -> if (!view.text.isNullOrEmpty()) println("$indent${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
        }
    }
}
