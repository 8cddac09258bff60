/*
 * Walks ReportStrategyControl.canReport through a series of strategies, each replacing the global
 * strategy before its checks.
 */
package com.yy.booster.httz.strategy

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.ReportEvent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportStrategyControlTest {

    private fun strategy(rate: Float) = ReportStrategy.Builder().canReport(true).reportOnSuccessRate(rate)

    @Test
    fun rulesDecideWhichCallsAreReported() {
        YocksMonitor.reportStrategy = strategy(1f).build()
        assertTrue(ReportStrategyControl.canReport(true, ReportEvent.http, "a.com"))
        // A yyp event is rejected before any other rule when needyyp is not set.
        assertFalse("yyp needs needyyp", ReportStrategyControl.canReport(true, ReportEvent.yyp))

        YocksMonitor.reportStrategy = strategy(0f).setWhiteListHost(arrayListOf("white.com")).build()
        // With rate 0 sampling never passes. Only the white-listed host and the failure return
        // true; the test expects failures to be reported by default.
        assertFalse(ReportStrategyControl.canReport(true, ReportEvent.http, "a.com"))
        assertTrue(ReportStrategyControl.canReport(true, ReportEvent.http, "white.com"))
        assertTrue(ReportStrategyControl.canReport(false, ReportEvent.http, "a.com"))

        YocksMonitor.reportStrategy = strategy(0f).reportOnAnyFailed(false).needyyp(true).build()
        assertFalse(ReportStrategyControl.canReport(false, ReportEvent.http, "a.com"))
        assertFalse(ReportStrategyControl.canReport(false, ReportEvent.yyp))

        YocksMonitor.reportStrategy = strategy(1f).reportOnAnyFailed(false).needyyp(true).build()
        // With failures no longer forced, a failed yyp call still passes once the rate is 1.
        assertTrue(ReportStrategyControl.canReport(false, ReportEvent.yyp))

        YocksMonitor.reportStrategy = null
        // Without a strategy nothing is reported.
        assertFalse(ReportStrategyControl.canReport(false, ReportEvent.http, "a.com"))
    }
}
