/*
 * Carries events between components through one shared PublishSubject: post emits any non-null
 * event, register subscribes a handler for one event class under an owner key, and unregister
 * disposes all subscriptions stored for that owner. Handlers see only events posted after they
 * subscribe, and they run on the Android main thread. Subscriptions stay in the map until their
 * owner is unregistered.
 */
package app.event

import app.base.onErrorUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * RxJava2实现的EventBus
 */
object EventBus {


    // 事件总线
    // 注意：页面销毁后需要调用unregister(owner)释放订阅
    val busSubject = PublishSubject.create<Any>();


    // 记录订阅关系，必要时统一内存回收
    val subscriptions = ConcurrentHashMap<Any, MutableList<CompositeDisposable>>();


    fun post(event: Any?) {
        onErrorUnit {
            if (null != event) {
                busSubject.onNext(event);
            }
        }
    }


    fun unregister(owner: Any?) {
        onErrorUnit {
            if (null == owner) {
                return@onErrorUnit;
            }
            val disposables = subscriptions.remove(owner);
            if (null != disposables && disposables.size > 0) {
                for (disposable in disposables) {
                    disposable?.dispose();
                }
            }
        }
    }


    fun <T> register(owner: Any?, eventClass: Class<T>, action: Consumer<T>) {
        onErrorUnit {
            if (null == owner) {
                return@onErrorUnit;
            }
            // ofType also passes subclasses of eventClass, and every call adds its own
            // subscription, so registering one owner twice for the same class delivers each event
            // twice.
            val disposable = busSubject.ofType(eventClass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
            val disposableWrapper = CompositeDisposable(disposable);
            var disposables = subscriptions.get(owner);
            if (null == disposables) {
                disposables = ArrayList<CompositeDisposable>();
            }
            disposables.add(disposableWrapper);
            subscriptions.put(owner, disposables);
        }
    }
}
