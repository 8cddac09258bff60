/*
 * Sends a report event with a trace ID and extra string fields, and supplies the current page,
 * network type, local IPs and channel.
 */
package com.yy.booster.httz.interfaces

interface IYocksReport {
    // 上报的日志
    fun report(traceIdL: Long, event: ReportEvent, extendsInfo: Map<String, String>)

    // 当前页面
    fun getCurrentPage(): String
    // 当前网络类型
    fun getCurrentNetType(): String
    // 当前本地IP
    fun getCurrentLocalIP(): List<String>
    // 渠道号
    fun getChannelId(): String
}
