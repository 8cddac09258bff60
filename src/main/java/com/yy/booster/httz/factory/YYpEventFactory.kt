/*
 * Supplies the YYpEventListener.Factory that turns YYp request, response and failure callbacks
 * into tasks on YocksMonitor. Each listener is keyed by a min and max pair and a trace string.
 * create takes a new numeric id and collects listeners from every fetcher, starting with a default
 * one that always returns a YYpEventHandleListenerImpl. Only when that list is non-empty and
 * reporting is allowed does it store the list and return an InnerYYpEventListener. Otherwise it
 * stores nothing and returns YYpEventListener.EMPTY.
 */
package com.yy.booster.httz.factory

import android.util.Log
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.IYYpEventFetcher
import com.yy.booster.httz.interfaces.IYYpEventHandleListener
import com.yy.booster.httz.interfaces.TAG
import com.yy.booster.httz.interfaces.YYpEventHandleListenerImpl
import com.yy.booster.httz.interfaces.YYpEventListener
import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask
import java.util.concurrent.ConcurrentHashMap

object YYpEventFactory {
    internal val iEventFetcherList: ArrayList<IYYpEventFetcher> = ArrayList()

    val eventHandleListenerMap = ConcurrentHashMap<Long, MutableList<IYYpEventHandleListener>>()


    /**
     * Added before any caller can register, so this fetcher is always consulted first.
     */
    init {
        //default event fetcher
        iEventFetcherList.add(object : IYYpEventFetcher {
            override fun fetch(min: Int, max: Int, traceIds: String): IYYpEventHandleListener? {
                return YYpEventHandleListenerImpl(min, max, traceIds)
            }
        })
    }



    fun registerEventListener(
        iyYpEventFetcher: IYYpEventFetcher,
    ) {
        iEventFetcherList.add(iyYpEventFetcher)
    }

    fun getInstance(): YYpEventListener.Factory = object : YYpEventListener.Factory {
        override fun create(min: Int, max: Int, traceIds: String): YYpEventListener {

            // The id is consumed even when EMPTY is returned, so stored ids can have gaps.
            val traceId = YocksMonitor.traceId
            val list = arrayListOf<IYYpEventHandleListener>()

            iEventFetcherList.forEach {
                it.fetch(min, max, traceIds)?.let { listener ->
                    list.add(listener)
                }
            }

            val isCan = YocksMonitor.reportStrategy?.isCanReport == true
            // With the default fetcher in place the list is never empty, so isCan alone decides. A
            // missing strategy counts as false.
            if (list.isNotEmpty() && isCan) {
                eventHandleListenerMap[traceId] = list
                return InnerYYpEventListener(traceId, traceIds)
            } else {
                Log.d(TAG, "can report:$isCan")
                return YYpEventListener.EMPTY
            }
        }
    }

    private class InnerYYpEventListener(val traceIdL: Long, traceIds: String) :
        YYpEventListener(traceIds) {
        override fun onRequest(min: Int, max: Int, byteCount: Long) {
            // Only the request task records net type, page and local IPs, read when the request
            // fires; a missing reporter gives empty strings.
            YocksMonitor.enqueue(
                YYpRequestTask(min, max, byteCount)
                    .setCurrentNet(YocksMonitor.iYocksReport?.getCurrentNetType()?:"")
                    .setCurrentPage(YocksMonitor.iYocksReport?.getCurrentPage()?:"")
                    .setLocalIps(YocksMonitor.iYocksReport?.getCurrentLocalIP())
                    .setTraceIdL(traceIdL)
                    .setTraceIdS(traceIds))
        }

        override fun onResponse(min: Int, max: Int, byteCount: Long) {
            // Response and failure tasks carry only the size or error plus both ids.
            YocksMonitor.enqueue(YYpResponseTask(min, max, byteCount).setTraceIdL(traceIdL).setTraceIdS(traceIds))
        }

        override fun onFailed(min: Int, max: Int, code: Int, msg: String) {
            YocksMonitor.enqueue(YYpFailedTask(min, max, code, msg).setTraceIdL(traceIdL).setTraceIdS(traceIds))
        }
    }
}
