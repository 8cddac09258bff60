/*
 * Reports a failed connection attempt, with address, proxy, optional protocol and the IOException,
 * to listeners registered for this trace id.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import okhttp3.Protocol
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

class ConnectFailedTask(val call: Call, val inetSocketAddress: InetSocketAddress, val proxy: Proxy,
                        val protocol: Protocol?, val ioe: IOException) : BaseTask() {
    override fun run() {

        // The listener entry is kept, unlike in the call end and call failure tasks.
        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.connectFailed(this)
        }
    }

    override fun toString(): String {
        return "ConnectFailedTask($traceIdL,$inetSocketAddress, $ioe)"
    }
}
