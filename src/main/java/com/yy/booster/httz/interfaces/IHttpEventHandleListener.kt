/*
 * Declares one callback for each stage of an HTTP call, using the same phase names as OkHttp's
 * EventListener: call start, end and failure, DNS, connect, TLS, connection acquire and release,
 * and request and response headers and body. Each stage callback receives a task object for that
 * stage. Implementations also hold a replacement URL through onUrlChanged and getNewUrl.
 * BaseHttpEventHandleListener provides that pair, so its subclasses only implement the stage
 * callbacks.
 */
package com.yy.booster.httz.interfaces

import com.yy.booster.httz.task.CallEndTask
import com.yy.booster.httz.task.CallFailedTask
import com.yy.booster.httz.task.CallStartTask
import com.yy.booster.httz.task.ConnectEndTask
import com.yy.booster.httz.task.ConnectFailedTask
import com.yy.booster.httz.task.ConnectStartTask
import com.yy.booster.httz.task.ConnectionAcquiredTask
import com.yy.booster.httz.task.ConnectionReleasedTask
import com.yy.booster.httz.task.DnsEndTask
import com.yy.booster.httz.task.DnsStartTask
import com.yy.booster.httz.task.RequestBodyEndTask
import com.yy.booster.httz.task.RequestBodyStartTask
import com.yy.booster.httz.task.RequestHeadersEndTask
import com.yy.booster.httz.task.RequestHeadersStartTask
import com.yy.booster.httz.task.ResponseBodyEndTask
import com.yy.booster.httz.task.ResponseBodyStartTask
import com.yy.booster.httz.task.ResponseHeadersEndTask
import com.yy.booster.httz.task.ResponseHeadersStartTask
import com.yy.booster.httz.task.SecureConnectEndTask
import com.yy.booster.httz.task.SecureConnectStartTask

import okhttp3.HttpUrl

/**
 * Each stage method takes one task argument and returns nothing, so anything measured across
 * stages must be kept in the implementation's own state.
 */
interface IHttpEventHandleListener {

    // Event Listener API
    fun requestHeadersStart(requestHeadersStartTask: RequestHeadersStartTask)
    fun requestHeadersEnd(requestHeadersEndTask: RequestHeadersEndTask)
    fun requestBodyStart(requestBodyStartTask: RequestBodyStartTask)
    fun requestBodyEnd(requestBodyEndTask: RequestBodyEndTask)
    fun responseHeadersStart(responseHeadersStartTask: ResponseHeadersStartTask)
    fun responseHeadersEnd(responseHeadersEndTask: ResponseHeadersEndTask)
    fun responseBodyStart(responseBodyStartTask: ResponseBodyStartTask)
    fun responseBodyEnd(responseBodyEndTask: ResponseBodyEndTask)
    fun dnsStart(dnsStartTask: DnsStartTask)
    fun dnsEnd(dnsEndTask: DnsEndTask)
    fun connectStart(connectStartTask: ConnectStartTask)
    fun connectEnd(connectEndTask: ConnectEndTask)
    fun connectFailed(connectFailedTask: ConnectFailedTask)
    fun secureConnectStart(secureConnectStartTask: SecureConnectStartTask)
    fun secureConnectEnd(secureConnectEndTask: SecureConnectEndTask)
    fun callStart(callStartTask: CallStartTask)
    fun callEnd(callEndTask: CallEndTask)
    fun callFailed(callFailedTask: CallFailedTask)
    fun connectionAcquired(connectionAcquiredTask: ConnectionAcquiredTask)
    fun connectionReleased(connectionReleasedTask: ConnectionReleasedTask)

    // other
    fun onUrlChanged(newUrl: HttpUrl)
    /**
     * Returns null until onUrlChanged has been called, and takeRealUrl then falls back to the
     * request URL.
     */
    fun getNewUrl(): HttpUrl?
}
