/*
 * Tells each listener registered under traceIdL in OkHttpEventFactory that the response body began
 * arriving, passing this task with its call.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * 响应body开始接收
 */
class ResponseBodyStartTask(val call: Call): BaseTask() {

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        // With no entry for traceIdL the loop is skipped, and nothing here removes the entry.
        if (listeners != null) {
            for (item in listeners) {
                // Each listener gets the same task instance.
                item.responseBodyStart(this)
            }
        }
    }

    override fun toString(): String {
        return "ResponseBodyStartTask($traceIdL)"
    }

}
