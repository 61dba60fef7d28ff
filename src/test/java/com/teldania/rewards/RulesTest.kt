/*
 * Checks the app's rules beneath its screens: input patterns, how ApiClient reports failures to a
 * ResponseListener, Offer and Order parsing and parceling, the offer adapter's footer and like
 * state, and what logout leaves in the stored user row. Network checks run against the test's
 * server, and one runs against a server that has been stopped.
 */
package com.teldania.rewards

import android.os.Parcel
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.adapter.OfferAdapter
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.bean.Order
import com.teldania.rewards.db.UserDao
import com.teldania.rewards.util.ValidateUtil
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RulesTest : AppTest() {
    @Test
    fun validateUtilPatterns() {
        // The cases bracket each rule: an email without a dotted domain fails; a five-character
        // password fails where a six-character one passes, and a space fails; a code passes at 4
        // and 6 characters, letters allowed, and fails at 3 and 7.
        assertTrue(ValidateUtil.isEmail("ann@mail.co"))
        assertFalse(ValidateUtil.isEmail("ann@mail"))
        assertTrue(ValidateUtil.isPassword("abc_12"))
        assertFalse(ValidateUtil.isPassword("abc12"))
        assertFalse(ValidateUtil.isPassword("abc 123"))
        assertTrue(ValidateUtil.isVerifyCode("1234"))
        assertTrue(ValidateUtil.isVerifyCode("12345a"))
        assertFalse(ValidateUtil.isVerifyCode("123"))
        assertFalse(ValidateUtil.isVerifyCode("1234567"))
    }

    @Test
    fun callbacksReportNetworkJsonAndFormatErrors() {
        // The three senders cover GET, JSON POST and multipart upload; all are answered by the
        // test's server at path /x, so the host comes from rewards.api and not from the URL given.
        val senders = listOf<(ResponseListener) -> Unit>(
                { ApiClient.get("https://api.service.example/x", it) },
                { ApiClient.postJson("https://api.service.example/x", it, "{}") },
                { ApiClient.uploadFiles("https://api.service.example/x", it, null, mapOf("a" to "b")) })
        for (send in senders) {
            // A 409 with a JSON error yields the HTTP code and the server's message; a body that
            // is not JSON yields code 2 and a fixed message.
            for ((body, expected) in listOf("{\"error\":\"Nope\"}" to "409 Nope", "<html>" to "2 Server error data format")) {
                answer("GET /x", body, 409)
                // Both routes are answered because the senders differ in method.
                answer("POST /x", body, 409)
                assertEquals(expected, call(send))
            }
            // A server started and then shut down leaves a real URL with nothing listening, so the
            // call fails to connect and reports code 0; rewards.api is then pointed back at the
            // test's server for the next sender.
            val closed = MockWebServer()
            closed.start()
            System.setProperty("rewards.api", closed.url("/").toString())
            closed.shutdown()
            assertEquals("0 Please check the network is available", call(send))
            System.setProperty("rewards.api", server.url("/").toString())
        }
    }

    /**
     * Turns the listener callback into text, "ok" on success or code and message on error, and
     * waits on the looper until one of them has been called.
     */
    private fun call(send: (ResponseListener) -> Unit): String {
        var result: String? = null
        send(object : ResponseListener {
            override fun onSuccess(response: String) {
                result = "ok"
            }

            override fun onError(code: Int, message: String) {
                result = "$code $message"
            }
        })
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun offerAndOrderFromJsonAndOfferThroughParcel() {
        val offer = Offer.fromJson(JSONObject(offerJson(4, like = true, price = 3.75)))
        val parcel = Parcel.obtain()
        offer.writeToParcel(parcel, 0)
        // The position is reset to 0 so reading starts where writing began.
        parcel.setDataPosition(0)
        val copy = Offer.createFromParcel(parcel)
        assertEquals(offer, copy)
        assertTrue(copy.like)
        // A missing is_like reads as false, whereas a missing shop_name in the nested offer of an
        // order throws JSONException.
        assertFalse(Offer.fromJson(JSONObject(offerJson(4)).apply { remove("is_like") }).like)
        val order = Order.fromJson(JSONObject(orderJson(8, Order.STATE_2)))
        assertTrue(order.isState2)
        assertEquals(8, order.offer.id)
        val broken = JSONObject(orderJson(8, 2)).apply { getJSONObject("offer").remove("shop_name") }
        try {
            Order.fromJson(broken)
            throw AssertionError("a missing key must throw")
        } catch (expected: JSONException) {
        }
    }

    @Test
    fun offerAdapterFooterAndLikeUpdate() {
        val context = RuntimeEnvironment.getApplication()
        val offers = listOf(Offer.fromJson(JSONObject(offerJson(1))), Offer.fromJson(JSONObject(offerJson(2))))
        val adapter = OfferAdapter(context, offers)
        // Two offers give three items, the last being the footer, which is bound hidden.
        assertEquals(3, adapter.itemCount)
        assertEquals(OfferAdapter.ITEM_TYPE_FOOTER, adapter.getItemViewType(2))
        assertEquals(OfferAdapter.ITEM_TYPE_NORMAL, adapter.getItemViewType(1))
        val footer = adapter.onCreateViewHolder(FrameLayout(context), OfferAdapter.ITEM_TYPE_FOOTER)
        adapter.onBindViewHolder(footer, 2)
        assertEquals(View.GONE, footer.itemView.visibility)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {})
        // Calling with 2 likes only the second offer, the one made with id 2; -1 and 9 match
        // nothing, change nothing and do not throw.
        adapter.setOfferChecked(2, true)
        adapter.setOfferChecked(-1, true)
        adapter.setOfferChecked(9, true)
        assertEquals(listOf(false, true), offers.map { it.like })
    }

    @Test
    fun userRowAfterSaveFavouritesAndLogout() {
        AccountManager.saveCredentials("ann@mail.co", "secret1", "tok1", "email_checked")
        AccountManager.saveFavorites(listOf("Pets", "Toys&Kits"))
        AccountManager.saveProfile("Ann", "/nowhere/photo.png")
        var row = UserDao.queryUser()!!
        assertEquals("Ann ann@mail.co tok1 [Pets, Toys&Kits]", "${row.name} ${row.email} ${row.token} ${row.favorites}")
        AccountManager.logout()
        assertFalse(AccountManager.hasName())
        row = UserDao.queryUser()!!
        // After logout, name, token and password are empty strings, as the runs of spaces show,
        // while email and favourites stay, so the row is kept rather than deleted.
        assertEquals(" ann@mail.co   [Pets, Toys&Kits]", "${row.name} ${row.email} ${row.token} ${row.password} ${row.favorites}")
    }
}
