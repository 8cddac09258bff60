/*
 * Tells listeners under this trace id that a connection to the given address and proxy is
 * starting.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import java.net.InetSocketAddress
import java.net.Proxy

class ConnectStartTask(val call: Call, val inetSocketAddress: InetSocketAddress, val proxy: Proxy)
    : BaseTask() {
    override fun run() {
        // With no entry for the id, nothing runs.
        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.connectStart(this)
        }
    }

    override fun toString(): String {
        return "ConnectStartTask($traceIdL)"
    }
}
