package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import com.yy.booster.httz.interfaces.IHttpEventHandleListener
import okhttp3.Call

/**
 * 响应header开始接收
 */
class ResponseHeadersStartTask(val call: Call): BaseTask(), Runnable {

    public override fun run() {
        // Nothing is sent when no listener list exists for this traceIdL.
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL] as List<IHttpEventHandleListener?>?
        if (listeners != null) {
            for (item in listeners) {
                // A null list entry throws here, ending delivery for the rest of the list.
                item!!.responseHeadersStart(this)
            }
        }
    }

    override fun toString(): String {
        return "ResponseHeadersStartTask($traceIdL)"
    }

}
