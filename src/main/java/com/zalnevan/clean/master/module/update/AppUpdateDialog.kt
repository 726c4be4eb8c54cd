package com.zalnevan.clean.master.module.update

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.update.check.UpdateInfo
import com.dordenia.common.app.BaseDialogFragment
import com.zalnevan.clean.master.R
import view.click.DebouncedClickListener

/**
 * Offers the update UpdateChecker found: its version and notes, "later" and "update". Once
 * "update" starts the download, a progress bar and text (filled by UpdateDownloadListener) take
 * the buttons' place; when the file is there, the confirm button installs it.
 */
class AppUpdateDialog : BaseDialogFragment() {

    /**
     * Read in initViews, so they must be set before the dialog is shown.
     */
    var info: UpdateInfo? = null
    var isDownloaded = false
    var listener: Listener? = null

    var progressBar: ProgressBar? = null
    var progressText: TextView? = null
    private var laterButton: TextView? = null
    private var updateButton: TextView? = null

    interface Listener {
        fun onLaterClick()

        /**
         * isDownloaded: the file is already there and is to be installed, not downloaded.
         */
        fun onUpdateClick(isDownloaded: Boolean)
    }

    override fun getLayoutId() = R.layout.dialog_app_update

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.update_dialog_content_title_content).text =
                getString(R.string.update_dialog_version, info?.versionName ?: info?.versionCode)
        view.findViewById<TextView>(R.id.update_dialog_content_message_content).text = info?.updateDesc
        progressBar = view.findViewById(R.id.update_dialog_progress_bar)
        progressText = view.findViewById(R.id.update_dialog_progress_value)
        laterButton = view.findViewById(R.id.update_dialog_button_cancel)
        updateButton = view.findViewById(R.id.update_dialog_button_confirm)

        laterButton?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                listener?.onLaterClick()
                dismissAllowingStateLoss()
            }
        })
        updateButton?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View?) {
                listener?.onUpdateClick(isDownloaded)
                if (!isDownloaded) {
                    laterButton?.visibility = View.GONE
                    updateButton?.visibility = View.GONE
                    progressBar?.visibility = View.VISIBLE
                    progressText?.visibility = View.VISIBLE
                }
            }
        })
        if (isDownloaded) {
            showInstallButton()
        }
    }

    /**
     * The download is done: the progress gives way to the buttons, the confirm one now installing.
     */
    fun showInstallButton() {
        progressBar?.visibility = View.GONE
        progressText?.visibility = View.GONE
        laterButton?.visibility = View.VISIBLE
        updateButton?.visibility = View.VISIBLE
        updateButton?.setText(R.string.update_dialog_install)
    }

    /**
     * Shown and not on its way out, so its views can still be updated.
     */
    fun isActive() = isAdded && !isRemoving && dialog?.isShowing == true

    override fun releaseResources() {
        progressBar = null
        progressText = null
        laterButton = null
        updateButton = null
    }
}
