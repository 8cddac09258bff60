/*
 * Hands the acquired connection to listeners registered for this trace id when the task runs.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call
import okhttp3.Connection

class ConnectionAcquiredTask(val call: Call, val connection: Connection) : BaseTask() {
    override fun run() {

        // A trace id with no entry is skipped silently.
        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.connectionAcquired(this)
        }
    }

    override fun toString(): String {
        return "ConnectionAcquiredTask($traceIdL)"
    }
}
