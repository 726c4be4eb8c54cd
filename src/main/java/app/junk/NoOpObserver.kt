/*
 * RxJava Observer base that ignores subscription and items, so subclasses only supply onError and
 * onComplete.
 */
package app.junk

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class NoOpObserver<T : Any> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: T) {}
}
