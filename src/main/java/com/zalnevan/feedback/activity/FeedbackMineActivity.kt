/*
 * Shows the current user's own feedback as a paged list with a load-more footer, switching between
 * a loading view, the list, an empty-data view and a no-network view. onDelayedInit shows the
 * loading view and fires the first fetch. Each page arrives on the main thread in
 * onCommentsLoaded, which merges the results into comments and advances page. It then picks which
 * view is visible from whether any comments are held and from connectivity. The retry button and
 * the footer both call loadComments again for the current page.
 */
package com.zalnevan.feedback.activity

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalnevan.feedback.R
import com.zalnevan.feedback.adapter.FeedbackContentAdapter
import com.zalnevan.feedback.helper.SpaceItemDecoration
import com.zalnevan.feedback.widget.FeedbackLoadView
import com.dordenia.common.app.KiiBaseActivity
import app.network.ApiObserver
import app.core.ui.DimenUtils
import app.core.ui.NetworkUtils
import app.core.ui.ToastUtils
import app.feedback.api.FeedbackApi
import app.feedback.listener.LoadMoreListener
import app.feedback.model.Comment
import app.feedback.model.CommentListResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.feedback_mine_activity.*

class FeedbackMineActivity : KiiBaseActivity(), LoadMoreListener {

    // Holds every page loaded so far and is handed to the adapter as its items; it is cleared only
    // when page 1 returns results.
    private val comments = mutableListOf<Comment>()

    private var adapter: FeedbackContentAdapter? = null

    private var loadView: FeedbackLoadView? = null

    // Next page to request, starting at 1; it advances only on a non-empty response, so after an
    // empty or failed response the same page is asked for again.
    private var page = 1

    // Set while a request is in flight; any reload, retry or load-more call made meanwhile is
    // dropped.
    private var loading = false

    override fun getLayoutId(): Int {
        return R.layout.feedback_mine_activity
    }

    override fun getStatusBarView(): View? {
        return findViewById(R.id.feedback_mine_status_holder)
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.feedback_mine_title_back)?.setOnClickListener(ClickListener(0, this))

        adapter = FeedbackContentAdapter(this)
        loadView = FeedbackLoadView(this).apply {
            loadMoreAction = this@FeedbackMineActivity
        }
        // No header is set on this screen, so the footer is reported at the last position,
        // itemCount - 1.
        adapter?.apply {
            footerView = loadView
            notifyItemInserted(itemCount - 1)
        }

        findViewById<RecyclerView>(R.id.feedback_mine_recycler_view)?.apply {
            this.layoutManager = LinearLayoutManager(this@FeedbackMineActivity, RecyclerView.VERTICAL, false)
            this.itemAnimator = DefaultItemAnimator()
            this.addItemDecoration(
                SpaceItemDecoration(
                    DimenUtils.dpToPx(8f).toInt(),
                    DimenUtils.dpToPx(8f).toInt()
                )
            )
            this.adapter = this@FeedbackMineActivity.adapter
        }

        // The retry button uses action 1, which reloads the current page without showing the
        // loading view again.
        findViewById<TextView>(R.id.feedback_empty_data_retry_button)?.setOnClickListener(ClickListener(1, this))
    }

    override fun onDelayedInit() {
        // Start state: only the loading view is visible, and the list and both placeholders stay
        // hidden until onCommentsLoaded decides.
        findViewById<View>(R.id.feedback_mine_view_loading)?.visibility = View.VISIBLE
        findViewById<ViewGroup>(R.id.feedback_mine_recycler_view)?.visibility = View.GONE
        feedback_mine_data_empty.visibility = View.GONE
        feedback_mine_no_network.visibility = View.GONE

        loadComments()
    }

    override fun onLoadMore() {
        loadComments()
    }

    fun loadComments() {
        if (loading) {
            return
        }

        loading = true
        loadView?.findViewById<TextView>(R.id.feedback_load_more_text_view)?.text = "正在加载..."

        // Requests the user's own comments for the current page; results are delivered on the main
        // thread, so the callbacks update views directly.
        FeedbackApi.getApi().listMyComments(linkedMapOf("page" to page.toString()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiObserver<CommentListResponse>() {

                override fun onNext(t: CommentListResponse) {
                    loading = false
                    onCommentsLoaded(this@FeedbackMineActivity, t)
                }

                override fun onFailure(code: Int, msg: String?) {
                    loading = false
                    onCommentsLoaded(this@FeedbackMineActivity, null)
                }
            })

    }

    // Maps an action code to a click: 0 finishes target, and 1 reloads through reload.
    class ClickListener(
        private val action: Int,
        private val target: FeedbackMineActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    target.finish()
                }
                1 -> {
                    reload(target)
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {

        @JvmStatic
        fun reload(activity: FeedbackMineActivity) {
            activity.loadComments()
        }

        @JvmStatic
        fun onCommentsLoaded(activity: FeedbackMineActivity, response: CommentListResponse?) {

            if (response != null) {
                if (response.comments != null && response.comments?.isNotEmpty() == true) {
                    activity.showList()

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
                    ToastUtils.showToast("暂无更多数据")

                    activity.loadView?.apply {
                        findViewById<TextView>(R.id.feedback_load_more_text_view)?.text = "已经到底啦"
                    }
                }
            } else {
                ToastUtils.showToast("网络请求失败，请重试")
                activity.loadView?.showLoadMoreText()
            }

            // For example, a failure on page 3 after 20 comments keeps the list shown. A failure
            // with nothing loaded shows the no-network view when NetworkUtils reports no
            // connection, and otherwise the empty-data view.
            if (activity.comments.isNotEmpty()) {
                activity.showList()
            } else {
                activity.findViewById<View>(R.id.feedback_mine_view_loading)?.visibility = View.GONE
                activity.findViewById<ViewGroup>(R.id.feedback_mine_recycler_view)?.visibility = View.GONE
                if (NetworkUtils.isNetworkConnected(activity)) {
                    activity.feedback_mine_data_empty.visibility = View.VISIBLE
                    activity.feedback_mine_no_network.visibility = View.GONE
                } else {
                    activity.feedback_mine_data_empty.visibility = View.GONE
                    activity.feedback_mine_no_network.visibility = View.VISIBLE
                }
            }
        }

    }

    // The state used whenever comments exist: it hides the loading view and both placeholders and
    // shows the recycler.
    fun showList() {
        findViewById<View>(R.id.feedback_mine_view_loading)?.visibility = View.GONE
        findViewById<ViewGroup>(R.id.feedback_mine_recycler_view)?.visibility = View.VISIBLE
        feedback_mine_data_empty.visibility = View.GONE
        feedback_mine_no_network.visibility = View.GONE
    }
}
