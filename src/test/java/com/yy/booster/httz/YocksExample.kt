/*
 * Runs the monitor end to end the way a host app sets it up. It installs a reporter that prints
 * and counts each report, and a strategy that reports every call, yyp ones included. It then makes
 * one answered and one dropped HTTP call against a MockWebServer, and one answered and one failed
 * yyp call. After each call it waits for that call's report, so reports print in call order and
 * the run fails if one never arrives.
 */
package com.yy.booster.httz

import com.yy.booster.httz.factory.OkHttpEventFactory
import com.yy.booster.httz.factory.YYpEventFactory
import com.yy.booster.httz.interfaces.IYocksReport
import com.yy.booster.httz.interfaces.ReportEvent
import com.yy.booster.httz.strategy.ReportStrategy
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The library set up as a host app does, run with `mvn -q test -Dtest=YocksExample`: it prints the
 * reports of an HTTP call, a failed HTTP call and two yyp calls.
 */
@RunWith(RobolectricTestRunner::class)
class YocksExample {

    private val done = LinkedBlockingQueue<String>()

    @Test
    fun run() {
        YocksMonitor.iYocksReport = object : IYocksReport {
            override fun report(traceIdL: Long, event: ReportEvent, extendsInfo: Map<String, String>) {
                println("report #$traceIdL $event: ${extendsInfo.toSortedMap()}")
                done.add(event.name)
            }

            override fun getCurrentPage() = "HomeActivity"
            override fun getCurrentNetType() = "wifi"
            override fun getCurrentLocalIP() = listOf("127.0.0.1")
            override fun getChannelId() = "example"
        }
        // needyyp(true) is required because yyp events are rejected without it. A success rate of
        // 1f lets every successful call pass the sampling check.
        YocksMonitor.reportStrategy = ReportStrategy.Builder()
            .canReport(true).reportOnSuccessRate(1f).needyyp(true).build()
        YocksMonitor.markBusiness("example")

        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("hello"))
        // MockWebServer serves queued responses in order, so this one answers the second call by
        // closing the socket after reading the request.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        // Retries on connection failure are off so the dropped connection surfaces as an
        // IOException in the second call.
        val client = OkHttpClient.Builder()
            .eventListenerFactory(OkHttpEventFactory.getInstance())
            .retryOnConnectionFailure(false)
            .addInterceptor { chain ->
                val newUrl = chain.request().url().newBuilder().addQueryParameter("via", "interceptor").build()
                // The new URL is handed to the factory before proceeding, so the report carries
                // the rewritten URL with its via parameter.
                OkHttpEventFactory.updateRealUrl(chain, newUrl)
                chain.proceed(chain.request().newBuilder().url(newUrl).build())
            }
            .build()

        val request = Request.Builder().url(server.url("/hello")).header("x-traceid", "example-1").build()
        client.newCall(request).execute().use { println("HTTP call answered: ${it.body()!!.string()}") }
        awaitReport()
        try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            println("HTTP call failed: ${e.message}")
        }
        awaitReport()
        server.shutdown()

        // The same min and max go to create and to each callback. The yyp test shows the reported
        // url written as max|min, which here is 3100|100.
        YYpEventFactory.getInstance().create(100, 3100, "yyp-1").apply {
            onRequest(100, 3100, 64L)
            onResponse(100, 3100, 512L)
        }
        awaitReport()
        YYpEventFactory.getInstance().create(100, 3100, "yyp-2").apply {
            onRequest(100, 3100, 64L)
            onFailed(100, 3100, -9998, "timeout")
        }
        awaitReport()
    }

    private fun awaitReport() {
        checkNotNull(done.poll(5, TimeUnit.SECONDS)) { "no report came" }
    }
}
