/*
 * Tells listeners for this trace id that resolving the domain has begun.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

class DnsStartTask(val call: Call, val domainName: String) : BaseTask() {
    override fun run() {

        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.dnsStart(this)
        }
    }

    override fun toString(): String {
        // domainName is left out of the text; DnsEndTask prints it.
        return "DnsStartTask($traceIdL)"
    }
}
