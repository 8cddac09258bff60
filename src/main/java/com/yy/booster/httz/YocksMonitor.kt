/*
 * Runs BaseTask objects one at a time on a background HandlerThread and holds the global settings
 * that the event factories read. enqueue starts the thread on first use through ensureQueue and
 * wraps the task in a Message. handleMessage then calls run on the looper thread, so tasks run in
 * the order they were sent and never on the caller's thread. Assigning reportStrategy pushes its
 * sample rate and host list into ReportStrategyControl before the value is stored.
 */
package com.yy.booster.httz

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.util.Log
import com.yy.booster.httz.interfaces.IYocksReport
import com.yy.booster.httz.interfaces.TAG
import com.yy.booster.httz.strategy.ReportStrategy
import com.yy.booster.httz.strategy.ReportStrategyControl
import com.yy.booster.httz.task.BaseTask
import java.util.concurrent.atomic.AtomicLong

object YocksMonitor : Handler.Callback {

    /**
     * Each read of traceId returns the current count and advances it, so successive reads give 0,
     * 1, 2.
     */
    private val mTraceId = AtomicLong(0)

    private val lock = Object()
    private var mHandler: Handler? = null
    var iYocksReport: IYocksReport? = null
    var business = ""

    /**
     * Assigning null resets the sample rate to 0F and the host list to empty.
     */
    var reportStrategy: ReportStrategy? = null
        set(value) {
            //update base sample rate
            ReportStrategyControl.updateSampleRate(value?.reportOnSuccessRate ?: 0F)
            //update white host
            ReportStrategyControl.updateWhiteListHost(value?.whiteListHost ?: arrayListOf())
            field = value
        }

    val traceId: Long
        get() = mTraceId.getAndIncrement()

    fun enqueue(baseEntry: BaseTask) {
        ensureQueue()
        val message = Message.obtain()
        message.obj = baseEntry
        mHandler?.sendMessage(message)
        if (reportStrategy?.debugLogOpen == true) {
            Log.d(TAG, "msg.obj:$baseEntry[${baseEntry.traceIdL}:${baseEntry.traceIdS}]")
        }
    }

    private fun ensureQueue() {
        // The outer check skips the lock once the handler exists. The inner check stops two
        // threads that both saw null from each starting a HandlerThread.
        if (mHandler == null) {
            synchronized(YocksMonitor.lock) {
                if (mHandler == null) {
                    val handlerThread =
                        HandlerThread("yocks-handler-thread", Process.THREAD_PRIORITY_BACKGROUND)
                    handlerThread.start()

                    mHandler = Handler(handlerThread.looper, this)
                }
            }
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        msg?.obj?.let {
            if (it !is BaseTask) {
                // Non-task objects and null messages are dropped, yet still reported as handled.
                return true
            }
            it.run()
            return true
        } ?: return true
    }

    fun markBusiness(business: String) {
        YocksMonitor.business = business
    }
}
