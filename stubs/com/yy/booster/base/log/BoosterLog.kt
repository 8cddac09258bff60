// Stand-in for the host's com.yy.booster.base logging module, which is not served: it writes to android.util.Log.
package com.yy.booster.base.log

import android.util.Log

object BoosterLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
