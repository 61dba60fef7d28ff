package com.teldania.rewards

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Base of the tests: the server is a MockWebServer that the rewards.api setting points ApiClient
 * at, answering "METHOD /path" with what the test set (404 with an error otherwise).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    private val answers = ConcurrentHashMap<String, MockResponse>()

    @Before
    fun startServer() {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                    answers["${request.method} ${request.path}"]
                            ?: MockResponse().setResponseCode(404).setBody("{\"error\":\"no such path\"}")
        })
        server.start()
        System.setProperty("rewards.api", server.url("/").toString())
    }

    @After
    fun stopServer() {
        System.clearProperty("rewards.api")
        server.shutdown()
    }

    fun answer(methodPath: String, body: String, code: Int = 200) {
        answers[methodPath] = MockResponse().setResponseCode(code).setBody(body)
    }

    /** The next request to methodPath; requests to other paths are passed over. */
    fun request(methodPath: String): RecordedRequest {
        while (true) {
            val request = server.takeRequest(10, TimeUnit.SECONDS) ?: throw AssertionError("no $methodPath")
            if ("${request.method} ${request.path}" == methodPath) return request
        }
    }

    /** Runs the main looper until the answer of a request has reached the screen. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}
