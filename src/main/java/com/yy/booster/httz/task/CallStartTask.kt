/*
 * Carries call-start context (page, network, local IPs) to listeners registered for this trace id;
 * setters return the same task for chaining, and the listener entry is left in place.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.Call

class CallStartTask(val call: Call) : BaseTask() {

    /**
     * Stays "unknown" unless setCurrentPage is called before the task runs.
     */
    var currentPage: String = "unknown"
        private set
    var currentNet: String = "unknown"
        private set
    val localIps: ArrayList<String> = arrayListOf()

    override fun run() {

        OkHttpEventFactory.eventHandleListenerMap[traceIdL]?.forEach {
            it.callStart(this)
        }
    }

    fun setCurrentPage(currentPage: String): CallStartTask {
        this.currentPage = currentPage
        return this
    }

    fun setCurrentNet(currentNet: String): CallStartTask {
        this.currentNet = currentNet
        return this
    }

    /**
     * A null list is ignored; a non-null list is appended, so repeated calls accumulate addresses.
     */
    fun setLocalIps(localIps: List<String>?): CallStartTask {
        if (localIps != null) {
            this.localIps.addAll(localIps)
        }
        return this
    }

    override fun toString(): String {
        return "CallStartTask($traceIdL call=$call, currentPage='$currentPage'," +
                " currentNet='$currentNet', localIps=$localIps)"
    }
}
