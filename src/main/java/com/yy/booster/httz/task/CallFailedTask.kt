/*
 * Tells every listener registered for this trace id that the call failed with the given
 * IOException.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import java.io.IOException

class CallFailedTask(val call: Call, val ioe: IOException) : BaseTask() {
    override fun run() {

        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.callFailed(this)
        }

        // Failure ends the trace too, so the listener entry is removed after notifying.
        OkHttpEventFactory.eventHandleListenerMap.remove(traceIdL)
    }

    override fun toString(): String {
        return "CallFailedTask($traceIdL,$eventTime,$ioe)"
    }
}
