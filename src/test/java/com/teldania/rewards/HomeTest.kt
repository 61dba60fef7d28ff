/*
 * Tests the offer list on MainActivity's home tab and in CollectionActivity. Each test serves
 * offers through AppTest's answer, waits through offers until the rows exist, and then checks the
 * rows, the detail screen and the like requests. The selected state of a row's imageFlavor view is
 * the like mark throughout.
 */
package com.teldania.rewards

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.util.DateUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_offer_detail.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Waits for count offers plus the adapter's one extra item, so a count of 0 still expects one
     * item.
     */
    private fun offers(activity: Activity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter.itemCount == count + 1 }
        return list
    }

    private fun text(row: android.view.View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun homeListsOffersRefreshesAndEmptiesOnFailure() {
        answer("GET /offers", "[${offerJson(1, like = true)},${offerJson(2)}]")
        val activity = start()
        val row = row(offers(activity, 2), 0)
        assertEquals("Offer 1", text(row, R.id.title))
        assertEquals("About 1", text(row, R.id.message))
        // The row shows expires_date, which is in seconds, formatted as milliseconds.
        assertEquals(DateUtil.formatMillis(1893456000000), text(row, R.id.expire_time))
        assertTrue(row.findViewById<android.view.View>(R.id.imageFlavor).isSelected)
        // After a 500 answer, the refresh leaves the list empty.
        answer("GET /offers", "{\"error\":\"down\"}", 500)
        pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        offers(activity, 0)
        answer("GET /offers", "[${offerJson(2, like = true)}]")
        // login fires the account listeners, so the home list reloads without a pull, and the now
        // liked offer 2 shows as selected.
        login()
        assertTrue(row(offers(activity, 1), 0).findViewById<android.view.View>(R.id.imageFlavor).isSelected)
    }

    @Test
    fun likeFromRowNeedsLogin() {
        answer("GET /offers", "[${offerJson(1)}]")
        val activity = start()
        // Liking while logged out opens LoginActivity instead of sending a request.
        row(offers(activity, 1), 0).findViewById<android.view.View>(R.id.imageFlavor).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component.className)
        answer("GET /offers", "[${offerJson(1)},${offerJson(2)}]")
        login()
        // the login reloads the list: like from the row bound then
        val flavor = row(offers(activity, 2), 0).findViewById<android.view.View>(R.id.imageFlavor)
        answer("POST /offer_like", "{}")
        flavor.performClick()
        // The like request sends the offer id and the new state, which is true for an offer not
        // yet liked.
        val body = JSONObject(request("POST /offer_like").body.readUtf8())
        assertEquals(1, body.getInt("offer"))
        assertTrue(body.getBoolean("like"))
        // The mark turns on only after the answer arrives.
        idleUntil { flavor.isSelected }
    }

    @Test
    fun detailFromRowHandsLikeStateBack() {
        login()
        answer("GET /offers", "[${offerJson(1)}]")
        val activity = start()
        val list = offers(activity, 1)
        // A tapped row opens the detail for a result with MainActivity.homeRequestCode, which is
        // the path the like state takes back.
        row(list, 0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity.homeRequestCode, started.requestCode)
        val detail = Robolectric.buildActivity(OfferDetailActivity::class.java, started.intent).setup().get()
        assertEquals("Offer 1", detail.title_detail.text)
        assertEquals("About 1", detail.detail_detail.text)
        assertEquals("Expires on " + DateUtil.formatMillis(1893456000000), detail.expire_detail.text)
        // The expected text comes from the formatted resource, so the check doesn't depend on the
        // wording of shop_online.
        assertEquals(detail.getString(R.string.shop_online, "Shop 1"), detail.tv_shop_tips.text)
        assertEquals("Get Cash Back", detail.getCashBack.text)
        answer("POST /offer_like", "{}")
        detail.save.performClick()
        assertTrue(JSONObject(request("POST /offer_like").body.readUtf8()).getBoolean("like"))
        idleUntil { detail.save.isSelected }
        // Back finishes the detail with RESULT_OK and a result intent.
        detail.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Robolectric doesn't deliver results on its own, so the detail's result is handed to
        // MainActivity, which marks row 0 liked.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        assertTrue(row(list, 0).findViewById<android.view.View>(R.id.imageFlavor).isSelected)
    }

    @Test
    fun collectionListsLikedOffersAndTakesDetailResult() {
        login()
        answer("GET /offer_like", "[${offerJson(3, like = true)}]")
        val main = start()
        // The collection is its own activity, started without a result.
        main.menu_collection.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, intent.component.className)
        val activity = Robolectric.buildActivity(CollectionActivity::class.java, intent).setup().get()
        // The collection request carries the saved token in the form "token <token>".
        assertEquals("token tok1", request("GET /offer_like").getHeader("Authorization"))
        val list = offers(activity, 1)
        row(list, 0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The detail receives the whole Offer as a Parcelable, here with id 3.
        assertEquals(3, started.intent.getParcelableExtra<Offer>(OfferDetailActivity.EXTRA_OFFER).id)
        // The result is built by hand with the detail's extras: offer 3 is now not liked, so its
        // row's mark clears.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent()
                .putExtra(OfferDetailActivity.EXTRA_OFFER_ID, 3).putExtra(OfferDetailActivity.EXTRA_OFFER_LIKE, false))
        assertFalse(row(list, 0).findViewById<android.view.View>(R.id.imageFlavor).isSelected)
    }
}
