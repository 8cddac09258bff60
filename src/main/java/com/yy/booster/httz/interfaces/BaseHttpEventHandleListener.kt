/*
 * Keeps the last URL passed to onUrlChanged, and takeRealUrl returns it, or the call's own request
 * URL if none was set.
 */
package com.yy.booster.httz.interfaces

import okhttp3.Call
import okhttp3.HttpUrl

abstract class BaseHttpEventHandleListener: IHttpEventHandleListener {

    private var newUrl: HttpUrl? = null

    override fun onUrlChanged(newUrl: HttpUrl) {
        this.newUrl = newUrl
    }

    override fun getNewUrl(): HttpUrl? {
        return newUrl
    }

    fun takeRealUrl(call: Call): HttpUrl {
        return newUrl ?: call.request().url()
    }
}
