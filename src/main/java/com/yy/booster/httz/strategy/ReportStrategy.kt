/*
 * Holds reporting settings that a Builder collects through chained setters; build then copies them
 * into read-only properties. Each property is read once at construction, so later builder setter
 * calls do not change a built strategy. The exception is whiteListHost, which shares the builder's
 * list object.
 */
package com.yy.booster.httz.strategy

import java.util.ArrayList

class ReportStrategy  constructor(
    builder: Builder
){

    /**
     * 成功时的上报比例
     */
    val reportOnSuccessRate = builder.reportOnSuccessRate

    /**
     * 失败即上报
     */
    val isReportOnAnyFailed = builder.reportOnAnyFailed

    /**
     * 都上报
     */
    val isCanReport  = builder.canReport

    /**
     * 是否打开调试日志
     */
    val debugLogOpen  = builder.debugLogOpen

    /**
     * 上报耗时门槛
     */
    val debugLogThreshold  = builder.debugLogThreshold

    /**
     * 白名单host
     */
    val whiteListHost  = builder.whiteListHost

    /**
     * 是否收集yyp
     */
    val needyyp  = builder.needyyp


    /**
     * Defaults: failures are reported, general reporting is off, yyp collection is off and the
     * debug log is off, with a success rate of 0.0001f and a threshold of 1000L.
     */
    open class Builder {

        var needyyp = false
            private set

        var reportOnAnyFailed = true
            private set

        var canReport = false
            private set

        var reportOnSuccessRate = 0.0001f
            private set

        var debugLogOpen = false
            private set

        var debugLogThreshold = 1000L
            private set

        var whiteListHost = ArrayList<String>()
            private set

        /**
         * 是否收集yyp
         */
        fun needyyp(needyyp: Boolean): Builder {
            this.needyyp = needyyp
            return this
        }

        fun reportOnAnyFailed(reportOnAnyFailed: Boolean): Builder {
            this.reportOnAnyFailed = reportOnAnyFailed
            return this
        }

        fun reportOnSuccessRate(reportOnSuccessRate: Float): Builder {
            this.reportOnSuccessRate = reportOnSuccessRate
            return this
        }

        fun canReport(isCanReport: Boolean): Builder {
            this.canReport = isCanReport
            return this
        }

        fun setDebugLogOpen(debugLogOpen: Boolean): Builder {
            this.debugLogOpen = debugLogOpen
            return this
        }

        /**
         * This Long overload sets debugLogThreshold, not the debug switch; Kotlin picks between
         * the two overloads by argument type.
         */
        fun setDebugLogOpen(debugLogThreshold: Long): Builder {
            this.debugLogThreshold = debugLogThreshold
            return this
        }

        /**
         * Stores the passed list itself, so the caller's later edits to it reach any strategy
         * built from this builder.
         */
        fun setWhiteListHost(whiteListHost: ArrayList<String>): Builder {
            this.whiteListHost = whiteListHost
            return this
        }

        fun build(): ReportStrategy {
            return ReportStrategy(this)
        }
    }
}
