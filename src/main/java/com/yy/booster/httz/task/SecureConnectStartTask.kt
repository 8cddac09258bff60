/*
 * Signals to each listener registered under traceIdL in OkHttpEventFactory that the secure-connect
 * step began, passing this task and its call.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

/**
 * SecureConnect启动，会尝试建立tls等握手
 */
class SecureConnectStartTask(val call: Call): BaseTask() {

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        // Null means there are no subscribers, so nothing is sent.
        if (listeners != null) {
            for (item in listeners) {
                item.secureConnectStart(this)
            }
        }
    }

    override fun toString(): String {
        return "SecureConnectStartTask($traceIdL)"
    }

}
