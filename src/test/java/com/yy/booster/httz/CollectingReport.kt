/*
 * Stands in for the host reporter in tests. It queues each report so a test thread can wait for
 * reports that arrive from another thread.
 */
package com.yy.booster.httz

import com.yy.booster.httz.interfaces.IYocksReport
import com.yy.booster.httz.interfaces.ReportEvent
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host app's reporter in tests: it keeps every report that reaches it.
 */
class CollectingReport : IYocksReport {
    val reports = LinkedBlockingQueue<Pair<ReportEvent, Map<String, String>>>()

    override fun report(traceIdL: Long, event: ReportEvent, extendsInfo: Map<String, String>) {
        reports.add(event to extendsInfo)
    }

    override fun getCurrentPage() = "MainActivity"
    override fun getCurrentNetType() = "wifi"
    override fun getCurrentLocalIP() = listOf("127.0.0.2")
    override fun getChannelId() = "official"

    /**
     * Waits up to five seconds for the oldest report. It throws AssertionError if none came, so a
     * missing report fails the test instead of hanging it.
     */
    fun next(): Pair<ReportEvent, Map<String, String>> =
        reports.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no report came")
}
