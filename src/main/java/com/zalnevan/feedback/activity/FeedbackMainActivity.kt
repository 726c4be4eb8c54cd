/*
 * Shows a paged feed of feedback comments in a RecyclerView whose header is an edit view for
 * writing feedback and whose footer is a load-more view. initViews builds the adapter and
 * registers the activity as the listener of both views, and onDelayedInit then fetches the first
 * page and asks for storage permission. Each fetch subscribes on the io scheduler and delivers on
 * the main thread to onCommentsLoaded, which merges pages into the shared comments list and
 * advances page. A picked image comes back through onActivityResult and is queued for upload in
 * the edit view.
 */
package com.zalnevan.feedback.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevan.feedback.R
import com.zalnevan.feedback.adapter.FeedbackContentAdapter
import com.zalnevan.feedback.helper.SpaceItemDecoration
import com.zalnevan.feedback.widget.FeedbackEditView
import com.zalnevan.feedback.widget.FeedbackLoadView
import com.dordenia.common.app.KiiBaseActivity
import app.network.ApiObserver
import app.core.permission.PermissionHelper
import app.core.ui.AppIntents
import app.core.ui.DimenUtils
import app.core.ui.ToastUtils
import app.feedback.api.FeedbackApi
import app.feedback.edit.StartUploadRunnable
import app.feedback.listener.FeedbackEditListener
import app.feedback.listener.LoadMoreListener
import app.feedback.model.Comment
import app.feedback.model.CommentListResponse
import app.feedback.model.ImageUploadTask
import app.feedback.permission.FeedbackPermissionListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeedbackMainActivity : KiiBaseActivity(), FeedbackEditListener, LoadMoreListener {

    /**
     * Accumulates every page fetched so far and is handed to the adapter as its items, so it is
     * cleared only when page 1 comes back with results.
     */
    private val comments = mutableListOf<Comment>()

    private var adapter: FeedbackContentAdapter? = null

    private var editView: FeedbackEditView? = null

    private var loadView: FeedbackLoadView? = null

    /**
     * Next page to request, starting at 1; it advances only after a non-empty response, so after
     * an empty or failed response the same page is requested again.
     */
    private var page = 1

    /**
     * Set while a request is in flight so repeated load-more or submit triggers don't start
     * overlapping requests; both observer callbacks clear it.
     */
    private var loading = false

    override fun getLayoutId(): Int {
        return R.layout.feedback_main_activity
    }

    override fun getStatusBarView(): View? {
        return findViewById(R.id.feedback_main_status_holder)
    }


    override fun initViews() {
        // ClickListener action codes: 0 closes this screen and 1 opens the user's own feedback
        // list.
        findViewById<ImageView>(R.id.feedback_main_title_back)?.setOnClickListener(ClickListener(0, this))
        findViewById<TextView>(R.id.feedback_main_mine_view)?.setOnClickListener(ClickListener(1, this))

        adapter = FeedbackContentAdapter(this)
        editView = FeedbackEditView(this).apply {
            editListener = this@FeedbackMainActivity
        }
        loadView = FeedbackLoadView(this).apply {
            loadMoreAction = this@FeedbackMainActivity
        }

        // The header is installed before the footer, and notifyItemInserted(0) reports it at the
        // first position.
        adapter?.apply {
            headerView = editView
            notifyItemInserted(0)
        }

        // The footer is reported at the last adapter position, itemCount - 1.
        adapter?.apply {
            footerView = loadView
            notifyItemInserted(itemCount - 1)
        }

        findViewById<RecyclerView>(R.id.feedback_main_recycler_view)?.apply {
            this.layoutManager = LinearLayoutManager(this@FeedbackMainActivity, RecyclerView.VERTICAL, false)
            this.itemAnimator = DefaultItemAnimator()
            this.addItemDecoration(SpaceItemDecoration(DimenUtils.dpToPx(8f).toInt(), DimenUtils.dpToPx(8f).toInt()))
            this.adapter = this@FeedbackMainActivity.adapter
        }
    }

    /**
     * Passing true means an empty first page ends without a toast; the permission request runs
     * alongside the fetch, and its listener is given this activity.
     */
    override fun onDelayedInit() {
        loadComments(true)

        if (!PermissionHelper.hasStoragePermissions(this)) {
            PermissionHelper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, FeedbackPermissionListener(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 12009 is the request code of the image picker
        if (requestCode == 12009 && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image is wrapped in an upload task and added to the edit view's selected
            // images, and the upload is posted to run later on the main thread rather than inside
            // this callback.
            editView?.apply {
                val task = ImageUploadTask().also {
                    it.imagePictureUri = data.data
                }

                selectedImages.add(task)

                post(StartUploadRunnable(this, task))
            }
        }
    }

    // Opens the system picker to choose an image
    override fun onPickPicture() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, 12009)
    }

    override fun onFeedbackSubmitted() {
        // Resetting to page 1 makes the next successful response replace the list rather than
        // append to it, so new feedback appears with the first page; if a request is already in
        // flight, loadComments returns without fetching.
        page = 1
        loadComments(false)
    }

    override fun onLoadMore() {
        loadComments(false)
    }


    /**
     * isInitialLoad only suppresses the "no more data" toast. Page 1 clears the list whatever
     * isInitialLoad says.
     */
    fun loadComments(isInitialLoad: Boolean) {
        if (loading) {
            return
        }

        loading = true
        // The footer keeps showing the loading text until onCommentsLoaded replaces it.
        loadView?.findViewById<TextView>(R.id.feedback_load_more_text_view)?.text = "正在加载..."

        // Only the page number is sent; because results are observed on the main thread, both
        // callbacks can touch fields and views directly.
        FeedbackApi.getApi().listComments(linkedMapOf("page" to page.toString()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiObserver<CommentListResponse>() {

                override fun onNext(t: CommentListResponse) {
                    loading = false
                    onCommentsLoaded(this@FeedbackMainActivity, t, isInitialLoad)
                }

                override fun onFailure(code: Int, msg: String?) {
                    loading = false
                    onCommentsLoaded(this@FeedbackMainActivity, null, isInitialLoad)
                }
            })

    }


    /**
     * Maps an action code to a click: 0 finishes target, and 1 opens FeedbackMineActivity through
     * AppIntents.startActivitySafely.
     */
    class ClickListener(
        private val action: Int,
        private val target: FeedbackMainActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    target.finish()
                }
                1 -> {
                    AppIntents.startActivitySafely(target, Intent(target, FeedbackMineActivity::class.java))
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {

        @JvmStatic
        fun onCommentsLoaded(activity: FeedbackMainActivity, response: CommentListResponse?, isInitialLoad: Boolean) {
            if (response != null) {
                if (response.comments != null && response.comments?.isNotEmpty() == true) {
                    if (activity.page == 1) {
                        activity.comments.clear()
                    }

                    activity.comments.addAll(response.comments!!)

                    activity.adapter?.apply {
                        this.items = activity.comments
                        this.notifyDataSetChanged()
                    }

                    activity.page++
                    activity.loadView?.showLoadMoreText()
                } else {

                    // The initial load ends quietly, with no toast, when there is nothing
                    // to show.
                    if (!isInitialLoad) {
                        ToastUtils.showToast("暂无更多数据")
                    }

                    activity.loadView?.apply {
                        findViewById<TextView>(R.id.feedback_load_more_text_view)?.text = "已经到底啦"
                    }
                }
            } else {
                ToastUtils.showToast("网络请求失败，请重试")
                activity.loadView?.showLoadMoreText()
            }
        }

        // Hides the image section of the edit view unless granted
        @JvmStatic
        fun hideImages(activity: FeedbackMainActivity, granted: Boolean) {
            if (!granted) {
                activity.editView?.apply {
                    findViewById<TextView>(R.id.feedback_edit_view_images_title)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.feedback_edit_view_images_container)?.visibility = View.GONE
                }
            }
        }

    }
}
