package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory
import com.yy.booster.httz.interfaces.IYYpEventHandleListener

class YYpResponseTask(private val min: Int, private val max: Int, val byteCount: Long)
    : BaseTask() {

    public override fun run() {
        val listeners = YYpEventFactory.eventHandleListenerMap[traceIdL] as List<IYYpEventHandleListener?>?
        if (listeners != null) {
            for (item in listeners) {
                item!!.onResponse(this)
            }
        }
        // Runs even with no listeners, so a later task for this traceIdL finds nothing, unless a
        // null entry throws first.
        YYpEventFactory.eventHandleListenerMap.remove(traceIdL)
    }

    override fun toString(): String {
        return "YYpResponseTask(min=$min, max=$max, byteCount=$byteCount, eventTime=$eventTime)"
    }


}
