/*
 * Carries a YYp request's byte count, plus page, network and local IP context, to each listener
 * under traceIdL in YYpEventFactory. Callers fill in the context through the chaining setters
 * before the task runs, since listeners read it during run. Unlike YYpFailedTask, run leaves the
 * listener entry in the map.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory

class YYpRequestTask(private val min: Int, private val max: Int, val byteCount: Long): BaseTask() {

    var currentPage: String = "unknown"
        private set

    var currentNet: String = "unknown"
        private set

    val localIps = ArrayList<String>()

    public override fun run() {
        val listeners = YYpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                item.onRequest(this)
            }
        }
    }

    fun setCurrentPage(currentPage: String): YYpRequestTask{
        this.currentPage = currentPage
        return this
    }

    fun setCurrentNet(currentNet: String): YYpRequestTask {
        this.currentNet = currentNet
        return this
    }

    /**
     * Appends rather than replaces, so repeated calls add up IPs, duplicates included, while null
     * leaves the list unchanged.
     */
    fun setLocalIps(localIps: List<String>?): YYpRequestTask {
        if(localIps != null){
            this.localIps.addAll(localIps)
        }
        return this
    }

    /**
     * min and max are private and show up only in this text.
     */
    override fun toString(): String {
        return "YYpRequestTask($traceIdL min=$min, max=$max, byteCount=$byteCount, currentPage='$currentPage'," +
                " currentNet='$currentNet', localIps=$localIps)"
    }

}
