/*
 * Notifies each listener stored under traceIdL in OkHttpEventFactory that request headers started
 * sending, passing this task and its call.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * 请求header开始发送
 */
class RequestHeadersStartTask(val call: Call): BaseTask() {


    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        // Null means no listeners exist for this traceIdL, so the event is dropped.
        if (listeners != null) {
            for (item in listeners) {
                item.requestHeadersStart(this)
            }
        }
    }

    override fun toString(): String {
        return "RequestHeadersStartTask($traceIdL)"
    }

}
