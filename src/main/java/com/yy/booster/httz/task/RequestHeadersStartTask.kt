package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import com.yy.booster.httz.interfaces.IHttpEventHandleListener
import okhttp3.Call

/**
 * 请求header开始发送
 */
class RequestHeadersStartTask(val call: Call): BaseTask(), Runnable {


    public override fun run() {
        // Dispatch keys on traceIdL, so the task must carry the trace id of its call before it
        // runs.
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL] as List<IHttpEventHandleListener?>?
        if (listeners != null) {
            for (item in listeners) {
                // A null entry throws and the remaining listeners never see requestHeadersStart.
                item!!.requestHeadersStart(this)
            }
        }
    }

    override fun toString(): String {
        return "RequestHeadersStartTask($traceIdL)"
    }

}
