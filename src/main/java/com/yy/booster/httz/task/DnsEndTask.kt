/*
 * Delivers the resolved addresses for a domain to listeners registered for this trace id.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import java.net.InetAddress

class DnsEndTask(val call: Call, val domainName: String, val inetAddressList: List<InetAddress>) : BaseTask() {
    override fun run() {

        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.dnsEnd(this)
        }
    }

    override fun toString(): String {
        // Only this task's text includes traceIdS besides traceIdL.
        return "DnsEndTask($traceIdL $traceIdS $domainName)"
    }
}
