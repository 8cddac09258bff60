package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory

class YYpResponseTask(private val min: Int, private val max: Int, val byteCount: Long)
    : BaseTask() {

    public override fun run() {
        val listeners = YYpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                item.onResponse(this)
            }
        }
        // Runs even with no listeners, so a later task for this traceIdL finds nothing.
        YYpEventFactory.eventHandleListenerMap.remove(traceIdL)
    }

    override fun toString(): String {
        return "YYpResponseTask(min=$min, max=$max, byteCount=$byteCount, eventTime=$eventTime)"
    }


}
