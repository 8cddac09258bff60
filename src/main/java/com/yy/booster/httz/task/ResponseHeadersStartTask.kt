/*
 * Notifies each listener registered under traceIdL in OkHttpEventFactory that response headers
 * began arriving, passing this task.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * 响应header开始接收
 */
class ResponseHeadersStartTask(val call: Call): BaseTask() {

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                item.responseHeadersStart(this)
            }
        }
    }

    /**
     * The text carries only traceIdL, so it can be matched against the other tasks labelled by it.
     */
    override fun toString(): String {
        return "ResponseHeadersStartTask($traceIdL)"
    }

}
