/*
 * Builds one network report per OkHttp call from the lifecycle events it is fed, each arriving as
 * a task object with an event time. Start callbacks store timestamps in fields, and the matching
 * end callbacks subtract them and pass the difference through Utils.check, so each duration relies
 * on its start event having reached this same instance first. callEnd or callFailed then asks
 * ReportStrategyControl.canReport, builds the shared fields in fillReportDataMap from everything
 * stored so far, adds outcome-specific fields and enqueues a ReportTask on YocksMonitor. All state
 * is plain mutable fields without locking, except the AtomicInteger attempt counter.
 */
package com.yy.booster.httz.interfaces

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.strategy.ReportStrategyControl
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
import com.yy.booster.httz.task.ReportTask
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
import com.yy.booster.httz.uitls.Utils

import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Call

import org.json.JSONObject

/**
 * traceIdL goes unchanged into every ReportTask, while traceIdS is read separately from the
 * request's x-traceid header.
 */
class OkHttpEventHandleListenerImpl(val traceIdL: Long) : BaseHttpEventHandleListener() {
    /**
     * Start times stay 0 until their event fires, so an end event without a start yields its raw
     * event time as the difference handed to Utils.check.
     */
    private var connectStartTime = 0L
    private var connectDur = 0L
    private var callStartTime = 0L
    private var dnsStartTime = 0L
    private var dnsDur = 0L
    private var tlsStartTime = 0L
    private var tlsDur = 0L

    private var traceIdS = ""
    private var currentPage = ""
    private var currentNet = ""
    /**
     * Both connectEnd and connectionAcquired write this, so whichever of them fires last decides
     * the reported IP.
     */
    private var usedIp = ""//拿到最新的ip。
    /**
     * Holds the enum name until connectionAcquired replaces it with the connection's protocol
     * string.
     */
    private var protype = ReportEvent.http.name
    private var statusCode = 0
    private var localIps = ArrayList<String>()

    private var responseBodySize = 0L

    private var requestHeadersStartTime = 0L
    private var requestHeadersDur = 0L
    private var requestBodyStartTime = 0L
    private var requestBodyDur = 0L
    /**
     * Starts at -1, unlike the other durations, so a report made before any response headers
     * arrived shows -1 rather than 0.
     */
    private var responseDur = -1L
    private var responseHeadersDur = 0L
    private var responseBodyDur = 0L

    private var rspHeaderSize = 0L
    private var reqHeaderSize = 0L
    private var bisreqDur = 0L

    private var okDispatcherDur = 0L
    /**
     * Incremented once per requestHeadersStart, so the first send and every resend count: a call
     * that is redirected once reports 2.
     */
    private var retryORredirectCount = AtomicInteger(0)

    private var responseBodyStartTime = 0L
    private var responseHeadersStartTime = 0L
    private var responseHeadersEndTime = 0L
    private var connectionAcquiredTime = 0L
    private var requestHeadersEndTime = 0L

    private var callEndTime = 0L


    override fun callStart(callStartTask: CallStartTask) {
        callStartTime = callStartTask.eventTime
        // A request without the x-traceid header is reported with the literal string "null".
        traceIdS = callStartTask.call.request().header("x-traceid") ?: "null"
        currentPage = callStartTask.currentPage
        currentNet = callStartTask.currentNet
        localIps = callStartTask.localIps
    }

    override fun callEnd(callEndTask: CallEndTask) {
        callEndTime = callEndTask.eventTime
        reportCallEnd(callEndTask)
    }

    override fun callFailed(callFailedTask: CallFailedTask) {
        reportCallFail(callFailedTask)
    }

    override fun dnsStart(dnsStartTask: DnsStartTask) {
        dnsStartTime = dnsStartTask.eventTime
    }

    override fun dnsEnd(dnsEndTask: DnsEndTask) {
        // Example: dnsStart at 1000 and dnsEnd at 1045 hand 45 to Utils.check.
        dnsDur = Utils.check(dnsEndTask.eventTime - dnsStartTime, dnsEndTask)
    }

    override fun secureConnectStart(secureConnectStartTask: SecureConnectStartTask) {
        tlsStartTime = secureConnectStartTask.eventTime
    }

    override fun secureConnectEnd(secureConnectEndTask: SecureConnectEndTask) {
        tlsDur = Utils.check(secureConnectEndTask.eventTime - tlsStartTime, secureConnectEndTask)
    }

    override fun connectStart(connectStartTask: ConnectStartTask) {
        connectStartTime = connectStartTask.eventTime
    }

    override fun connectEnd(connectEndTask: ConnectEndTask) {
        connectDur = Utils.check(connectEndTask.eventTime - connectStartTime, connectEndTask)
        // An unresolved socket address has no InetAddress, so the IP becomes "null".
        usedIp = connectEndTask.inetSocketAddress.address?.hostAddress ?: "null"

    }

