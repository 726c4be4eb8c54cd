/*
 * Writes a voice row's check box state into the adapter's item, then notifies the adapter's item
 * listener.
 */
package app.cache.wechat.listener

import com.zalnevan.clean.master.common.widget.CheckSelectView
import com.zalnevan.clean.master.home.second.wechat.adapter.VoiceListAdapter

class VoiceCheckListener(val adapter:VoiceListAdapter,val position: Int):CheckSelectView.OnCheckChangedListener {
    override fun onCheckChanged(checkState: Int) {
        // State 1 selects the item and every other value clears it; a missing item is skipped but
        // the listener still fires.
        adapter.getItem(position)?.selected = checkState == 1
        adapter.itemCheckListener?.onItemCheck(position)
    }
}
