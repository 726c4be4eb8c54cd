/*
 * Base Rx observer for API calls that sends every error to onFailure(code, message) and serves as
 * a Cancelable. onSubscribe stores the Disposable before calling onStart, so isCanceled stays
 * false until subscription.
 */
package app.network

import app.base.AppGlobals
import g.h.a.d.error.ApiException
import g.h.a.d.error.UnknownException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ApiObserver<T> : Observer<T>, Cancelable {


    var disposable: Disposable? = null;


    override fun isCanceled(): Boolean {
        return disposable?.isDisposed ?: false;
    }


    override final fun onError(e: Throwable) {
        // 转换为API异常后，统一回调
        val apiError: ApiException = if (e is ApiException) {
            e;
        } else {
            // Non-API throwables keep only their message, and the original trace is printed only
            // in debug mode.
            UnknownException(e.message);
        }
        if (AppGlobals.debugEnabled) {
            e.printStackTrace();
        }
        onFailure(apiError.code, apiError.message);
    }


    override fun onSubscribe(d: Disposable) {
        this.disposable = d;
        onStart();
    }


    override fun onComplete() {
    }


    open fun onStart() {
    }


    abstract fun onFailure(code: Int, message: String?);
}
