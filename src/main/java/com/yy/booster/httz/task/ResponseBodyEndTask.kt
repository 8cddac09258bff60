/*
 * Delivers the response-body-end event, with the byte count given at construction, to each
 * listener registered under traceIdL in OkHttpEventFactory.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * 响应body接收结束
 */
class ResponseBodyEndTask(val call: Call, val byteCount: Long): BaseTask() {

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                item.responseBodyEnd(this)
            }
        }
    }

    /**
     * Only traceIdL is shown here, and byteCount and call are left out of the text.
     */
    override fun toString(): String {
        return "ResponseBodyEndTask($traceIdL)"
    }

}
