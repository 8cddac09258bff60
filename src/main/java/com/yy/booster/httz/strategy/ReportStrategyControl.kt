package com.yy.booster.httz.strategy

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.ReportEvent
import kotlin.random.Random

/**
 * Decides whether one finished call is reported, by the current YocksMonitor.reportStrategy.
 */
object ReportStrategyControl {

    @Volatile
    private var sampleRate = 0F

    @Volatile
    private var whiteListHost: List<String> = arrayListOf()

    fun updateSampleRate(rate: Float) {
        sampleRate = rate
    }

    fun updateWhiteListHost(hosts: ArrayList<String>) {
        // The caller's list is kept, not copied, so later changes to it change matching.
        whiteListHost = hosts
    }

    /**
     * A failure is always reported when the strategy says so; otherwise a white-listed host is
     * reported, and any other one with the chance of the sample rate.
     */
    fun canReport(isSuccess: Boolean, event: ReportEvent, host: String = ""): Boolean {
        // With no strategy nothing is reported, not even failures.
        val strategy = YocksMonitor.reportStrategy ?: return false
        if (event == ReportEvent.yyp && !strategy.needyyp) {
            return false
        }
        if (!isSuccess && strategy.isReportOnAnyFailed) {
            return true
        }
        // Random.nextFloat() is in [0, 1), so rate 1 reports every call and 0 only white-listed
        // hosts.
        return host in whiteListHost || Random.nextFloat() < sampleRate
    }
}
