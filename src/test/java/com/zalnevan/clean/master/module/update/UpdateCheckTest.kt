/*
 * Runs the app's update check from a bare host activity against a local stub backend that serves a
 * test APK. The companion builds that APK once: keytool makes a throwaway EC key, two entries of
 * the resource APK are zipped, and JarSigner signs them in memory. startServer writes the APK and
 * a settings file, starts the server, resets the stored preference times and gives the installed
 * package the same certificate. The shadow package manager reads the archive's signers with the
 * JDK so the two can match. Waits poll the main looper because RxJava answers on it from real
 * threads.
 */
package com.zalnevan.clean.master.module.update

import com.zalnevan.clean.master.MainLooperWait

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.parsing.result.ParseTypeImpl
import android.os.Looper
import android.support.v4.content.FileProvider
import android.util.apk.ApkSignatureVerifier
import android.view.View
import android.widget.TextView
import app.clean.master.core.logic.upgrade.UpgradeManager
import app.core.storage.AppPrefs
import app.core.storage.StorageDirs
import app.update.check.UpdateCallback
import app.update.check.UpdateChecker
import com.dordenia.common.app.KiiBaseActivity
import com.zalnevan.clean.master.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import jdk.security.jarsigner.JarSigner
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyStore
import java.util.jar.JarFile
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * The update check as the home screen starts it, against the replacement server, which serves an
 * APK of this app's package signed with a test key; the installed app carries the same certificate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UpdateCheckTest.JarReadingPackageManager::class])
class UpdateCheckTest {

    /**
     * A minimal activity with a loading layout and no views to set up, used only as the host that
     * UpgradeManager and the dialog attach to.
     */
    class HomeActivity : KiiBaseActivity() {
        override fun getLayoutId() = R.layout.common_toast_tip_loading_layout
        override fun initViews() {}
    }

