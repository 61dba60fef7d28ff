/*
 * Holds the setup every test class here shares. Before each test a fresh server is started and
 * linked to the app, and the singletons that outlive tests are reset. answer fills the table the
 * dispatcher reads, and request and requestOrNull read back, in order, what the app sent.
 * idleUntil and row run the main looper and force a layout, so that answers from other threads and
 * the list rows become visible to assertions.
 */
package com.teldania.rewards

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.fragments.WalletFragment
import com.teldania.rewards.util.PreferencesUtil
import com.teldania.rewards.util.StorageUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONArray
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
    /**
     * JUnit creates one instance per test method, so every test gets its own server and recorded
     * requests.
     */
    val server = MockWebServer()
    /**
     * The table is concurrent because the server's thread reads it while the test thread writes; a
     * later answer for the same key replaces the earlier one.
     */
    private val answers = ConcurrentHashMap<String, MockResponse>()

    @Before
    fun startServer() {
        // Quiets the server's per-request logging.
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                    answers["${request.method} ${request.path}"]
                            ?: MockResponse().setResponseCode(404).setBody("{\"error\":\"no such path\"}")
        })
        server.start()
        // url() needs the port that the server binds in start(), so the property is set after it.
        System.setProperty("rewards.api", server.url("/").toString())
        // AccountManager, PreferencesUtil and StorageUtil outlive a test: each test starts logged out,
        // guide done, with the paths on this test's storage
        StorageUtil::class.java.getDeclaredField("rootPath").apply { isAccessible = true }.set(null, null)
        AccountManager.logout()
        // With both flags true MainActivity opens neither the guide nor the register prompt; tests
        // that want those screens set the flags to false.
        PreferencesUtil.putBoolean("guide_user", true)
        PreferencesUtil.putBoolean("new_user", true)
    }

    @After
    fun stopServer() {
        System.clearProperty("rewards.api")
        server.shutdown()
    }

    /**
     * Saves the account as a successful login would; token tok1 is what later appears as the
     * "token tok1" header.
     */
    fun login() = AccountManager.saveCredentials("ann@mail.co", "secret1", "tok1", "email_checked")

    /**
     * expires_date is in seconds; the rows show DateUtil.formatMillis of the value times 1000.
     */
    fun offerJson(id: Int, like: Boolean = false, price: Double = 2.5) = """{"id":$id,"title":"Offer $id",
        "description":"About $id","price":$price,"state":0,"destination_url":"https://shop.example/$id",
        "expires_date":1893456000,"preview_imge_url":"","category":1,"shop_name":"Shop $id","is_like":$like}"""

    /**
     * The order embeds the offer with the same id and price.
     */
    fun orderJson(id: Int, state: Int, price: Double = 2.5) = """{"id":$id,"state":$state,"user":1,
        "offer":${offerJson(id, price = price)},"order_imge_url":"","created_at":1700000000,"updated_at":1700000000}"""

    /** MainActivity, logged in, on the wallet tab with orders (a JSON array) loaded. */
    fun openWallet(orders: String): Pair<MainActivity, WalletFragment> {
        login()
        answer("GET /orders", orders)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_wallet
        val wallet = main.primaryFragment as WalletFragment
        // The wallet's adapter counts one item more than the orders, so two orders give an
        // itemCount of 3.
        idleUntil { wallet.adapter.itemCount == JSONArray(orders).length() + 1 }
        return main to wallet
    }

    fun answer(methodPath: String, body: String, code: Int = 200) {
        // The answer serves every later request to this key until it is replaced.
        answers[methodPath] = MockResponse().setResponseCode(code).setBody(body)
    }

    /** The next request to methodPath; requests to other paths are passed over. */
    fun request(methodPath: String) = requestOrNull(methodPath, 10000) ?: throw AssertionError("no $methodPath")

    fun requestOrNull(methodPath: String, waitMillis: Long): RecordedRequest? {
        while (true) {
            // takeRequest returns null when nothing arrives within waitMillis; requests to other
            // paths are taken off the queue, so a later call won't see them.
            val request = server.takeRequest(waitMillis, TimeUnit.MILLISECONDS) ?: return null
            if ("${request.method} ${request.path}" == methodPath) return request
        }
    }

    fun pullToRefresh(layout: SwipeRefreshLayout) {
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read by reflection and called as a user's pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The laid out row at position of list. */
    fun row(list: RecyclerView, position: Int): View {
        // Runs pending main-looper work, such as a change notice, before the layout.
        shadowOf(Looper.getMainLooper()).idle()
        // A fixed exact size of 1080 by 4000 lays out rows without a window; a row below that
        // height has no view holder, and the !! then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the main looper until the answer of a request has reached the screen. */
    fun idleUntil(condition: () -> Boolean) {
        // Waits up to 10 seconds and checks every 10 ms, because answers arrive on other threads
        // and real time has to pass between looper runs.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}
