/*
 * Passes the received response headers, as the okhttp3 Response given at construction, to each
 * listener registered under traceIdL in OkHttpEventFactory through this task.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import okhttp3.Response

/**
 * 响应header接收结束
 */
class ResponseHeadersEndTask(val call: Call, val response: Response): BaseTask() {


    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        // A null list means nothing subscribed for this traceIdL.
        if (listeners != null) {
            for (item in listeners) {
                // Delivery follows list order.
                item.responseHeadersEnd(this)
            }
        }
    }

    override fun toString(): String {
        return "ResponseHeadersEndTask($traceIdL)"
    }

}
