/*
 * Checks yyp calls end to end under a strategy that allows yyp and reports every success. Each
 * create followed by onRequest and then onResponse or onFailed should yield one report in
 * CollectingReport. A registered fetcher should receive each callback in order, and turning
 * reports off should hand back the shared empty listener.
 */
package com.yy.booster.httz.factory

import com.yy.booster.httz.CollectingReport
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.IYYpEventFetcher
import com.yy.booster.httz.interfaces.IYYpEventHandleListener
import com.yy.booster.httz.interfaces.ReportEvent
import com.yy.booster.httz.interfaces.YYpEventListener
import com.yy.booster.httz.strategy.ReportStrategy
import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YYpEventFactoryTest {

    private val report = CollectingReport()

    @Before
    fun setUp() {
        YocksMonitor.iYocksReport = report
        // needyyp(true) is needed because canReport rejects yyp events without it.
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(true).needyyp(true).reportOnSuccessRate(1f).build()
    }

    @Test
    fun yypCallsAreReported() {
        YYpEventFactory.getInstance().create(2, 3, "tid-1").apply {
            onRequest(2, 3, 10L)
            onResponse(2, 3, 20L)
        }
        // For min 2 and max 3 the url is reported as "3|2". requessize and responsesize come from
        // the byte counts passed to onRequest and onResponse.
        val (event, map) = report.next()
        assertEquals(ReportEvent.yyp, event)
        assertEquals("3|2", map["url"])
        assertEquals("200", map["statuscode"])
        assertEquals("10", map["requessize"])
        assertEquals("20", map["responsesize"])
        assertEquals("tid-1", map["traceid"])
        assertEquals("wifi", map["nettype"])

        YYpEventFactory.getInstance().create(2, 3, "tid-2").apply {
            onRequest(2, 3, 10L)
            onFailed(2, 3, -5, "timeout")
        }
        // A failure reports the code given to onFailed as its statuscode.
        assertEquals("-5", report.next().second["statuscode"])
    }

    @Test
    fun registeredFetcherGetsEachEvent() {
        val events = LinkedBlockingQueue<String>()
        YYpEventFactory.registerEventListener(object : IYYpEventFetcher {
            override fun fetch(min: Int, max: Int, traceIds: String) = object : IYYpEventHandleListener {
                override fun onRequest(requestTask: YYpRequestTask) { events.add("request ${requestTask.byteCount}") }
                override fun onResponse(responseTask: YYpResponseTask) { events.add("response ${responseTask.byteCount}") }
                override fun onFailed(failedTask: YYpFailedTask) { events.add("failed ${failedTask.code} ${failedTask.msg}") }
            }
        })
        YYpEventFactory.getInstance().create(1, 1, "a").apply { onRequest(1, 1, 4L); onResponse(1, 1, 8L) }
        YYpEventFactory.getInstance().create(1, 1, "b").apply { onRequest(1, 1, 4L); onFailed(1, 1, 7, "lost") }

        // Each of the four expected events is awaited for up to five seconds. A missing one
        // becomes null and fails the comparison.
        val seen = List(4) { events.poll(5, TimeUnit.SECONDS) }
        assertEquals(listOf("request 4", "response 8", "request 4", "failed 7 lost"), seen)
    }

    @Test
    fun nothingIsWatchedWhenReportsAreOff() {
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(false).build()
        // assertSame checks identity, so create must return the EMPTY instance itself rather than
        // a new listener.
        assertSame(YYpEventListener.EMPTY, YYpEventFactory.getInstance().create(1, 1, "c"))
    }
}
