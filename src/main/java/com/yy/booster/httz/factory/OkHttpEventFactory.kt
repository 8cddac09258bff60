package com.yy.booster.httz.factory

import android.util.Log
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.IHttpEventHandleListener
import com.yy.booster.httz.interfaces.IOkHttpEventFetcher
import com.yy.booster.httz.interfaces.OkHttpEventHandleListenerImpl
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.internal.http.RealInterceptorChain

object OkHttpEventFactory {

    val eventHandleListenerMap = ConcurrentHashMap<Long, MutableList<IHttpEventHandleListener>>()

    internal val iEventFetcherList = arrayListOf<IOkHttpEventFetcher>()


    /**
     * Called once per OkHttp Call: gives it a fresh trace id, gathers listeners from registered
     * fetchers, and stores them under that id for InnerEventListener to look up.
     */
    fun getInstance(): EventListener.Factory = object : EventListener.Factory {
        override fun create(call: Call): EventListener {
            val traceId = YocksMonitor.traceId
            val list = arrayListOf<IHttpEventHandleListener>()

            iEventFetcherList.forEach {
                it.fetch(call, traceId)?.let { subList ->
                    list.add(subList)
                }
            }

            var isCan = false
            YocksMonitor.reportStrategy?.let {
                isCan = it.isCanReport
            }
            Log.d("YocksMonitor", "can report:$isCan")
            // The built-in reporting listener is added only when the strategy allows reporting; a
            // null strategy means no report.
            if (isCan) {
                list.add(OkHttpEventHandleListenerImpl(traceId))
            }

            // An entry is stored even when the list is empty, so every created call has a map
            // entry.
            eventHandleListenerMap[traceId] = list
            return InnerEventListener(traceId)
        }
    }

    fun registerEventListener(eventListener: IOkHttpEventFetcher, ) {
        // Plain ArrayList, so register fetchers before requests start; adding while create
        // iterates can throw ConcurrentModificationException.
        iEventFetcherList.add(eventListener)
    }

    internal fun Call.traceId() = this.request().header("x-traceid") ?: ""



    /**
     * 在 Interceptor 中调用，把新的 url 通知给该 call 的 InnerEventListener。
     */
    @JvmStatic
    fun updateRealUrl(chain: Interceptor.Chain?, newUrl: HttpUrl) {
        // Only a RealInterceptorChain exposes the call's event listener; any other chain, or a
        // listener not from this factory, is ignored.
        if (chain is RealInterceptorChain) {
            when(val innerListener = chain.eventListener()){
                is InnerEventListener ->{
                    innerListener.onUrlChanged(newUrl)
                }
            }
        }
    }



}
