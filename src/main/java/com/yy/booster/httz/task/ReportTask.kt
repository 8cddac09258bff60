/*
 * Logs itself, then forwards its trace id, event and content map to YocksMonitor's reporter.
 */
package com.yy.booster.httz.task

import com.yy.booster.base.log.BoosterLog
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.ReportEvent
import com.yy.booster.httz.interfaces.TAG

class ReportTask(private val traceId: Long, private val event: ReportEvent, private val contentMap:
Map<String, String>) : BaseTask() {
    override fun run() {
        BoosterLog.d(TAG, toString())
        // Uses its own traceId, not the inherited traceIdL; a null reporter makes the report a
        // no-op.
        YocksMonitor.iYocksReport?.report(traceId, event, contentMap)
    }

    override fun toString(): String {
        return "ReportTask(traceId=$traceId, event=$event, contentMap=$contentMap)"
    }
}
