/*
 * Closes WeChatVoiceActivity through ActivityStack when the back view is tapped, with clicks
 * debounced by the base listener.
 */
package com.zalnevan.clean.master.home.second.wechat

import android.view.View
import app.activity.ActivityStack
import view.click.DebouncedClickListener

class WeChatVoiceBackListener : DebouncedClickListener() {

    override fun onSafeClick(view: View?) {
        ActivityStack.finishActivityByClass(WeChatVoiceActivity::class.java)
    }

}
