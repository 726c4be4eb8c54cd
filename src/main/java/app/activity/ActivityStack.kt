/*
 * Keeps a process-wide stack of activities so code can finish a given activity, the oldest one of
 * a class, or all of them. addActivity pushes, while removeActivity and finishActivity drop
 * entries. Null arguments are ignored, and each method other than finishAll wraps its work in
 * onErrorUnit.
 */
package app.activity

import app.base.onErrorUnit
import com.dordenia.common.app.KiiBaseActivity
import java.util.Stack

object ActivityStack {
    val activities = Stack<KiiBaseActivity>();

    fun addActivity(activity: KiiBaseActivity?) {
        onErrorUnit {
            if (null != activity) {
                activities.add(activity);
            }
        }
    }

    fun removeActivity(activity: KiiBaseActivity?) {
        onErrorUnit {
            if (null != activity) {
                activities.remove(activity);
            }
        }
    }

    fun finishActivity(activity: KiiBaseActivity?) {
        onErrorUnit {
            if (null != activity) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    fun finishActivityByClass(activityCls: Class<out KiiBaseActivity>?) {
        onErrorUnit {
            if (null == activityCls) {
                return@onErrorUnit;
            }

            if (activities.isEmpty()) {
                return@onErrorUnit
            }

            for (i in 0 until activities.size) {
                val activity: KiiBaseActivity? = activities[i]
                // Compares exact runtime classes, so subclasses do not match, and stops after the
                // first hit.
                if (activity != null && activity.javaClass == activityCls) {
                    finishActivity(activity)
                    break
                }
            }
        }
    }

    fun finishAll() {
        while (!activities.empty()) {
            // finishActivity removes the top entry on each pass, so activities finish newest first
            // until the stack is empty.
            val activity: KiiBaseActivity? = if (activities.isEmpty()) null else activities.lastElement()
            finishActivity(activity)
        }
    }
}
