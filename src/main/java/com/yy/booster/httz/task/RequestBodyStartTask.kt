/*
 * Notifies each listener registered in OkHttpEventFactory under traceIdL that the call's request
 * body started, passing this task.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * 请求开始发送body
 * 说明：通常只会在post且有body参数的情况下触发
 */
class RequestBodyStartTask(val call: Call): BaseTask() {

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        // No map entry for traceIdL means nothing is delivered, and the entry is left in place.
        if (listeners != null) {
            for (item in listeners) {
                item.requestBodyStart(this)
            }
        }
    }

    override fun toString(): String {
        return "RequestBodyStartTask($traceIdL)"
    }

}