    override fun connectFailed(connectFailedTask: ConnectFailedTask) {
        // A failed attempt still records its time, and each later attempt overwrites connectDur
        // with its own value.
        connectDur = Utils.check(connectFailedTask.eventTime - connectStartTime, connectFailedTask)
    }


    override fun requestHeadersEnd(requestHeadersEndTask: RequestHeadersEndTask) {
        requestHeadersEndTime = requestHeadersEndTask.eventTime
        reqHeaderSize = requestHeadersEndTask.call.request()?.headers()?.byteCount() ?: 0L
        requestHeadersDur = Utils.check(requestHeadersEndTask.eventTime - requestHeadersStartTime, requestHeadersEndTask)
    }

    override fun requestHeadersStart(requestHeadersStartTask: RequestHeadersStartTask) {
        // Counting here rather than in callStart is what lets retries and redirects, which send
        // headers again, be counted.
        retryORredirectCount.incrementAndGet()
        requestHeadersStartTime = requestHeadersStartTask.eventTime
    }

    override fun requestBodyStart(requestBodyStartTask: RequestBodyStartTask) {
        requestBodyStartTime = requestBodyStartTask.eventTime
    }

    override fun requestBodyEnd(requestBodyEndTask: RequestBodyEndTask) {
        requestBodyDur = Utils.check(requestBodyEndTask.eventTime - requestBodyStartTime, requestBodyEndTask)
    }

    override fun connectionAcquired(connectionAcquiredTask: ConnectionAcquiredTask) {
        usedIp = connectionAcquiredTask.connection.socket()?.inetAddress?.hostAddress ?: "null"
        connectionAcquiredTime = connectionAcquiredTask.eventTime
        protype = connectionAcquiredTask.connection.protocol()?.toString() ?: ReportEvent.http.name
        // Time parsed from the ENQUEUE_TIME_KEY request header and reported as PROCESS_DUR.
        bisreqDur = Utils.safeParseTime(connectionAcquiredTask.call.request().headers().get(ENQUEUE_TIME_KEY))
        // Not passed through Utils.check, so if callStart never fired this holds the raw acquire
        // timestamp.
        okDispatcherDur = connectionAcquiredTime - callStartTime
    }

    override fun connectionReleased(connectionReleasedTask: ConnectionReleasedTask) {
    }

    override fun responseBodyStart(responseBodyStartTask: ResponseBodyStartTask) {
        responseBodyStartTime = responseBodyStartTask.eventTime
    }

    override fun responseBodyEnd(responseBodyEndTask: ResponseBodyEndTask) {
        responseBodyDur = Utils.check(responseBodyEndTask.eventTime - responseBodyStartTime, responseBodyEndTask)
        // Only the body bytes; header bytes from responseHeadersEnd are added later for
        // RESPONSE_SIZE.
        responseBodySize = responseBodyEndTask.byteCount
    }

    override fun responseHeadersStart(responseHeadersStartTask: ResponseHeadersStartTask) {
        responseHeadersStartTime = responseHeadersStartTask.eventTime
    }

    override fun responseHeadersEnd(responseHeadersEndTask: ResponseHeadersEndTask) {
        rspHeaderSize = responseHeadersEndTask.response.headers().byteCount()
        responseHeadersEndTime = responseHeadersEndTask.eventTime
        statusCode = responseHeadersEndTask.response.code()
        responseHeadersDur = Utils.check(responseHeadersEndTime - responseHeadersStartTime, responseHeadersEndTask)
        // Example: sentRequestAtMillis 5000 and headers ending at 5120 give 120.
        responseDur = Utils.check(responseHeadersEndTime - responseHeadersEndTask.response.sentRequestAtMillis(), responseHeadersEndTask)//发送请求到收到header的时间
    }

    private fun reportCallEnd(callEndTask: CallEndTask) {
        // true marks the success path; an empty host is passed when the request has no URL.
        if (ReportStrategyControl.canReport(true, ReportEvent.http, callEndTask.call.request()?.url()?.host() ?: "")) {
            val reportDataHashMap = fillReportDataMap()
            // OkHttp's contentLength returns -1 for a body of unknown length, and that value is
            // added as is.
            reportDataHashMap[REQUEST_SIZE] = ((callEndTask.call.request().body()?.contentLength() ?: 0L) + callEndTask.call.headerByte()).toString()
            reportDataHashMap[URL] = takeRealUrl(callEndTask.call).toString()
            reportDataHashMap[STATUS_CODE] = statusCode.toString()
            reportDataHashMap[PROMED] = callEndTask.call.request().method()
            YocksMonitor.enqueue(ReportTask(traceIdL, ReportEvent.http, reportDataHashMap))
        }
    }


