// Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat), which no registry serves. Only the
// member the app calls; it records nothing and sends nothing anywhere.
package com.baidu.mobstat

import android.content.Context

object StatService {
    @JvmStatic
    fun setOaid(context: Context?, oaid: String?) {
    }
}
