package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * 请求header发送结束
 */
class RequestHeadersEndTask(val call: Call): BaseTask() {


    public override fun run() {
        // With no list registered under traceIdL the header-end event is skipped without error.
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                // Listeners run in list order on the thread running this task.
                item.requestHeadersEnd(this)
            }
        }
    }

    override fun toString(): String {
        return "RequestHeadersEndTask($traceIdL)"
    }

}
