/*
 * Turns one yyp request's lifecycle into a report. onRequest stores the request task, and later
 * onResponse or onFailed reads it to build a string map and enqueue a ReportTask on YocksMonitor.
 * The stored request task is the only state shared between these calls, so onRequest must come
 * first; otherwise durations and page data come from the initial placeholder task. Each outcome is
 * gated by ReportStrategyControl.canReport, which gets true for success and false for failure.
 */
package com.yy.booster.httz.interfaces

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.strategy.ReportStrategyControl
import com.yy.booster.httz.task.ReportTask
import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask

/**
 * 一次yyp网络请求的整体生命周期
 */
class YYpEventHandleListenerImpl constructor(val min: Int, val max:Int, val traceIds : String) :
    IYYpEventHandleListener {

    /**
     * Placeholder until onRequest replaces it; a second onRequest overwrites the first.
     */
    private var requestTask: YYpRequestTask = YYpRequestTask(0, 0, 0L)

    override fun onRequest(requestTask: YYpRequestTask) {
        this.requestTask = requestTask
    }

    override fun onResponse(responseTask: YYpResponseTask) {
        if (ReportStrategyControl.canReport(true, ReportEvent.yyp)) {
            val map = HashMap<String, String>()
            map[REQUEST_SIZE] = requestTask.byteCount.toString()
            // Both durations hold the same gap. For example, a request at 1000 and a response at
            // 1250 give "250".
            map[TOTAL_DUR] = (responseTask.eventTime - requestTask.eventTime).toString()
            map[RESPONSE_DUR] = (responseTask.eventTime - requestTask.eventTime).toString()
            // The success path always reports "200"; a real code is only taken on the failure
            // path.
            map[STATUS_CODE] = "200"
            map[TRACE_ID] = traceIds
            map[RESPONSE_SIZE] = responseTask.byteCount.toString()
            // Encodes max and min as the URL. For example, max 3100 and min 5 give "3100|5".
            map[URL] = "$max|$min"
            map[PROTYPE] = ReportEvent.yyp.name
            map[PROMED] = "srvtype"
            map[SDK_VER] = "1.0.5.6-202012021557"
            map[CUR_PAGE] = requestTask.currentPage
            map[NET_TYPE] = requestTask.currentNet
            map[IP_OUT] = requestTask.localIps.toString()
            // Falls back to an empty channel id when no reporter is set.
            map[CHANNELID] = YocksMonitor.iYocksReport?.getChannelId() ?:""
            map[BUSINESS] = YocksMonitor.business
            YocksMonitor.enqueue(ReportTask(responseTask.traceIdL, ReportEvent.yyp, map))
        }
    }

    override fun onFailed(failedTask: YYpFailedTask) {
        if (ReportStrategyControl.canReport(false, ReportEvent.yyp)) {
            val map = HashMap<String, String>()
            map[REQUEST_SIZE] = requestTask.byteCount.toString()
            map[TOTAL_DUR] = (failedTask.eventTime - requestTask.eventTime).toString()
            map[RESPONSE_DUR] = (failedTask.eventTime - requestTask.eventTime).toString()
            // The failure map takes the failed task's code and has no RESPONSE_SIZE entry.
            map[STATUS_CODE] = failedTask.code.toString()
            map[TRACE_ID] = traceIds
            map[URL] = "$max|$min"
            map[PROTYPE] = ReportEvent.yyp.name
            map[PROMED] = "srvtype"
            map[SDK_VER] = "1.0.5.6-202012021557"
            map[CUR_PAGE] = requestTask.currentPage
            map[NET_TYPE] = requestTask.currentNet
            map[IP_OUT] = requestTask.localIps.toString()
            map[CHANNELID] = YocksMonitor.iYocksReport?.getChannelId() ?:""
            map[BUSINESS] = YocksMonitor.business
            YocksMonitor.enqueue(ReportTask(failedTask.traceIdL, ReportEvent.yyp, map))
        }
    }
}
