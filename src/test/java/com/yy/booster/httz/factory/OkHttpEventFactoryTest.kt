/*
 * Drives real OkHttp calls against a MockWebServer with the factory as the event listener factory,
 * then checks the report map that CollectingReport receives. Before each test, setUp installs the
 * reporter, a business tag and a strategy that reports every call; a test that needs other rules
 * replaces the strategy first. Calls go through get, which builds a fresh client from a builder
 * shared within the test.
 */
package com.yy.booster.httz.factory

import com.yy.booster.httz.CollectingReport
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.IHttpEventHandleListener
import com.yy.booster.httz.interfaces.IOkHttpEventFetcher
import com.yy.booster.httz.interfaces.ReportEvent
import com.yy.booster.httz.strategy.ReportStrategy
import com.yy.booster.httz.uitls.Utils
import java.io.IOException
import java.net.InetAddress
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OkHttpEventFactoryTest {

    private val server = MockWebServer()
    private val report = CollectingReport()
    /**
     * The builder is kept unbuilt so tests can add interceptors. JUnit creates a new instance of
     * the class for each test, so those additions do not carry into other tests.
     */
    private val client = OkHttpClient.Builder()
        .eventListenerFactory(OkHttpEventFactory.getInstance())
        .retryOnConnectionFailure(false)

    @Before
    fun setUp() {
        server.start()
        YocksMonitor.iYocksReport = report
        YocksMonitor.markBusiness("pay")
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(true).reportOnSuccessRate(1f).build()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Every call carries x-traceid t-1, which the report echoes as traceid.
     */
    private fun get(path: String, builder: OkHttpClient.Builder = client): String =
        builder.build().newCall(Request.Builder().url(server.url(path)).header("x-traceid", "t-1").build())
            .execute().use { it.body()!!.string() }

    @Test
    fun successfulCallIsReportedOnce() {
        server.enqueue(MockResponse().setBody("hello"))
        assertEquals("hello", get("/ok"))

        val (event, map) = report.next()
        assertEquals(ReportEvent.http, event)
        assertEquals(server.url("/ok").toString(), map["url"])
        assertEquals("200", map["statuscode"])
        assertEquals("GET", map["promed"])
        assertEquals("t-1", map["traceid"])
        assertEquals("MainActivity", map["curpage"])
        assertEquals("wifi", map["nettype"])
        assertEquals("[127.0.0.2]", map["ipout"])
        assertEquals("official", map["channelid"])
        assertEquals("pay", map["business"])
        assertEquals(InetAddress.getByName(server.hostName).hostAddress, map["urlip"])
        // The reported size is expected to exceed the 5-byte body hello.
        assertTrue(map["responsesize"]!!.toLong() > 5)
        // A single call with no redirect is expected to report a count of 1.
        assertEquals(1, JSONObject(map["entend0"]).getInt("retryORredirectCount"))
        // Waiting 300 ms for a second report checks that the call was reported only once.
        assertNull(report.reports.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun failedCallIsReportedWithItsStatusCode() {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        try {
            get("/fail")
            fail("the call should fail")
        } catch (expected: IOException) {
        }

        val map = report.next().second
        // The test expects "10" for a connection dropped after the request, with OkHttp's own
        // message kept under ioe.
        assertEquals("10", map["statuscode"])
        assertTrue(JSONObject(map["entend0"]).getString("ioe").startsWith("unexpected end of stream on Connection"))
    }

    @Test
    fun interceptorRewritesReportedUrl() {
        server.enqueue(MockResponse())
        val newUrl = server.url("/v2/ok")
        get("/ok", client.addInterceptor { chain ->
            OkHttpEventFactory.updateRealUrl(chain, newUrl)
            chain.proceed(chain.request().newBuilder().url(newUrl).build())
        })

        // The report shows the URL handed to updateRealUrl, and the server confirms that the
        // rewritten path was the one requested.
        assertEquals(newUrl.toString(), report.next().second["url"])
        assertEquals("/v2/ok", server.takeRequest().path)
    }

    @Test
    fun registeredFetcherSeesEveryPhaseWhenReportsAreOff() {
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(false).build()
        val phases = LinkedBlockingQueue<String>()
        OkHttpEventFactory.registerEventListener(object : IOkHttpEventFetcher {
            // The proxy records the name of each listener method called on it and returns null.
            override fun fetch(call: Call, traceId: Long) = Proxy.newProxyInstance(
                IHttpEventHandleListener::class.java.classLoader, arrayOf(IHttpEventHandleListener::class.java)
            ) { _, method, _ -> phases.add(method.name); null } as IHttpEventHandleListener
        })
        server.enqueue(MockResponse().setBody("hello"))
        get("/phases")

        val seen = ArrayList<String>()
        // Phases arrive asynchronously, so polling continues until callEnd. A five-second gap
        // fails the test with the phases seen so far.
        while (seen.lastOrNull() != "callEnd") {
            seen.add(phases.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("phases stopped at $seen"))
        }
        assertEquals(listOf("callStart", "dnsStart", "dnsEnd", "connectStart", "connectEnd",
            "connectionAcquired", "requestHeadersStart", "requestHeadersEnd", "responseHeadersStart",
            "responseHeadersEnd", "responseBodyStart", "responseBodyEnd", "connectionReleased", "callEnd"), seen)
        // With reporting off the fetcher still sees each phase, but no report is sent.
        assertNull(report.reports.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun debugLogShowsTasksAndTooLongPhases() {
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(true).reportOnSuccessRate(1f)
            .setDebugLogOpen(true).setDebugLogOpen(50L).build()
        server.enqueue(MockResponse().setHeadersDelay(200, TimeUnit.MILLISECONDS))
        get("/slow")
        report.next()

        val logs = ShadowLog.getLogsForTag("YocksMonitor").map { it.msg }
        assertTrue(logs.toString(), logs.any { it.startsWith("msg.obj:CallStartTask") })
        assertTrue(logs.toString(), logs.any { it.startsWith("too long request") && it.contains("ResponseHeadersEndTask") })
    }

    @Test
    fun findStatusCodeMapsKnownFailures() {
        // A nonzero status code is kept even when the message matches a known failure. With status
        // 0, the code depends on the message. -9999 is expected for an unknown message, for a null
        // exception, and for a matching phrase placed after 128 other characters.
        assertEquals(404, Utils.findStatusCode(404, IOException("SSL handshake aborted")))
        assertEquals(11, Utils.findStatusCode(0, IOException("SSL handshake aborted: ssl=0x1")))
        assertEquals(-9999, Utils.findStatusCode(0, IOException("boom")))
        assertEquals(-9999, Utils.findStatusCode(0, null))
        assertEquals(-9999, Utils.findStatusCode(0, IOException("x".repeat(128) + "Unable to resolve host")))
    }
}
