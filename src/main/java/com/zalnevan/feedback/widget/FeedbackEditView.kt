/*
 * Builds a vertical feedback form with a text field limited to maxLength characters, four picture
 * slots and a commit button. selectedImages holds the ImageUploadTask entries, and
 * refreshPictureViews draws them into the slots, turning the first empty slot into an add button
 * that asks editListener to pick a picture. The companion functions drive the flow.
 * compressAndUploadImage marks a task as state 1 and compresses it on the io scheduler.
 * uploadImageFile sends the compressed file. submitFeedback checks the form and posts the text
 * together with the uploaded image ids, and onSubmitResult handles the reply. In the image states,
 * 1 means an upload is in progress, and 2 with a non-empty imageUploadId means the image was
 * uploaded.
 */
package com.zalnevan.feedback.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevan.feedback.R

import app.feedback.listener.FeedbackEditListener
import app.feedback.model.CommentResponse
import app.feedback.model.ImageUploadTask
import app.feedback.edit.CompressedFileConsumer
import app.feedback.edit.CompressErrorConsumer
import app.feedback.edit.EditDataObserver
import app.feedback.edit.ImageCompressor
import app.feedback.edit.ScrollParentTouchListener
import app.feedback.edit.UploadObserver
import app.feedback.api.FeedbackApi

import app.base.AppGlobals

import app.core.ui.ToastUtils

import app.image.ImageLoader

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File

class FeedbackEditView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {

    /**
     * Receives the pick-picture request from the add slot and the notice that a submission
     * succeeded.
     */
    var editListener: FeedbackEditListener? = null

    /**
     * While this is true, submitFeedback only shows a toast and returns. submitFeedback sets it
     * just before sending the request.
     */
    var committing = false

    /**
     * The same limit drives both the input filter and the length check in submitFeedback.
     */
    private val maxLength = 500

    /**
     * The position in this list is the slot index; slot i shows selectedImages[i].
     */
    private val pictureViews = mutableListOf<View>()

    /**
     * The order of this list decides both the slot each image appears in and the order of ids in
     * getUploadImageIds. Only the first four entries get a slot, but every entry's id is
     * submitted.
     */
    val selectedImages = mutableListOf<ImageUploadTask>()

    private val pictureClickListener = object : View.OnClickListener {

        override fun onClick(v: View) {
            // Tapping the add slot hands picture selection to editListener.
            editListener?.onPickPicture()
        }

    }

