/*
 * Tells every listener registered for this trace id that the call ended.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

class CallEndTask(val call: Call) : BaseTask() {
    override fun run() {

        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.callEnd(this)
        }

        // Runs after the loop so listeners are notified before their entry is dropped and the
        // trace ends.
        OkHttpEventFactory.eventHandleListenerMap.remove(traceIdL)
    }

    override fun toString(): String {
        return "CallEndTask($traceIdL, $eventTime)"
    }
}
