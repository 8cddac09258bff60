/*
 * Passes a finished connection's address, proxy and negotiated protocol to listeners registered
 * for this trace id.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import okhttp3.Protocol
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * protocol is nullable, so listeners must handle a connection reported without one.
 */
class ConnectEndTask(val call: Call, val inetSocketAddress: InetSocketAddress,
                     val proxy: Proxy, val protocol: Protocol?) : BaseTask() {
    override fun run() {

        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.connectEnd(this)
        }
    }

    override fun toString(): String {
        return "ConnectEndTask($traceIdL)"
    }
}