    init {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        View.inflate(context, R.layout.feedback_edit_view_layout, this)
        findViewById<EditText>(R.id.feedback_edit_view_edit_text)?.setOnTouchListener(
            ScrollParentTouchListener
        )
        // The filter stops typed or pasted input at 500 characters.
        findViewById<EditText>(R.id.feedback_edit_view_edit_text)?.filters =
            arrayOf(InputFilter.LengthFilter(maxLength))
        findViewById<TextView>(R.id.feedback_edit_view_commit_view)?.setOnClickListener {
            submitFeedback(this)
        }
        findViewById<TextView>(R.id.feedback_edit_view_images_title)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.feedback_edit_view_images_container)?.visibility =
            View.VISIBLE
        findViewById<LinearLayout>(R.id.feedback_edit_view_contact_container)?.visibility = View.GONE
        findViewById<TextView>(R.id.feedback_edit_view_contact_copy)?.setOnClickListener {
        }
        // The order of the adds below fixes the slot indices that refreshPictureViews and
        // PictureRemoveClickListener rely on.
        pictureViews.clear()
        pictureViews.add(findViewById<View>(R.id.feedback_edit_view_picture_1))
        pictureViews.add(findViewById<View>(R.id.feedback_edit_view_picture_2))
        pictureViews.add(findViewById<View>(R.id.feedback_edit_view_picture_3))
        pictureViews.add(findViewById<View>(R.id.feedback_edit_view_picture_4))
        // With no images selected yet, this shows slot 0 as the add button and hides the other
        // three slots.
        refreshPictureViews()
    }

    /**
     * Redraws every slot from selectedImages. Example: with 2 images, slots 0 and 1 show the
     * images with close buttons, slot 2 becomes the add button (pictureCount == i), and slot 3 is
     * INVISIBLE. With 4 images there is no add slot.
     */
    private fun refreshPictureViews() {
        val pictureCount = selectedImages.size
        for (i in pictureViews.indices) {
            val pictureView = pictureViews[i]
            val imageData = selectedImages.getOrNull(i)
            val isAddButton = pictureCount == i
            if (pictureView !is ViewGroup) {
                continue
            }
            val imageView = pictureView.findViewById<ImageView>(R.id.feedback_upload_image_image)
            val closeView = pictureView.findViewById<View>(R.id.feedback_upload_image_close)
            val progressView = pictureView.findViewById<View>(R.id.feedback_upload_image_progress)
            // Listeners are cleared first so a slot that changed role does not keep an old add or
            // remove handler.
            imageView.setOnClickListener(null)
            closeView.setOnClickListener(null)
            if (imageData == null) {
                if (!isAddButton) {
                    pictureView.visibility = View.INVISIBLE
                } else {
                    pictureView.visibility = View.VISIBLE
                    imageView.setImageResource(R.mipmap.feedback_default_image)
                    closeView.visibility = View.INVISIBLE
                    progressView.visibility = View.INVISIBLE
                    imageView.setOnClickListener(pictureClickListener)
                }
            } else {
                pictureView.visibility = View.VISIBLE
                // 图片成功或失败
                if (imageData.imageUploadState == 2) {
                    // 图片上传完成和失败都显示关闭按钮
                    progressView.visibility = View.INVISIBLE
                    // A finished task without an upload id shows the error image instead of the
                    // local picture.
                    if (imageData.imageUploadId.isNullOrEmpty()) {
                        imageView.setImageResource(R.mipmap.feedback_picture_error)
                    } else {
                        ImageLoader.load(
                            imageView,
                            imageData.imagePictureUri,
                            null, R.mipmap.feedback_picture_error
                        )
                    }
                } else {
                    // Any state other than 2 shows the local picture, and the progress indicator
                    // appears only while the state is 1.
                    ImageLoader.load(
                        imageView,
                        imageData.imagePictureUri,
                        null, R.mipmap.feedback_picture_error
                    )
                    progressView.visibility =
                        if (imageData.imageUploadState == 1) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                }
                // Every filled slot gets a close button, even while its upload is still running.
                closeView.visibility = View.VISIBLE
                closeView.setOnClickListener(PictureRemoveClickListener(i))
            }
        }
    }

    /**
     * index is captured when the slots are redrawn. The bounds check handles a list that has
     * shrunk since then. The redraw after a removal moves later images one slot left and gives
     * them new indices.
     */
    private inner class PictureRemoveClickListener(val index: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            if (index < 0 || index >= selectedImages.size) return
            selectedImages.removeAt(index)
            refreshPictureViews()
        }

    }

    /**
     * Joins the non-empty upload ids with commas and skips tasks that have none. Example: ids "a",
     * "" and "b" give "a,b"; no ids give an empty string.
     */
    private fun getUploadImageIds(): String {
        val builder = StringBuilder()
        selectedImages.forEach { imageData ->
            val imageId = imageData.imageUploadId
            if (!imageId.isNullOrEmpty()) {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(imageId)
            }
        }
        return builder.toString()
    }

    companion object {

        /**
         * The checks run in order: an active commit, any image still in state 1, then the trimmed
         * text length between 5 and maxLength. Example: "  hi  " trims to 2 characters and is
         * rejected. The request runs on io and EditDataObserver receives the result on the main
         * thread. The keyboard is hidden as soon as the request is sent, whatever the result.
         */
        fun submitFeedback(view: FeedbackEditView) {
            if (view.committing) {
                ToastUtils.showToast("正在提交，请稍候！")
                return
            }
            val uploading = view.selectedImages.any {
                it.imageUploadState == 1
            }
            if (uploading) {
                ToastUtils.showToast("正在上传图片，请稍候！")
                return
            }
            val comment = view.findViewById<EditText>(R.id.feedback_edit_view_edit_text)
                ?.text?.toString()?.trim()
            if (comment == null || comment.length < 5) {
                ToastUtils.showToast("请输入至少5个字的留言！")
                return
            }
            if (comment.length > view.maxLength) {
                ToastUtils.showToast("请最多输入${view.maxLength}个字的留言！")
                return
            }
            val images = view.getUploadImageIds()
            val observer = EditDataObserver(view)
            // committing is set before subscribing so a second tap during the request is rejected.
            view.committing = true
            FeedbackApi.getApi().createComment(mutableMapOf<String, String>().apply {
                put("content", comment)
                put("images", images)
            }).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(
                Schedulers.io()
            ).subscribe(observer)
            val context = view.context
            val editText = view.findViewById<EditText>(R.id.feedback_edit_view_edit_text)
            if (context != null && editText != null) {
                // 隐藏键盘
                try {
                    // Failures while hiding the keyboard are swallowed and only printed when
                    // debugging is enabled.
                    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                } catch (t: Throwable) {
                    if (AppGlobals.debugEnabled) {
                        t.printStackTrace()
                    }
                }
            }
        }

        /**
         * A null result keeps the text and images so the user can retry. Success clears both and
         * notifies editListener.
         */
        fun onSubmitResult(view: FeedbackEditView, result: CommentResponse?) {
            if (result == null) {
                ToastUtils.showToast("提交失败，请稍候重试！")
            } else {
                view.selectedImages.clear()
                view.refreshPictureViews()
                view.findViewById<EditText>(R.id.feedback_edit_view_edit_text)?.setText("")
                ToastUtils.showToast("提交成功")
                // The listener is notified only after the form has been reset.
                view.editListener?.onFeedbackSubmitted()
            }
        }

        /**
         * A null task is ignored. State 1 is set and drawn before compression starts, so the slot
         * shows progress and submitFeedback refuses to send. Compression runs on io, and the
         * consumers run on the main thread.
         */
        fun compressAndUploadImage(view: FeedbackEditView, imageData: ImageUploadTask?) {
            if (imageData == null) return
            imageData.imageUploadState = 1
            view.refreshPictureViews()
            Observable.create(ImageCompressor(view, imageData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    CompressedFileConsumer(view, imageData),
                    CompressErrorConsumer(view, imageData)
                )
        }

        /**
         * Reads imageCompressPath, so it needs a task that has already been compressed. It sends
         * the file as the multipart part "image" under the file's own name, and UploadObserver
         * receives the response on the main thread.
         */
        fun uploadImageFile(view: FeedbackEditView, imageData: ImageUploadTask?) {
            if (imageData == null) return
            val observer = UploadObserver(view, imageData)
            val imageFile = File(imageData.imageCompressPath)
            val requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                imageFile
            )
            val imageBody = MultipartBody.Part.createFormData(
                "image",
                imageFile.name,
                requestBody
            )
            FeedbackApi.getApi().uploadImage(imageBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer)
        }

        /**
         * Gives outside code a way to redraw after changing selectedImages or a task's state,
         * because refreshPictureViews is private.
         */
        fun reloadPictures(view: FeedbackEditView) {
            view.refreshPictureViews()
        }

    }

}
