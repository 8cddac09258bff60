/*
 * Reports a failure, described by min, max, code and msg, to the listeners under traceIdL in
 * YYpEventFactory, then drops that listener entry so later YYp tasks with the same traceIdL find
 * none.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.factory.YYpEventFactory

class YYpFailedTask(val min: Int, val max: Int, val code: Int, val msg: String)
    : BaseTask() {

    public override fun run() {
        // Without a report strategy nothing is dispatched
        val reportStrategy = YocksMonitor.reportStrategy
        // With a null strategy the removal below is skipped as well, so the entry stays in the
        // map.
        if (reportStrategy != null) {
            val listeners = YYpEventFactory.eventHandleListenerMap[traceIdL]
            if (listeners != null) {
                for (item in listeners) {
                    item.onFailed(this)
                }
            }
            YYpEventFactory.eventHandleListenerMap.remove(traceIdL)
        }
    }

    override fun toString(): String {
        return "YYpFailedTask(min=$min, max=$max, code=$code, msg='$msg', eventTime='$eventTime')"
    }

}
