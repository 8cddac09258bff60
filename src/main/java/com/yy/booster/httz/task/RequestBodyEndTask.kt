/*
 * Passes the count of request body bytes to listeners registered for this trace id.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

class RequestBodyEndTask(val call: Call, val byteCount: Long) : BaseTask() {
    override fun run() {

        // No entry for the id means no callbacks.
        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.requestBodyEnd(this)
        }
    }

    override fun toString(): String {
        return "RequestBodyEndTask($traceIdL)"
    }
}
