package com.yy.booster.httz.interfaces

import okhttp3.Call

/**
 * A registered fetcher gets every call phase even with reporting off.
 */
interface IOkHttpEventFetcher {
    /**
     * May return null, meaning no listener will handle the events for this call.
     */
    fun fetch(call: Call, traceId: Long): IHttpEventHandleListener?
}