    private fun reportCallFail(callFailedTask: CallFailedTask) {
        if (ReportStrategyControl.canReport(false, ReportEvent.http, callFailedTask.call.request()?.url()?.host() ?: "")) {
            // The exception message, or "" when it has none, travels through extraInfo into the
            // MOREINFO JSON.
            val reportDataHashMap = fillReportDataMap(hashMapOf("ioe" to (callFailedTask.ioe.message ?: "")))
            reportDataHashMap[REQUEST_SIZE] = ((callFailedTask.call.request().body()?.contentLength()
                    ?: 0L) + callFailedTask.call.headerByte()).toString()
            reportDataHashMap[URL] = takeRealUrl(callFailedTask.call).toString()
            // statusCode is still 0 here when no response headers were received, and
            // findStatusCode gets both it and the exception.
            reportDataHashMap[STATUS_CODE] = Utils.findStatusCode(statusCode, callFailedTask.ioe).toString()
            reportDataHashMap[PROMED] = callFailedTask.call.request().method()
            YocksMonitor.enqueue(ReportTask(traceIdL, ReportEvent.http, reportDataHashMap))
        }

    }

    /**
     * Builds a new map on each call and reads every field at that moment, so it reflects only
     * events received so far.
     */
    private fun fillReportDataMap(extraInfo: HashMap<String, String>? = null): HashMap<String, String> = HashMap<String, String>().also { reportDataHashMap ->
        //填充通用字段
        reportDataHashMap[URL_IP] = usedIp
        reportDataHashMap[SDK_VER] = "1.0.5.6-202012021557"
        reportDataHashMap[NETLIBVER] = "ok3"
        reportDataHashMap[CHANNELID] = YocksMonitor.iYocksReport?.getChannelId() ?: ""
        reportDataHashMap[BUSINESS] = YocksMonitor.business
        reportDataHashMap[TLS_DUR] = tlsDur.toString()
        reportDataHashMap[CONNECT_DUR] = connectDur.toString()
        reportDataHashMap[DNS_DUR] = dnsDur.toString()
        reportDataHashMap[NET_TYPE] = this.currentNet
        reportDataHashMap[IP_OUT] = this.localIps.toString()
        // connectDur stays 0 when no connect events fired, as when a pooled connection is reused,
        // and that case is flagged as "1".
        reportDataHashMap[HIT_CACHE] = if (connectDur == 0L) "1" else "0"
        reportDataHashMap[RESPONSE_SIZE] = (responseBodySize + rspHeaderSize).toString()
        reportDataHashMap[RESPONSE_DUR] = responseDur.toString()
        reportDataHashMap[TRACE_ID] = traceIdS
        reportDataHashMap[CUR_PAGE] = currentPage
        reportDataHashMap[PROTYPE] = protype
        // Sum of the header-send and body-send durations; a request without a body adds 0.
        reportDataHashMap[REQUEST_DUR] = (requestHeadersDur + requestBodyDur).toString()
        // A null reportStrategy puts the string "null" in the map.
        reportDataHashMap[SIMPLE_RATE] = YocksMonitor.reportStrategy?.reportOnSuccessRate.toString()//抽样率

        reportDataHashMap[PROCESS_DUR] = bisreqDur.toString()

        // Example: DNS 30 and connect 50 give totalT1 80; acquired at 2000 with headers ending at
        // 2300 gives totalT2 300, so TOTAL_DUR is 380.
        val totalT1 = connectDur + dnsDur
        val totalT2 = responseHeadersEndTime - connectionAcquiredTime
        // If response headers never ended, totalT2 is 0 minus the acquire time, which is negative,
        // so only totalT1 is reported.
        reportDataHashMap[TOTAL_DUR] = (if (totalT2 > 0) totalT2 + totalT1 else totalT1).toString()

        //填充可选字段。 extraInfo
        reportDataHashMap[MOREINFO] = JSONObject().apply {
            // extraInfo keys go in first, so any that match the fixed keys below are overwritten.
            extraInfo?.forEach { put(it.key, it.value) }
            //填充需要的时间差数据
            put("responseHeadersDur", responseHeadersDur)
            put("responseBodyDur", responseBodyDur)
            put("retryORredirectCount", retryORredirectCount.get())
            put("okhttp_dispatcher_dur", okDispatcherDur)
            put("header_rsp_size", rspHeaderSize)
            put("header_req_size", reqHeaderSize)
            // These three differences skip Utils.check, so a missing event yields a negative or
            // raw-timestamp value.
            put("sendingDur", requestHeadersEndTime - connectionAcquiredTime)//从连接可用  - requestheader 发送结束
            put("receiveDataDur", responseHeadersStartTime - requestHeadersEndTime) // 从requesheader 结束  - 发送response heder start
            // callFailed never sets callEndTime, so on the failure path this is 0 minus the
            // response-header start time.
            put("interRequestDur", callEndTime - responseHeadersStartTime)


        }.toString()
    }

    // Byte count of the request headers, 0 when unavailable
    private fun Call?.headerByte(): Long = this?.request()?.headers()?.byteCount() ?: 0L

}