    /**
     * Robolectric can't read a JAR-signed archive's certificates (see
     * jarSignedApkIsUnreadableUnderRobolectric): here the JDK's JAR verifier reads them, and
     * Robolectric the rest of the archive.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    class JarReadingPackageManager : ShadowApplicationPackageManager() {
        @Implementation
        override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? {
            // Robolectric parses the archive without GET_SIGNATURES, since its own signature
            // reading would fail; signatures are filled in below only when the caller asked for
            // them.
            val info = super.getPackageArchiveInfo(archiveFilePath, flags and PackageManager.GET_SIGNATURES.inv())
            if (info != null && flags and PackageManager.GET_SIGNATURES != 0) {
                info.signatures = JarFile(archiveFilePath).use { jar ->
                    val manifest = jar.getJarEntry("AndroidManifest.xml")
                    // A JarEntry's codeSigners are known only after its data has been read to the
                    // end, so the manifest is read and discarded first.
                    jar.getInputStream(manifest).use { it.readBytes() }
                    // One Signature per signer, taken from the first certificate of its path; an
                    // unsigned manifest gives null signatures.
                    manifest.codeSigners?.map { Signature(it.signerCertPath.certificates[0].encoded) }?.toTypedArray()
                }
            }
            return info
        }
    }

    companion object {
        /** The test key's certificate and an APK signed with it (aapt's manifest and resources). */
        private val signed: Pair<Signature, ByteArray> by lazy {
            // createTempFile reserves a unique name, which is then swapped for a directory of that
            // name.
            val dir = File.createTempFile("update-key", "").apply { delete(); mkdirs() }
            val store = File(dir, "key.p12")
            // keytool from the running JDK makes an EC key on secp256r1, with a certificate valid
            // for two days, in a PKCS12 store.
            val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path,
                    "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12", "-storepass", "secret",
                    "-keypass", "secret", "-alias", "test", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=Update test", "-validity", "2").redirectErrorStream(true).start()
            // Output is drained before waitFor so the process can't block on a full pipe; stderr
            // is merged into the same stream.
            keytool.inputStream.readBytes()
            assertEquals(0, keytool.waitFor())
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
            val key = keys.getEntry("test", KeyStore.PasswordProtection("secret".toCharArray())) as KeyStore.PrivateKeyEntry
            val unsigned = File(dir, "unsigned.apk")
            // Only the manifest and resources.arsc of the aapt output are copied, which is enough
            // for the package manager to read the package.
            ZipFile("target/app-res.apk").use { resources ->
                ZipOutputStream(unsigned.outputStream()).use { out ->
                    for (name in listOf("AndroidManifest.xml", "resources.arsc")) {
                        out.putNextEntry(ZipEntry(name))
                        resources.getInputStream(resources.getEntry(name)).use { it.copyTo(out) }
                        out.closeEntry()
                    }
                }
            }
            val apk = ByteArrayOutputStream()
            // The signed archive is written to memory and the temporary files are removed; only
            // the certificate and the APK bytes outlive this block.
            ZipFile(unsigned).use { JarSigner.Builder(key).signerName("TEST").build().sign(it, apk) }
            dir.deleteRecursively()
            Signature(key.certificate.encoded) to apk.toByteArray()
        }
    }

    /**
     * JUnit makes a new instance per test, so each test has its own APK and settings files.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val apk = File.createTempFile("update", ".apk")
    private val settings = File.createTempFile("update", ".properties")
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        apk.writeBytes(signed.second)
        // Version 2 is offered by default; the test that serves 1 expects no dialog, so 1 counts
        // as the installed version.
        serve(version = 2)
        server = BackendServer(0, File(BackendServer.SWITCHES_FILE), settings).start().useAsProxy()
        // AppPrefs outlives a test: start from none of the stored times, with a fresh server time
        // so signing the check starts no time sync.
        AppPrefs.prefsInstance.prefs.getPreferences().edit().clear().commit()
        val now = System.currentTimeMillis()
        AppPrefs.putLong("common_server_time_saved_in_local_key", now)
        AppPrefs.putLong("common_last_get_server_time_success_key", now)
        // The installed package gets the test certificate, so the downloaded APK's signers match
        // the app's own.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signed.first)
        // FileProvider keeps the folders it read for good, and each test has other ones.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        // Deleting the temp files after each test keeps a later test from finding a stale APK.
        server.stop()
        apk.delete()
        settings.delete()
    }

    private fun serve(version: Int) {
        // file points the server at the APK to send; notes and the version name come back as the
        // dialog's texts.
        settings.writeText("enabled=1\nversion_code=$version\nversion_name=1.0.$version\n" +
                "notes=扫描更快。\nfile=${apk.path}\n")
    }

    private fun open() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** RxJava works on real threads and answers on the main looper: run it until done. */
    private fun awaitMain(done: () -> Boolean) = MainLooperWait.until(30_000, done = done)

    private fun HomeActivity.dialog() =
            supportFragmentManager.findFragmentByTag("update_tips") as AppUpdateDialog?

    private fun HomeActivity.awaitDialog(): AppUpdateDialog {
        // isActive keeps the dialog from being read before it is fully shown.
        awaitMain { dialog()?.isActive() == true }
        return dialog()!!
    }

    private fun AppUpdateDialog.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    private fun AppUpdateDialog.click(id: Int) = view!!.findViewById<View>(id).performClick()

    private fun HomeActivity.awaitInstaller(): Intent {
        var started: Intent? = null
        // nextStartedActivity consumes what it returns, so the first intent found is kept rather
        // than asked for again.
        awaitMain { started = started ?: shadowOf(this).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun newerVersionDownloadsWithProgressAndInstallsTheVerifiedFile() {
        val activity = open()
        // start() runs the same check the home screen starts; a newer version on the server makes
        // it add the dialog tagged update_tips.
        UpgradeManager(activity).start()
        val dialog = activity.awaitDialog()
        assertEquals("版本 1.0.2", dialog.text(R.id.update_dialog_content_title_content))
        assertEquals("扫描更快。", dialog.text(R.id.update_dialog_content_message_content))

        // Confirm starts the download, and the progress bar shows at once, before any bytes
        // arrive.
        dialog.click(R.id.update_dialog_button_confirm)
        assertEquals(View.VISIBLE, dialog.progressBar!!.visibility)
        val installer = activity.awaitInstaller()

        // Once the installer intent is out, the bar holds some positive value and the text shows
        // the same number with a percent sign, e.g. a bar at 37 reads 37%.
        val progress = dialog.progressBar!!.progress
        assertTrue(progress > 0)
        assertEquals("$progress%", dialog.progressText!!.text.toString())
        assertEquals(app.getString(R.string.update_dialog_install), dialog.text(R.id.update_dialog_button_confirm))
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        val uri = installer.data!!
        assertEquals("content", uri.scheme)
        assertEquals("com.zalnevan.clean.master.commonFileProvider", uri.authority)
        // The update directory must hold exactly one file, and the installer's URI names it under
        // /update/ of the common file provider.
        val downloaded = StorageDirs.getUpdateDirectory(activity)!!.listFiles()!!.single()
        assertEquals("/update/${downloaded.name}", uri.path)
        // The file on disk is byte for byte the APK the server sent.
        assertArrayEquals(signed.second, downloaded.readBytes())
    }

    @Test
    fun installedVersionShowsNoDialogAndTheNoUpdateToastOnlyWhenAsked() {
        serve(version = 1)
        val activity = open()
        val upgrade = UpgradeManager(activity)
        // The flag is set true first; the check clearing it to false is the sign that the check
        // has finished.
        AppPrefs.putBoolean("sp_app_has_new_update_key", true)
        upgrade.start()
        awaitMain { !AppPrefs.getBoolean("sp_app_has_new_update_key", true) }
        assertNull(activity.dialog())
        // Started through UpgradeManager, the check stays quiet when there is nothing newer: no
        // dialog and no toast.
        assertNull(ShadowToast.getLatestToast())

        // Asked by hand (showToast), the same answer says so.
        UpdateChecker.apiService.checkUpgrade(HashMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateCallback(UpdateChecker(activity), true))
        // The callback built with true is the one that reports no update by a toast; the dialog
        // still stays away.
        awaitMain { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.app_check_update_no_update), ShadowToast.getTextOfLatestToast())
        assertNull(activity.dialog())
    }

    @Test
    fun failedDownloadShowsTheErrorToastAndUpdateWorksAgain() {
        val activity = open()
        val upgrade = UpgradeManager(activity)
        upgrade.start()
        val first = activity.awaitDialog()
        // With the served file gone the download fails, which must close the first dialog and show
        // the error toast.
        apk.delete()
        first.click(R.id.update_dialog_button_confirm)
        awaitMain { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.app_check_update_update_error), ShadowToast.getTextOfLatestToast())
        assertFalse(first.isAdded)

        // Restoring the file and starting again must give a new dialog instance whose download now
        // reaches the installer.
        apk.writeBytes(signed.second)
        upgrade.start()
        awaitMain { activity.dialog().let { it != null && it !== first && it.isActive() } }
        activity.dialog()!!.click(R.id.update_dialog_button_confirm)
        assertEquals(Intent.ACTION_VIEW, activity.awaitInstaller().action)
    }

    @Test
    fun eachStoredTimeHoldsTheCheckBackForTheSwitchDays() {
        // The check runs where it is started, so what start() does is done once the looper idles.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // trampoline runs IO work on the calling thread, so start() finishes its check before
        // idle() returns; the handler is reset in finally so other tests get real threads.
        try {
            val activity = open()
            val upgrade = UpgradeManager(activity)
            // The interval is stored as 2 days; a time 1 day ago falls inside it and must hold the
            // check back, while 2 days ago does not.
            val day = 24 * 60 * 60 * 1000L
            AppPrefs.prefsInstance.prefs.putValue("extra_upgrade_check_interval_key", 2)
            for (key in listOf("new_or_upgrade_set_time_key", "sp_app_ignore_check_update_time_key",
                    "sp_app_click_update_later_time_key")) {
                // Each key in turn is the only recent one: keys already handled were moved 2 days
                // back, and the later ones are still absent because setUp cleared the preferences.
                AppPrefs.putLong(key, System.currentTimeMillis() - day)
                upgrade.start()
                shadowOf(Looper.getMainLooper()).idle()
                assertNull(key, activity.dialog())
                AppPrefs.putLong(key, System.currentTimeMillis() - 2 * day)
            }
            // With all three times 2 days old, nothing holds the check back and the dialog
            // appears.
            upgrade.start()
            shadowOf(Looper.getMainLooper()).idle()
            assertNotNull(activity.dialog())
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun jarSignedApkIsUnreadableUnderRobolectric() {
        // The JDK reads the manifest entry's signer and finds the test certificate, so the APK
        // itself is validly signed.
        JarFile(apk).use { jar ->
            val manifest = jar.getJarEntry("AndroidManifest.xml")
            jar.getInputStream(manifest).use { it.readBytes() }
            assertArrayEquals(signed.first.toByteArray(), manifest.codeSigners.single().signerCertPath.certificates[0].encoded)
        }
        // The platform reads a JAR signature with native zip code that Robolectric doesn't have.
        val result = ApkSignatureVerifier.verify(ParseTypeImpl.forDefaultParsing(), apk.path, 1)
        assertTrue(result.isError)
        assertEquals(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, result.errorCode)
    }
}
