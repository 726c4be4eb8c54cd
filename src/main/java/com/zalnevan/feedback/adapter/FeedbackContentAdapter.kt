/*
 * Shows a list of Comment objects in a RecyclerView, with an optional caller-supplied header view
 * at position 0 and an optional footer view at the last position. getItemCount and getItemViewType
 * work out the layout from items plus whichever of headerView and footerView is non-null.
 * onCreateViewHolder wraps the header and footer views directly and inflates a list item for
 * content rows. onBindViewHolder maps the adapter position back to an index in items and fills in
 * the text, time, image slots and optional reply block.
 */
package com.zalnevan.feedback.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalnevan.feedback.R

import app.feedback.model.Comment

import app.base.AppGlobals

import app.image.ImageLoader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class FeedbackContentAdapter(
    private val mContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_CONTENT = 0
        private const val ITEM_HEADER = 1
        private const val ITEM_FOOTER = 2
    }

    /**
     * Assigning a new list here does not refresh the RecyclerView by itself; a null list counts as
     * zero rows.
     */
    var items: List<Comment>? = null

    /**
     * Setting or clearing headerView or footerView changes itemCount and shifts every content
     * position by one.
     */
    var headerView: View? = null

    var footerView: View? = null

    override fun getItemCount(): Int {
        var count = items?.size ?: 0
        if (headerView != null) {
            count++
        }
        if (footerView != null) {
            count++
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0 && headerView != null) {
            return ITEM_HEADER
        }
        // The header check runs first, so with both views set and no items the count is 2:
        // position 0 is the header and position 1 is the footer.
        if (position == itemCount - 1 && footerView != null) {
            return ITEM_FOOTER
        }
        return ITEM_CONTENT
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FeedbackContentViewHolder
        val comment: Comment? = if (headerView != null && position == 0) {
            null
        } else {
            // With a header, content starts at position 1. Example: a header, a footer and 3 items
            // give 5 rows, so positions 1 to 3 map to index 0 to 2. The footer at position 4 maps
            // to index 3, fails the range check, and returns early without binding anything.
            val index = if (position <= 0) {
                0
            } else if (headerView != null) {
                position - 1
            } else {
                position
            }
            if (index < 0 || index >= (items?.size ?: 0)) {
                null
            } else {
                items?.get(index)
            }
        }
        if (comment == null) {
            return
        }
        viewHolder.commentContentView?.text = comment.content
        // createdTime is read as seconds. If formatting throws, the time text is set to null
        // instead of breaking the bind.
        viewHolder.commentTimeView?.text = try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // createdTime is in seconds, so 1 becomes 1000 ms.
            format.format(Date(TimeUnit.SECONDS.toMillis(comment.createdTime)))
        } catch (t: Throwable) {
            if (AppGlobals.debugEnabled) {
                t.printStackTrace()
            }
            null
        }
        val images = comment.images
        if (images.isNullOrEmpty()) {
            viewHolder.imageContainerView?.visibility = View.GONE
        } else {
            viewHolder.imageContainerView?.visibility = View.VISIBLE
            // Only as many images as the row has slots are shown, and any extra images are
            // ignored. Example: 2 images in 4 slots leave slots 2 and 3 INVISIBLE, so the row
            // keeps its layout space.
            for (i in viewHolder.imageViews.indices) {
                val imageData = images.getOrNull(i)
                if (imageData == null) {
                    viewHolder.imageViews[i].visibility = View.INVISIBLE
                } else {
                    viewHolder.imageViews[i].visibility = View.VISIBLE
                    ImageLoader.load(
                        viewHolder.imageViews[i],
                        imageData.imageUrl,
                        null, R.mipmap.feedback_picture_error
                    )
                }
            }
        }
        val replyContent = comment.replyContent
        if (replyContent == null) {
            // Each branch sets visibility explicitly because recycled holders may still show the
            // reply block from a previous comment.
            viewHolder.replyContainerView?.visibility = View.GONE
        } else {
            viewHolder.replyContainerView?.visibility = View.VISIBLE
            viewHolder.replyNameView?.text = replyContent.replier
            viewHolder.replyTimeView?.text = try {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                format.format(Date(TimeUnit.SECONDS.toMillis(replyContent.createdTime)))
            } catch (t: Throwable) {
                if (AppGlobals.debugEnabled) {
                    t.printStackTrace()
                }
                null
            }
            viewHolder.replyContentView?.text = replyContent.content
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_HEADER -> {
                // The header and footer views are reused as they are. The non-null assertion
                // depends on getItemViewType returning these types only while the matching view is
                // set.
                FeedbackContentViewHolder(headerView!!)
            }
            ITEM_FOOTER -> {
                FeedbackContentViewHolder(footerView!!)
            }
            else -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.feedback_content_list_item, parent, false)
                FeedbackContentViewHolder(view)
            }
        }
    }

    /**
     * Looks up every row widget once when the holder is created. In the header and footer views
     * these ids may be missing, so the fields may be null, and the bind code reaches them through
     * safe calls.
     */
    class FeedbackContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val commentContentView = view.findViewById<TextView>(R.id.feedback_list_item_comment_content)
        val imageContainerView = view.findViewById<View>(R.id.feedback_list_item_image_container)
        val imageViews = mutableListOf<ImageView>()

        val commentTimeView = view.findViewById<TextView>(R.id.feedback_list_item_comment_time)

        val replyContainerView = view.findViewById<View>(R.id.feedback_list_item_reply_container)
        val replyNameView = view.findViewById<TextView>(R.id.feedback_list_item_reply_name)
        val replyTimeView = view.findViewById<TextView>(R.id.feedback_list_item_reply_time)
        val replyContentView = view.findViewById<TextView>(R.id.feedback_list_item_reply_content)

        /**
         * Slots are added in id order 1 to 4 and missing ids are skipped, so imageViews can hold
         * fewer than four views. Its index i then shows image i.
         */
        init {
            view.findViewById<ImageView?>(R.id.feedback_list_item_image_view1)?.let {
                imageViews.add(it)
            }
            view.findViewById<ImageView?>(R.id.feedback_list_item_image_view2)?.let {
                imageViews.add(it)
            }
            view.findViewById<ImageView?>(R.id.feedback_list_item_image_view3)?.let {
                imageViews.add(it)
            }
            view.findViewById<ImageView?>(R.id.feedback_list_item_image_view4)?.let {
                imageViews.add(it)
            }
        }

    }

}
