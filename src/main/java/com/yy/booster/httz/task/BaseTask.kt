/*
 * Base for runnable event tasks that records creation time and carries trace ids through chainable
 * setters.
 */
package com.yy.booster.httz.task

abstract class BaseTask : Runnable {
    /**
     * Captured once at construction, not when the task runs.
     */
    val eventTime: Long = System.currentTimeMillis()
    var traceIdL: Long = 0
    var traceIdS: String = ""

    fun setTraceIdL(traceIdL: Long): BaseTask {
        this.traceIdL = traceIdL
        return this
    }

    fun setTraceIdS(traceIdS: String): BaseTask {
        this.traceIdS = traceIdS
        return this
    }
}
