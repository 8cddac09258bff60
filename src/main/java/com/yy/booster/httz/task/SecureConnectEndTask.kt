/*
 * Reports the end of the secure-connect step, with its possibly null okhttp3 Handshake, to each
 * listener registered under traceIdL in OkHttpEventFactory.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import okhttp3.Handshake

/**
 * SecureConnect结束
 */
class SecureConnectEndTask(val call: Call, val handshake: Handshake?): BaseTask(){

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                // Because handshake may be null, listeners must check it before use.
                item.secureConnectEnd(this)
            }
        }
    }

    override fun toString(): String {
        // Unlike the other tasks here, the label adds traceIdS and the request host.
        return "SecureConnectEndTask($traceIdL $traceIdS ${call.request()?.url()?.host()})"
    }

}
