/*
 * Shows short toasts through the application context and uses reflection to wrap each toast's
 * internal handler, so exceptions thrown while that handler processes messages are caught instead
 * of propagating. It also opens a dismissible LoadingToast over a FragmentActivity.
 */
package app.core.ui

import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import app.base.AppGlobals
import app.resource.AppResources
import com.dordenia.common.widget.LoadingToast
import java.lang.reflect.Field

object ToastUtils {

    private var tnField: Field? = null
    private var handlerField: Field? = null

    /**
     * Looks up the private Toast field mTN and the mHandler field of its type once; if either
     * lookup fails, the field stays null and hooking does nothing.
     */
    init {
        try {
            tnField = Toast::class.java.getDeclaredField("mTN")
            tnField?.isAccessible = true
            handlerField = tnField?.type?.getDeclaredField("mHandler")
            handlerField?.isAccessible = true
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

    fun hookToastHandler(toast: Toast) {
        try {
            val tn = tnField?.get(toast)
            // The original handler is kept inside the wrapper so the toast's own message handling
            // still runs.
            val handler = handlerField?.get(tn) as Handler?
            handlerField?.set(tn, ToastHandler(handler))
        } catch (e: Throwable) {
            if (AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

    fun showToast(text: String?, context: Context? = null) {
        if(text != null) {
            try {
                val appContext = context?.applicationContext ?: AppGlobals.application.applicationContext
                val toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT)
                hookToastHandler(toast)
                toast.show()
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun showToastRes(msgRes: Int, context: Context? = null) {
        try {
            val appContext = context?.applicationContext ?: AppGlobals.application.applicationContext
            val toast = Toast.makeText(appContext, AppResources.getStringOrNull(msgRes)
                    , Toast.LENGTH_SHORT)
            hookToastHandler(toast)
            toast.show()
        } catch (e: Throwable) {
            if(AppGlobals.debugEnabled) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Touching outside dismisses it, and the caller keeps the returned instance to close it;
     * unlike the other methods, no error is caught here.
     */
    fun showLoadingToast(activity: FragmentActivity, message: String?): LoadingToast {
        val toast = LoadingToast()
        toast.message = message
        toast.canceledOnTouchOutside = true
        toast.show(activity.supportFragmentManager, "loading_toast")
        return toast
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper; if that thread has
     * none it throws, and hookToastHandler's catch leaves the toast unwrapped.
     */
    class ToastHandler(target: Handler?): Handler() {
        private val target: Handler? = target

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Throwable) {
                if(AppGlobals.debugEnabled) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Reached through super.dispatchMessage for messages that have no callback, and forwards
         * them to the original handler.
         */
        override fun handleMessage(msg: Message) {
            target?.handleMessage(msg)
        }
    }
}
